/*
 * Turns a picture file's EXIF orientation tag into a clockwise rotation in degrees, in the form
 * BitmapTools.rotateBitmap takes.
 */
package com.valreren.app.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifTools {

    /**
     * Degrees to rotate the picture upright: 90, 180, 270, or 0 when unknown.
     */
    public static int getOrientation(String filePath) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL and falls to default. Mirrored
            // orientations also give 0.
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that can't be read is treated as upright.
            return 0;
        }
    }
}
