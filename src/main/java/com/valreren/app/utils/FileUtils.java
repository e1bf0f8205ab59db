/*
 * File helpers for picked content: resolving a uri to a file path through the media DATA column,
 * and reading a whole file into one line of Base64 text.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * File path behind a file:// or media content:// uri; null when the provider has none.
     */
    public static String getPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks the provider for the media DATA column, and only the first row is read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static String fileToBase64(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            int n;
            // The loop repeats because a single read may return fewer bytes than requested.
            while (offset < bytes.length && (n = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += n;
            }
        } finally {
            in.close();
        }
        // NO_WRAP produces one line with no line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
