/*
 * A plain icon-and-URL pair decoded from JSON text rather than stored as a table;
 * populateSocialNets turns a JSON array into a filtered list of them.
 */
package com.valreren.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class SocialNet implements Serializable {
    public String icon;
    public String url;

    /**
     * Reads a JSON array of {icon, url}; null or "null" gives an empty list. Entries without an
     * icon are left out.
     */
    public static ArrayList<SocialNet> populateSocialNets(String json) {
        // The TypeToken keeps the element type, so Gson builds SocialNet objects rather than
        // generic maps.
        ArrayList<SocialNet> socialNets = json == null ? null
                : new Gson().<ArrayList<SocialNet>>fromJson(json, new TypeToken<ArrayList<SocialNet>>() {}.getType());
        ArrayList<SocialNet> result = new ArrayList<SocialNet>();
        if (socialNets != null) {
            for (SocialNet socialNet : socialNets) {
                // Example: [{"icon":"tw","url":"u"},{"url":"v"},null] gives a single entry,
                // because the second has no icon and the third is null.
                if (socialNet != null && socialNet.icon != null) {
                    result.add(socialNet);
                }
            }
        }
        return result;
    }
}
