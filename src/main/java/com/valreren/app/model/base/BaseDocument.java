/*
 * Subclasses keep their tags as JSON text and expose it through getTags. getTagsObject turns that
 * text into a list of id strings once and caches it in tagsArrayList, which subclasses may also
 * fill themselves; later changes to the text are not seen once the list exists.
 */
package com.valreren.app.model.base;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the models that carry tags as JSON text.
 */
public abstract class BaseDocument {

    protected ArrayList<String> tagsArrayList;

    protected abstract String getTags();

    /**
     * Built on first use from getTags() and then kept; a list already set by a subclass is
     * returned as it is. Never null.
     */
    public ArrayList<String> getTagsObject() {
        if (tagsArrayList == null) {
            tagsArrayList = getIds(getTags());
        }
        return tagsArrayList;
    }

    /**
     * Ids of a JSON array of ids or of objects with an "id"; empty for null or "null".
     */
    public static ArrayList<String> getIds(String json) {
        ArrayList<String> ids = new ArrayList<String>();
        // Gson decodes this untyped, so objects become maps and numbers become Double:
        // [{"id":"a"},"b",3] gives "a", "b" and "3.0".
        ArrayList<?> items = json == null ? null : new Gson().fromJson(json, ArrayList.class);
        if (items != null) {
            for (Object item : items) {
                if (item instanceof Map) {
                    item = ((Map) item).get("id");
                }
                if (item != null) {
                    ids.add(item.toString());
                }
            }
        }
        return ids;
    }
}
