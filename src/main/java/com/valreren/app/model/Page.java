/*
 * One information page of an event stored as an ORMLite row: parseFromLinkedTreeMap copies the id,
 * the name and the HTML content from a parsed JSON map and stamps the event's id, and the page is
 * used as stored, with no derived fields.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Page {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    //html
    public String content;
    @DatabaseField
    public String appEventId;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.content = (String) BaseParser.getValue(item, "content");
        this.appEventId = event.id;
    }
}
