/*
 * Shows a simple message dialog for an activity, with an OK button by default and an optional
 * Cancel button.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class UITools {

    public static void alertUser(Activity activity, String message, boolean cancelable,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener) {
        // Delegates with the platform's localised OK string as the positive label.
        alertUser(activity, message, cancelable, positiveListener, negativeListener, activity.getString(android.R.string.ok));
    }

    /**
     * A negative (cancel) button is shown only when negativeListener is given.
     */
    public static void alertUser(Activity activity, String message, boolean cancelable,
                                 DialogInterface.OnClickListener positiveListener,
                                 DialogInterface.OnClickListener negativeListener, String positiveLabel) {
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so the
        // call does nothing for a null or finishing activity.
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveLabel, positiveListener);
        if (negativeListener != null) {
            // The Cancel text is the platform's localised string, and the given listener decides
            // what cancelling does.
            builder.setNegativeButton(android.R.string.cancel, negativeListener);
        }
        builder.show();
    }
}
