/*
 * Holds the Context it is built with and nothing else.
 */
package com.valreren.app.manager;

import android.content.Context;

public class SurveyManager {

    protected Context context;

    public SurveyManager(Context context) {
        this.context = context;
    }
}
