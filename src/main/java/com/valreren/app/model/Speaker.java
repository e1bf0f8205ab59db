/*
 * One speaker of an event stored as an ORMLite row, parsed from a JSON map with the event id
 * attached. It serves both as an id holder and as a Ratingable, rated under its own id with the
 * fixed type "speaker". getPhotoObject hands the stored photo JSON to one kept Photo and returns
 * it.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Speaker implements IdInterface, Ratingable {
    public static final String KEY_EVENT_ID = "appEventId";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String title;
    @DatabaseField
    //json
    public String photo;
    /**
     * Not a column; getPhotoObject returns this same instance to every caller.
     */
    protected Photo photoObject = new Photo();
    @DatabaseField
    public String appEventId;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.title = (String) BaseParser.getValue(item, "title");
        this.photo = BaseParser.getValueJson(item, "photo");
        this.appEventId = event.id;
    }

    public Photo getPhotoObject() {
        photoObject.populate(photo);
        return photoObject;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getRatinableId() {
        return id;
    }

    @Override
    public String getRatingableObjectType() {
        return "speaker";
    }
}
