/*
 * Holds the Context it is built with and nothing else.
 */
package com.valreren.app.manager;

import android.content.Context;

public class SpeakerManager {

    protected Context context;

    public SpeakerManager(Context context) {
        this.context = context;
    }
}
