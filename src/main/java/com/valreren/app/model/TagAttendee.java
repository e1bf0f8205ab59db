/*
 * Links one Attendee to one Tag through two indexed foreign columns, named by KEY_TAG_ID and
 * KEY_ATTENDEE_ID, for queries in either direction.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row between Attendee and Tag, loaded with its tag.
 */
@DatabaseTable
public class TagAttendee {
    public static final String KEY_TAG_ID = "tag_id";
    public static final String KEY_ATTENDEE_ID = "attendee_id";
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;
    @DatabaseField(columnName = KEY_TAG_ID, foreign = true, foreignAutoRefresh = true, index = true)
    public Tag tag;
    /**
     * Without foreignAutoRefresh, only the attendee's id is filled when a row is read; its other
     * fields stay unset until it is refreshed.
     */
    @DatabaseField(columnName = KEY_ATTENDEE_ID, foreign = true, index = true)
    public Attendee attendee;

    public Tag getTag() {
        return tag;
    }
}
