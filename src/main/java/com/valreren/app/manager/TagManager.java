/*
 * Remembers the selected tag id and day per section type in two in-memory maps that start empty.
 * Nothing is saved, so the choices reset whenever a new TagManager is made.
 */
package com.valreren.app.manager;

import android.content.Context;

import java.util.HashMap;

/**
 * Tag and day selected in each section type's list, kept for the life of the process.
 */
public class TagManager {

    protected Context context;
    protected HashMap<String, String> activeTags = new HashMap<>();
    protected HashMap<String, Long> activeDays = new HashMap<>();

    public TagManager(Context context) {
        this.context = context;
    }

    public String getActiveTag(String sectionType) {
        // Null when no tag was set for that type, or when null was set.
        return activeTags.get(sectionType);
    }

    public void setActiveTag(String sectionType, String tagId) {
        activeTags.put(sectionType, tagId);
    }

    public Long getActiveDay(String sectionType) {
        // Null means no day chosen; since the map accepts null values, setting null clears the
        // choice.
        return activeDays.get(sectionType);
    }

    public void setActiveDay(String sectionType, Long day) {
        activeDays.put(sectionType, day);
    }
}
