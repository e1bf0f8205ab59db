/*
 * The shared columns live here, so each subclass needs only @DatabaseTable, because ORMLite also
 * reads @DatabaseField on superclass fields.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * Columns of the join rows between a tag and an object of one kind (Tag2AgendaItem, ...).
 */
public abstract class Tag2 {
    public static final String KEY_TAG_ID = "tagId";
    public static final String KEY_OBJECT_ID = "objectId";
    public static final String KEY_EVENT_ID = "appEventId";
    /**
     * The database assigns this integer on insert, so a new row leaves it null.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;
    @DatabaseField(index = true)
    public String tagId;
    @DatabaseField(index = true)
    public String objectId;
    @DatabaseField
    public String appEventId;
}
