/*
 * Holds the Context it is built with and nothing else.
 */
package com.valreren.app.manager;

import android.content.Context;

public class SponsorManager {

    protected Context context;

    public SponsorManager(Context context) {
        this.context = context;
    }
}
