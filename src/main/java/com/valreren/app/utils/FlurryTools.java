/*
 * Sends analytics events through FlurryAgent except in debug mode. The page and detail helpers add
 * a prefix to the event name and go through logEvent, and getParams builds the parameter map they
 * take.
 */
package com.valreren.app.utils;

import com.valreren.app.application.ValrerenContext;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTools {
    public static void logEvent(String flurryName, HashMap<String, String> flurryParams) {
        // In debug mode nothing is sent, and that includes page and detail events, since they go
        // through here.
        if(!ValrerenContext.getInstance().isDebugMode()) {
            FlurryAgent.logEvent(flurryName, flurryParams);
        }
    }
    public static void pageLogEvent(String flurryName, HashMap<String, String> flurryParams) {
        // For example, pageLogEvent("News", p) logs "Page - News".
        logEvent("Page - " + flurryName, flurryParams);
    }
    public static void detailLogEvent(String flurryName, HashMap<String, String> flurryParams) {
        logEvent("detail - " + flurryName, flurryParams);
    }
    /** Get a HashMap with parameters for flurry detail
     *
     * @param itemId Id to detail
     */
    public static HashMap<String,String> getParams(String itemId, String itemType, String itemName) {
        // An anonymous HashMap subclass filled by an instance initializer; null arguments are
        // stored as null values.
        return new HashMap<String,String>() {{
            put("item_id", itemId);
            put("item_type", itemType);
            put("item_name", itemName);
        }};
    }
}
