/*
 * An ImageView that recolours its drawable through Tools.applyColor. applyColor uses the menu item
 * colour on whatever is showing. setImageDrawableColor sets a new drawable and then uses the theme
 * UI colour.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * ImageView whose icons are tinted with the theme colours.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the current drawable with the menu icon colour.
     */
    public void applyColor() {
        Tools.applyColor(this, getResources().getColor(R.color.dashBoardMenuItemColor));
    }

    /**
     * The order matters: the drawable is set before the view is passed to Tools.applyColor, so the
     * tint is applied to the new image.
     */
    public void setImageDrawableColor(Drawable drawable) {
        setImageDrawable(drawable);
        Tools.applyColor(this, getResources().getColor(R.color.theme_ui_color));
    }
}
