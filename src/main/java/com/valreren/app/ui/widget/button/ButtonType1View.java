/*
 * Builds a horizontal row in code: a 32dp icon followed by a text label in the theme UI colour,
 * with 8dp padding around the row and between the two. The label comes from android:text in xml
 * and can later be replaced with setText. setCustomIconDrawable swaps the icon and tints it.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * Button made of an icon followed by a label (android:text in xml, or setText).
 */
public class ButtonType1View extends LinearLayout {

    ImageView icon;
    TextView text;

    public ButtonType1View(Context context) {
        // Delegates with null attrs, so there is no xml text to read into the label.
        this(context, null);
    }

    public ButtonType1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Making the row clickable lets the whole row take presses and a click listener.
        setClickable(true);
        int padding = Tools.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(Tools.dpToPx(context, 32), Tools.dpToPx(context, 32)));
        text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.theme_ui_color));
        text.setPadding(padding, 0, 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Reads only android:text from the attributes. Index 0 is the single entry in the array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        text.setText(a.getText(0));
        // Recycling hands the TypedArray back for reuse, so it must not be read after this line.
        a.recycle();
    }

    public void setText(String label) {
        text.setText(label);
    }

    public void setCustomIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // The tint is reapplied after each new drawable, so every new icon gets the theme colour.
        Tools.applyColor(icon, getResources().getColor(R.color.theme_ui_color));
    }
}
