/*
 * One social-media link of an event stored as an ORMLite row: parseFromLinkedTreeMap copies the
 * id, the name, the network type and the URL from a parsed JSON map and stamps the event's id, so
 * that an event's links can be picked out by appEventId.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A social-media channel of the event; type is its network (twitter, facebook, ...).
 */
@DatabaseTable
public class SocialMedia {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String type;
    @DatabaseField
    public String url;
    @DatabaseField
    public String appEventId;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.type = (String) BaseParser.getValue(item, "type");
        this.url = (String) BaseParser.getValue(item, "url");
        this.appEventId = event.id;
    }
}
