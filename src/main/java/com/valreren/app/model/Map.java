/*
 * Stores one event map as an ORMLite row, parsed from a JSON map with the owning event's id
 * attached. Coordinates are kept as text in whatever form they arrive, and hasLocation decides
 * whether they are usable numbers. The image and tags stay JSON text: getImageObject turns the
 * image into a Photo, and the inherited getTagsObject reads getTags to build a tag-id list.
 * setSearchField folds name, description and address into _search.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A map of the event: a location (latitude/longitude as text) or, when it has none, an image.
 */
@DatabaseTable
public class Map extends BaseDocument implements IdInterface, SearchableInterface {
    public static final String KEY_EVENT_ID = "appEventId";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public String address;
    @DatabaseField
    public String latitude;
    @DatabaseField
    public String longitude;
    @DatabaseField
    //json
    public String image;
    protected Photo imageObject = new Photo();
    @DatabaseField
    //json array of tag ids
    public String tags;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String _search;

    /**
     * latitude and longitude may come as numbers or text.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.description = (String) BaseParser.getValue(item, "description");
        this.address = (String) BaseParser.getValue(item, "address");
        Object lat = BaseParser.getValue(item, "latitude");
        Object lng = BaseParser.getValue(item, "longitude");
        // A number becomes its toString text, so a Double 48.85 is stored as "48.85"; a missing
        // value stays null rather than becoming the text "null".
        this.latitude = lat != null ? lat.toString() : null;
        this.longitude = lng != null ? lng.toString() : null;
        this.image = BaseParser.getValueJson(item, "image");
        this.tags = BaseParser.getValueJson(item, "tags");
        this.appEventId = event.id;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    public Photo getImageObject() {
        imageObject.populate(image);
        return imageObject;
    }

    public boolean hasLocation() {
        // Both values must parse as doubles: "48.85" and "2.35" give true, while null
        // (NullPointerException from Double.parseDouble) or text such as "" or "n/a"
        // (NumberFormatException) gives false, and the map then falls back to its image.
        try {
            Double.parseDouble(latitude);
            Double.parseDouble(longitude);
            return true;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(name, description, address);
    }
}
