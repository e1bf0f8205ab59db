/*
 * One notification stored as an ORMLite row, filled by parseFromLinkedTreeMap from keys that
 * include date_send and custom_data, with the owning event's id added. customData is kept as raw
 * JSON text and decoded on each getCustomDataObject call into the nested CustomData, whose
 * snake_case field names match the JSON keys Gson reads by default.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class Notification {
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_DATE_SEND = "dateSend";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateSend;
    @DatabaseField
    //json {object_type, object_id}
    public String customData;
    @DatabaseField
    public String appEventId;
    /**
     * Not a column; the read state is kept by NotificationManager.
     */
    public boolean isRead;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.title = (String) BaseParser.getValue(item, "title");
        this.description = (String) BaseParser.getValue(item, "description");
        this.dateSend = BaseParser.getDateValue(item, "date_send");
        this.customData = BaseParser.getValueJson(item, "custom_data");
        this.appEventId = event.id;
    }

    /**
     * null when there is no custom data or it is not an object.
     */
    public CustomData getCustomDataObject() {
        try {
            // For {"object_type":"map","object_id":"7"} both fields are filled; keys not named in
            // CustomData are ignored, and missing ones stay null.
            return new Gson().fromJson(customData, CustomData.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static class CustomData {
        public String object_type;
        public String object_id;
    }
}
