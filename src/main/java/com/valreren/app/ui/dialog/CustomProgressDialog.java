/*
 * Builds its whole layout in code: a vertical stack, padded 16dp, holding the title, an
 * indeterminate spinner, a hidden horizontal bar and the message. The title, message and bar views
 * are kept in fields so the setters can change them after the dialog is created.
 */
package com.valreren.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valreren.app.utils.Tools;

/**
 * Progress dialog with a title, a message and, once setProgress is called, a bar. Type 1 is the
 * plain dialog; type 2 (placed at the bottom by its caller) shows no title.
 */
public class CustomProgressDialog extends Dialog {

    TextView title;
    TextView message;
    ProgressBar bar;

    public CustomProgressDialog(Context context) {
        super(context);
        // Must be called before setContentView. It drops the window's own title bar because the
        // layout supplies its own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Tools.dpToPx(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        layout.addView(title);
        // An indeterminate spinner that is always shown. No field keeps a reference to it.
        layout.addView(new ProgressBar(context));
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The horizontal bar stays hidden until the first call to setProgress.
        bar.setVisibility(View.GONE);
        layout.addView(bar);
        message = new TextView(context);
        layout.addView(message);
        setContentView(layout);
    }

    public void setType(int type) {
        // Any type other than 2 shows the title.
        title.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * A call with a String argument sets the title TextView rather than the window title, which
     * FEATURE_NO_TITLE removed.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * ProgressBar keeps the progress within 0..max. For example, (10, 3) fills three tenths of the
     * bar.
     */
    public void setProgress(int totalItems, int actualItem) {
        bar.setVisibility(View.VISIBLE);
        bar.setMax(totalItems);
        bar.setProgress(actualItem);
    }
}
