/*
 * Static helpers the screens share: they colour views from a model's colour string, hide the
 * keyboard and read a stream as UTF-8 text. They also build accent-free search keys, check
 * connectivity, guess MIME types, hash text to hex and show trimmed HTML with clickable links.
 * Logging here goes through logMessage and logErrorMessage under one tag, and debugMessage adds a
 * toast only when the application context reports debug mode. The class keeps no state, so its
 * methods can be called in any order.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Exhibitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.Locale;

public class Tools {

    private static final String TAG = "Valreren";

    public static void applyColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void applyColorCategory(View view, AgendaItem agendaItem) {
        applyColorCategory(view, agendaItem.getColor());
    }

    public static void applyColorCategory(View view, Exhibitor exhibitor) {
        applyColorCategory(view, exhibitor.getColor());
    }

    /**
     * Colour strings may come with or without a leading '#', e.g. "ff0000" becomes "#ff0000". A
     * null, empty or unparseable string leaves the view transparent, and a parse failure is logged
     * instead of thrown.
     */
    private static void applyColorCategory(View view, String color) {
        int value = Color.TRANSPARENT;
        try {
            if (color != null && color.length() > 0) {
                value = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            }
        } catch (IllegalArgumentException e) {
            logErrorMessage("bad colour " + color);
        }
        view.setBackgroundColor(value);
    }

    public static void closekeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads to the end in 8 KB chunks and decodes the collected bytes as UTF-8 only once, so
     * multi-byte characters split across chunks stay intact. On a read error it logs and returns
     * null, so callers must check for null.
     */
    public static String convertStreamToString(InputStream is) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            logErrorMessage(e.getMessage());
            return null;
        }
    }

    /**
     * Joins the non-null parts in lower case without accents, e.g. ("José", null, "ACME") gives
     * "jose acme". SearchFilter normalises its text the same way.
     */
    public static String createSearchField(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part);
        }
        // NFD splits an accented letter into its base letter and a combining mark, which the regex
        // then strips. Locale.ROOT keeps lower-casing the same on every device language. All parts
        // null gives an empty string.
        return Normalizer.normalize(sb.toString(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ROOT);
    }

    public static void debugMessage(Context context, String message) {
        logMessage(message);
        if (ValrerenContext.getInstance().isDebugMode()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cast truncates toward zero, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean existConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no connection instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * By the extension of a url or path, e.g. ".../a.png?x=1" gives "image/png"; null if unknown.
     */
    public static String getMimeType(String url) {
        if (url == null) return null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Fallback when the platform helper finds no extension: it takes everything after the last
        // dot, e.g. "a.PDF" gives "PDF", lowered to "pdf" below. With no dot the extension is
        // empty.
        if (extension == null || extension.length() == 0) {
            int dot = url.lastIndexOf('.');
            extension = dot < 0 ? "" : url.substring(dot + 1);
        }
        extension = extension.toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Second lookup through java.net's name-based table, with a dummy file name so only the
        // extension matters. Null is returned if neither table knows it.
        if (type == null) {
            type = URLConnection.guessContentTypeFromName("file." + extension);
        }
        return type;
    }

    public static void logMessage(String message) {
        // String.valueOf turns a null message into "null", so Log never receives null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void logErrorMessage(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff stops sign extension, so a byte of -1 prints as "ff", and the
            // 16-byte digest always gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void populateFromHTML(TextView textView, String html) {
        CharSequence text = html == null ? "" : Html.fromHtml(html);
        int end = text.length();
        // Trailing whitespace, such as newlines the HTML conversion leaves after block elements,
        // is cut so the view shows no blank space at its end. Null HTML ends as empty text.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        textView.setText(text.subSequence(0, end));
        // Without this movement method the URL spans made from anchor tags would not react to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
