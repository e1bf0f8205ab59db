/*
 * Holds the Context it is built with and nothing else.
 */
package com.valreren.app.manager;

import android.content.Context;

public class ExhibitorManager {

    protected Context context;

    public ExhibitorManager(Context context) {
        this.context = context;
    }
}
