/*
 * Holds only the Context it is given and has no other behavior.
 */
package com.valreren.app.manager;

import android.content.Context;

public class CommentManager {

    protected Context context;

    public CommentManager(Context context) {
        this.context = context;
    }
}
