/*
 * Holds the display options for one image: rounding, the rounding stroke colour and an optional
 * default image. getHash turns all three into a string key.
 */
package com.valreren.app.utils.image;

public class ImageConfig {
    boolean rounded;
    int roundedStrokeColor;
    /**
     * Nullable; when it is null, getHash writes "null" in its place.
     */
    Integer defaultImage;

    public ImageConfig(boolean rounded, int roundedStrokeColor, Integer defaultImage) {
        this.rounded = rounded;
        this.roundedStrokeColor = roundedStrokeColor;
        this.defaultImage = defaultImage;
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public int getRoundedStrokeColor() {
        return roundedStrokeColor;
    }

    public void setRoundedStrokeColor(int roundedStrokeColor) {
        this.roundedStrokeColor = roundedStrokeColor;
    }

    public Integer getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    /**
     * Equal options give equal keys, and any change gives a new key. For example, default 5,
     * rounded true and colour 0 give "config_5_rounded_true_rounded_stroke_color_0".
     */
    public String getHash () {
        return "config_" + defaultImage +
                "_rounded_" + rounded +
                "_rounded_stroke_color_" + roundedStrokeColor;
    }
}
