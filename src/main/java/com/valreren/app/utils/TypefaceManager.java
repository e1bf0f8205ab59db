/*
 * Reads a font list from an XML resource and fills a process-wide map from font name to Typeface,
 * loading each font from the assets folder.
 */
package com.valreren.app.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts listed in an xml resource: &lt;fonts&gt;&lt;font name="regular" asset="fonts/Regular.ttf"/&gt;&lt;/fonts&gt;.
 */
public class TypefaceManager {

    /**
     * Never cleared, so a second initialize call adds entries or overwrites them by name.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static void initialize(Context context, int xmlRes) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "font".equals(parser.getName())) {
                    String asset = parser.getAttributeValue(null, "asset");
                    typefaces.put(parser.getAttributeValue(null, "name"), Typeface.createFromAsset(context.getAssets(), asset));
                }
            }
        } catch (Exception e) {
            // Any parse or font-loading failure ends the walk at that entry: fonts listed before
            // it stay loaded and later ones are skipped. The parser is closed in every case.
            Tools.logErrorMessage("fonts: " + e.getMessage());
        } finally {
            parser.close();
        }
    }
}
