/*
 * File entry persisted with ORMLite and filled from the parsed API map. Tags stay a JSON string,
 * and _search is built from name and description by setSearchField.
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
public class Document extends BaseDocument implements IdInterface, SearchableInterface {
    /**
     * Name for event queries, equal to the appEventId field name that ORMLite uses as its column.
     */
    public static final String KEY_EVENT_ID = "appEventId";
    /**
     * The API id is the primary key, in a column named "_id".
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String url;
    @DatabaseField
    public String filename;
    @DatabaseField
    //json array of tag ids
    public String tags;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    /**
     * event is null for the files of a generic item; appEventId then stays null.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.description = (String) BaseParser.getValue(item, "description");
        this.url = (String) BaseParser.getValue(item, "url");
        this.filename = (String) BaseParser.getValue(item, "filename");
        // Kept as raw JSON; getTags hands this string to the base class.
        this.tags = BaseParser.getValueJson(item, "tags");
        this.appEventId = event != null ? event.id : null;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        // parseFromLinkedTreeMap doesn't set _search, so this must run after parsing for search to
        // see the new name and description.
        this._search = Tools.createSearchField(name, description);
    }
}
