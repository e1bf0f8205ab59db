/*
 * Event row persisted with ORMLite and filled by parse from the API map. Nested JSON values
 * (photo, tags) are kept as strings. getPhotoObject turns the photo string into a Photo on demand.
 * previewCode has no column annotation, so it lives only in memory.
 */
package com.valreren.app.model;

import com.valreren.app.parser.BaseParser;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class AppEvent {
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String appLogo;
    @DatabaseField
    public Boolean showSponsorsOrderedAtHome;
    @DatabaseField
    public String webLogo;
    @DatabaseField
    //json
    public String photo;
    /**
     * Not a column; a single Photo per event that getPhotoObject refills from the photo string.
     */
    protected Photo photoObject = new Photo();
    @DatabaseField
    public String webHomePageText;
    @DatabaseField
    public Integer version;
    @DatabaseField
    public Boolean allowComments;
    @DatabaseField
    //json array
    public String tags;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    /**
     * Not a column: the redeem code of a preview event, sent with its sync.
     */
    public String previewCode;

    public Photo getPhotoObject() {
        // Repopulated on every call so it follows changes to photo, and every caller gets the same
        // instance.
        photoObject.populate(photo);
        return photoObject;
    }

    /**
     * Reads one event with the keys EventsParser reads.
     */
    public void parse(LinkedTreeMap<String, Object> item) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.description = (String) BaseParser.getValue(item, "description");
        this.appLogo = (String) BaseParser.getValue(item, "app_logo");
        this.showSponsorsOrderedAtHome = (Boolean) BaseParser.getValue(item, "show_sponsors_ordered_at_home");
        this.webLogo = (String) BaseParser.getValue(item, "web_logo");
        this.photo = BaseParser.getValueJson(item, "photo");
        this.webHomePageText = (String) BaseParser.getValue(item, "web_home_page_text");
        this.version = BaseParser.getIntValue(item, "version");
        this.allowComments = (Boolean) BaseParser.getValue(item, "allows_comments");
        this.tags = BaseParser.getValueJson(item, "tags");
        this.dateFrom = BaseParser.getDateValue(item, "date_from");
        // parse doesn't touch previewCode, so a code assigned earlier survives a re-parse.
        this.dateTo = BaseParser.getDateValue(item, "date_to");
    }
}
