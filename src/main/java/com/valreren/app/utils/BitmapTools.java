/*
 * Bitmap helpers: decoding a content uri within a pixel budget, rotating by a number of degrees,
 * and a cheap blur. Each one returns a new bitmap, except rotation by 0.
 */
package com.valreren.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapTools {

    /**
     * Decodes the image down-sampled by powers of two until it has at most maxSize pixels, e.g. a
     * 1600x1200 image with maxSize 300000 is decoded at 400x300. Null if it can't be read.
     */
    public static Bitmap getBitmapMaxSizeFromPath(ContentResolver contentResolver, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            // The stream is opened a second time below because the bounds pass has consumed it.
            InputStream in = contentResolver.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int scale = 1;
            // Each step halves both sides, which cuts the pixel count to a quarter, and integer
            // division rounds each side down. For example, 1000x1000 with maxSize 200000: scale 2
            // gives 250000, which is over, and scale 4 gives 62500.
            while ((options.outWidth / scale) * (options.outHeight / scale) > maxSize) {
                scale *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // scale is always a power of two, which is the form inSampleSize takes without
            // rounding.
            decode.inSampleSize = scale;
            in = contentResolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Zero degrees returns the input itself rather than a new bitmap.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotated pixels, and the resulting bitmap is sized to hold the
        // rotated image.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Blurs by scaling down to an eighth and back up with filtering.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Math.max keeps each side at least 1px. For example, a 6x100 image shrinks to 1x12.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
        // Scaling back up with filtering spreads each small pixel over about 8x8, which produces
        // the blur.
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
