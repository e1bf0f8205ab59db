/*
 * Maps a document URL to one file in the app's external documents folder, and checks for or writes
 * that file. getFilePath builds the path and creates the folder on first use. It names the file
 * with PhotoManager.getHash, so documentExists and getOutputStream always resolve the same URL to
 * the same file.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.os.Environment;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Downloaded documents, one file per URL in <external storage>/Android/data/<package>/documents,
 * named by the URL hash (keeping the extension) so other apps can open them.
 */
public class DocumentManager {

    protected Context context;

    public DocumentManager(Context context) {
        this.context = context;
    }

    /**
     * The name is the MD5 of the whole URL plus the text after the last dot of its last path
     * segment, e.g. ".../guide.pdf" gives "<md5>.pdf". With no dot in that segment, the whole
     * segment is used as the extension.
     */
    public File getFilePath(String url) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + context.getPackageName() + "/documents");
        if (!dir.exists()) {
            // Runs only when the folder is missing, so later calls go straight to building the
            // file.
            dir.mkdirs();
        }
        return new File(dir, ValrerenContext.getInstance().getPhotoManager().getHash(url));
    }

    public boolean documentExists(String url) {
        try {
            return getFilePath(url).exists();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            Tools.logErrorMessage(e.getMessage());
            return false;
        }
    }

    /**
     * The FileOutputStream truncates any existing file for that URL, and the caller must close the
     * returned stream.
     */
    public OutputStream getOutputStream(String url) throws NoSuchAlgorithmException, IOException {
        return new FileOutputStream(getFilePath(url));
    }
}
