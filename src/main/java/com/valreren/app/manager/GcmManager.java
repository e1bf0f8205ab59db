package com.valreren.app.manager;

import android.content.Context;

public class GcmManager {

    protected Context context;

    public GcmManager(Context context) {
        this.context = context;
    }
}
