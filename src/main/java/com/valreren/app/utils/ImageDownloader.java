/*
 * Each download call tags the view with its url and looks for a cached bitmap under a key built
 * from the url and config hashes. On a miss, it shows the default image and runs a background
 * task. The task tries PhotoManager's stored copy first, then the network when there is a
 * connection. It saves what it downloads and rounds the image if the config asks. Back on the UI
 * thread, it caches the result and sets the image only if the view's tag still matches, so a
 * reused view never shows an image meant for an earlier url.
 */
package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.image.ImageConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets an image from the memory cache, the event's stored files (null event: the global ones) or
 * the network, storing what it downloads. The config's default image shows meanwhile and when
 * there is no url or no image. The callback runs on the UI thread once the image view is set.
 */
public class ImageDownloader {

    /**
     * The shared app context, which supplies the image cache, the photo manager and an Android
     * Context.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig config) {
        download(url, imageView, appEvent, config, null);
    }

    public void download(final String url, final ImageView imageView, final AppEvent appEvent, final ImageConfig config, final Runnable callback) {
        // The tag marks the latest url requested for this view. A later call on the same view
        // replaces it.
        imageView.setTag(url);
        final String key = getKey(url, config);
        Bitmap cached = key == null ? null : valrerenContext.getImageCache().get(key);
        // A null url or a cache hit completes synchronously, and the callback runs before download
        // returns.
        if (url == null || cached != null) {
            setImage(imageView, cached, config);
            if (callback != null) callback.run();
            return;
        }
        setImage(imageView, null, config);
        // The thread pool executor lets several downloads run in parallel instead of one after
        // another.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                PhotoManager photoManager = valrerenContext.getPhotoManager();
                // Stored files are checked first, even when there is no connection.
                Bitmap bitmap = photoManager.getBitmap(url, appEvent, new BitmapFactory.Options());
                if (bitmap == null && Tools.existConnection(valrerenContext.getContext())) {
                    bitmap = fetch(url);
                    // The unrounded bitmap is saved, so one stored copy serves every config.
                    if (bitmap != null) photoManager.savePhoto(url, appEvent, bitmap);
                }
                // Rounding happens after saving and before caching, which matches a cache key that
                // includes the config hash.
                if (bitmap != null && config != null && config.isRounded()) {
                    bitmap = round(bitmap, config.getRoundedStrokeColor());
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Failures are not cached, so the next call for the url tries again.
                if (bitmap != null) valrerenContext.getImageCache().put(key, bitmap);
                // url is non-null here. A view that has since been given another url keeps its
                // newer image.
                if (url.equals(imageView.getTag())) {
                    setImage(imageView, bitmap, config);
                }
                // The callback runs even when the view was given another url or nothing loaded.
                if (callback != null) callback.run();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String getKey(String url, ImageConfig config) {
        if (url == null) return null;
        try {
            // The same url with different configs gets different keys, so rounded and square
            // versions are cached separately.
            return valrerenContext.getPhotoManager().getHash(url) + (config == null ? "" : config.getHash());
        } catch (Exception e) {
            // If hashing throws, the raw url becomes the key, without the config part.
            return url;
        }
    }

    private static void setImage(ImageView imageView, Bitmap bitmap, ImageConfig config) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (config != null && config.getDefaultImage() != null) {
            imageView.setImageResource(config.getDefaultImage());
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // A response that isn't an image decodes to null. Any exception, including one from
            // getInputStream, is logged and returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Tools.logErrorMessage("download " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Crops to a centred circle with a 2px stroke of the given colour.
     */
    private static Bitmap round(Bitmap bitmap, int strokeColor) {
        // The side of the largest centred square. For example, 300x200 gives 200.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source so its centre lands on the output's centre. For example, a 300x200
        // image moves 50 left and 0 up.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(2);
        stroke.setColor(strokeColor);
        // Radius minus 1 keeps the 2px stroke, which is centred on the circle's edge, inside the
        // bitmap.
        canvas.drawCircle(radius, radius, radius - 1, stroke);
        return output;
    }
}
