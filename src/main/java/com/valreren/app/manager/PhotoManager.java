/*
 * Stores and loads images as files in per-event folders under external storage, one file per
 * source URL, named by getHash. getFileHashed combines getDir and getHash. savePhoto and getBitmap
 * go through it, and copy writes into the same folders, so a file written by one is found by the
 * others. The get...Config methods each return a new ImageConfig per screen. They differ only in
 * the first flag and in whether a placeholder drawable is given.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.valreren.app.R;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.ImageConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Image files in <external storage>/Android/data/<package>/images/<event id or "global">, named by
 * getHash (the same folders and names BitmapCacheTask uses), and the display config per screen.
 */
public class PhotoManager {

    protected Context context;

    public PhotoManager(Context context) {
        this.context = context;
    }

    public String getHash(String src) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String[] filenameArray = src.substring(src.lastIndexOf('/') + 1).split("\\.");
        return Tools.md5(src) + "." + filenameArray[filenameArray.length - 1];
    }

    protected File getDir(AppEvent event) {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/images/" + (event == null ? "global" : event.id));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getFileHashed(String name, AppEvent event) {
        try {
            return new File(getDir(event), getHash(name));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            Tools.logErrorMessage(e.getMessage());
            // Returns null when hashing fails, so callers must check the result.
            return null;
        }
    }

    public void savePhoto(String name, AppEvent event, Bitmap bitmap) {
        File file = getFileHashed(name, event);
        // The format follows the MIME type guessed from the name: PNG only for "image/png", JPEG
        // for everything else. Quality 100 is ignored for PNG.
        String mimeType = Tools.getMimeType(name);
        // try-with-resources closes the stream even when compress fails; write errors are only
        // logged.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress("image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    public Bitmap getBitmap(String src, AppEvent event, BitmapFactory.Options options) {
        File file = getFileHashed(src, event);
        // Returns null for a missing file or a failed hash without trying to decode.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Installs a bundled image under its file name (already the hash of its URL).
     */
    public void copy(InputStream in, String filename, AppEvent event) throws IOException {
        // Unlike savePhoto, the name is used as given rather than hashed again, and an existing
        // file is overwritten.
        try (OutputStream out = new FileOutputStream(new File(getDir(event), filename))) {
            byte[] buffer = new byte[4096];
            int length;
            // Copies in 4 KB chunks until read reports no more bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            // The input stream is closed here even on failure, so the caller gives up ownership of
            // it.
            in.close();
        }
    }

    /**
     * All configs use a white background. The first flag is true only for the question, attendee
     * and speaker screens.
     */
    public ImageConfig getAgendaQuestionListConfig() {
        return new ImageConfig(true, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getAppEventDetailConfig() {
        return new ImageConfig(false, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getAppEventListConfig() {
        return new ImageConfig(false, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getAttendeeDetailConfig() {
        return new ImageConfig(true, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getAttendeeListConfig() {
        return new ImageConfig(true, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getCommentAddImagePreviewConfig() {
        // No placeholder drawable here, unlike the list configs.
        return new ImageConfig(false, Color.WHITE, null);
    }

    public ImageConfig getExhibitorListConfig() {
        return new ImageConfig(false, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getGenericItemDetailConfig() {
        return new ImageConfig(false, Color.WHITE, null);
    }

    public ImageConfig getGenericItemListConfig() {
        return new ImageConfig(false, Color.WHITE, R.drawable.ic_no_image);
    }

    public ImageConfig getMapDetailConfig() {
        return new ImageConfig(false, Color.WHITE, null);
    }

    public ImageConfig getShowImageConfig() {
        return new ImageConfig(false, Color.WHITE, null);
    }

    public ImageConfig getSpeakerListConfig() {
        return new ImageConfig(true, Color.WHITE, R.drawable.ic_no_image);
    }
}
