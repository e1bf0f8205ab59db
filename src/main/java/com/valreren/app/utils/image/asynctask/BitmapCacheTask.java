/*
 * Loads a bitmap into an ImageView from a file cache on external storage, downloading and saving
 * it when it is not cached. The constructor already shows a cached file synchronously and records
 * that in cached, so a caller can check isCached before executing the task. doInBackground reads
 * the cached file if there is one, or else downloads over HTTP when Tools reports a connection,
 * saves the bitmap and returns it. onPostExecute then sets the bitmap on the view if the view
 * still exists. Files live under Android/data/<package>/images/<appEventId or "global">/, named by
 * getHash.
 */
package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class BitmapCacheTask extends AsyncTask{

    /**
     * Weak references keep the task from holding the view or context alive while it runs.
     */
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<Context> context;
    private final String src;
    private final String appEventId;
    private Boolean cached = false; // True if src exists in the cache

    public BitmapCacheTask(Context context, ImageView imageView, String src, String appEventId) {
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.context = new WeakReference<Context>(context);
        this.src = src;
        this.appEventId = appEventId;
        // With a null src, getHash returns null, and File with a null child name throws
        // NullPointerException, so the null check must come first.
        if(src != null && hasPhoto(src,this.appEventId)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decode at full 32-bit quality, the same as in doInBackground.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = getBitmap(src, this.appEventId, options);
            imageView.setImageBitmap(bm);
            // A file that could not be decoded (out of memory) is loaded again by the task.
            this.cached = bm != null;
        }
    }

    public Boolean isCached() {
        return cached;
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The result is null when src is null, there is no connection, the download fails or the
        // file can't be decoded; the view then keeps its current image.
        if(result != null && (result instanceof Bitmap)) {
            final ImageView imageView = this.imageViewReference.get();
            // The view may have been collected while the task ran.
            if (imageView != null) {
                imageView.setImageBitmap((Bitmap) result);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Bitmap bitmap = null;
        //crear hash del src
        try {
            this.getHash(this.src);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(this.src == null) {
            Tools.logMessage("no hay src");
        }
        //Comprobar si existe archivo local
        else if(hasPhoto(this.src, this.appEventId)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = getBitmap(this.src, this.appEventId, options);
        }
        else if (Tools.existConnection(context.get())) {
            try {
                URL url = new URL(this.src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // If the stream can't be decoded, myBitmap is null and savePhoto throws
                // NullPointerException, which is caught below, so null is returned.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                // Saving before returning lets the next load find the file through hasPhoto.
                this.savePhoto(this.src, this.appEventId, myBitmap);
                Tools.logMessage("Descargamos y guardamos la imagen");
                bitmap = myBitmap;
            } catch (MalformedURLException e) {
                Tools.logErrorMessage(e.getMessage());
            } catch (IOException e) {
                Tools.logErrorMessage(e.getMessage());
            } catch (NullPointerException e) {
                Tools.logErrorMessage("error save image");
            }
        }
        return bitmap;
    }

    public String getHash(String src) throws UnsupportedEncodingException, NoSuchAlgorithmException{
        // The cache file name is the md5 of the whole src plus the text after the last dot of the
        // final path segment. For example, ".../photo.jpg" gives "<md5>.jpg". A null src has none.
        if (src == null) {
            return null;
        }
        // A final segment with no dot gives the whole segment as the extension: ".../photo" gives
        // "<md5>.photo".
        String[] filenameArray = src.substring(src.lastIndexOf('/') + 1, src.length()).split("\\.");
        String extension = filenameArray[filenameArray.length - 1];
        return Tools.md5(src) + "." + extension;
    }

    /**
     * Checks only that the file exists, not that it can be decoded.
     */
    public boolean hasPhoto(String src, String appEventId) {
        String hashSrc = null;
        try {
            hashSrc = this.getHash(src);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        boolean has = false;
        File photo = new File(this.getDir(appEventId), hashSrc);
        if (photo.exists()) {
            has = true;
        }
        return has;
    }

    /**
     * Creates the directory as a side effect of every call. For example, appEventId "42" gives
     * <external storage>/Android/data/<package>/images/42.
     */
    public File getDir(String appEventId) {
        Context con = this.context.get();
        String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/".concat(con.getPackageName()).concat("/images/");
        // Images with no event id share the "global" folder.
        if ( appEventId == null ) {
            dirName += "global";
        } else {
            dirName += appEventId;
        }
        File img = new File(dirName);
        if (!img.exists()) {
            img.mkdirs();
        }
        return img;
    }

    /**
     * Returns null when the file is missing, can't be decoded or runs out of memory; the
     * constructor relies on that null to leave cached false.
     */
    public Bitmap getBitmap(String src, String appEventId, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(getFile(getHash(src), appEventId).toString(), options);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(OutOfMemoryError e) {
        }
        return bitmap;
    }

    private File getFile (String hash, String appEventId) {
        return new File(this.getDir(appEventId), hash);
    }

    /**
     * Writes the bitmap to the same path that hasPhoto and getBitmap look up, so both find it
     * later.
     */
    public void savePhoto(String src, String appEventId, Bitmap myBitmap) {
        String hashSrc = null;
        try {
            hashSrc = this.getHash(src);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if(hashSrc == null) {
            Tools.logMessage("no se ha podido guardar la foto");
        } else {
            File file = this.getFile(hashSrc, appEventId);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Not cached, but the downloaded image is still shown.
                return;
            }

            // JPEG is the default; PNG is used only when Tools.getMimeType reports image/png,
            // which keeps transparency for those files.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String mimeType = Tools.getMimeType(src);
            if(mimeType != null && mimeType.equals("image/png")) {
                compressFormat = Bitmap.CompressFormat.PNG;
            }

            // Quality 100 is the highest JPEG quality; the PNG format ignores this value.
            myBitmap.compress(compressFormat, 100, fOut);

            // Clean
            if(fOut != null) {
                try {
                    // Flushing before closing pushes any buffered bytes to the file.
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
