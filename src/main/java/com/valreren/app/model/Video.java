/*
 * One video stored as an ORMLite row, parsed from a JSON map with its id, name and URL.
 * KEY_EVENT_ID lets an event's videos be selected, and rows parsed without an event keep a null
 * appEventId, so no event's query on that column matches them.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Video {
    public static final String KEY_EVENT_ID = "appEventId";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String url;
    @DatabaseField
    public String appEventId;

    /**
     * event is null for the videos of a generic item; appEventId then stays null.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.url = (String) BaseParser.getValue(item, "url");
        this.appEventId = event != null ? event.id : null;
    }
}
