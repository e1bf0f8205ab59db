/*
 * One sponsor of an event stored as an ORMLite row, parsed from a JSON map with the event id
 * attached; photo, tags and maps stay JSON text. Through BaseDocument, the tag ids are read from
 * getTags once and then kept. getPhotoObject lends the one kept Photo filled from photo, and
 * setSearchField puts name and description into _search, leaving url out of search.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Sponsor extends BaseDocument implements IdInterface, SearchableInterface {
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_MAPS = "maps";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    //json
    public String photo;
    /**
     * Not a column; every getPhotoObject call passes photo to this one instance and returns it.
     */
    protected Photo photoObject = new Photo();
    @DatabaseField
    //json array of tag ids
    public String tags;
    @DatabaseField
    //json array of {id, name}
    public String maps;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.description = (String) BaseParser.getValue(item, "description");
        this.url = (String) BaseParser.getValue(item, "url");
        this.photo = BaseParser.getValueJson(item, "photo");
        // tags must be set before the first getTagsObject call, since BaseDocument keeps the list
        // it builds at that point.
        this.tags = BaseParser.getValueJson(item, "tags");
        this.maps = BaseParser.getValueJson(item, "maps");
        this.appEventId = event.id;
    }

    @Override
    protected String getTags() {
        return tags;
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
    public void setSearchField() {
        this._search = Tools.createSearchField(name, description);
    }
}
