/*
 * One tag of an event stored as an ORMLite row, parsed from a JSON map with the event id attached.
 * It gives TagMenuAdapter its id and name through TagMenuAdapterInterface, and TagAttendee refers
 * to it as a foreign row. KEY_NAME names the column for queries on name.
 */
package com.valreren.app.model;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Tag implements TagMenuAdapter.TagMenuAdapterInterface {
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_NAME = "name";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String appEventId;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.appEventId = event.id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAppEventId() {
        return appEventId;
    }
}
