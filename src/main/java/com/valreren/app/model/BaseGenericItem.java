/*
 * Holds one event content item whose item_type selects one of four shapes: description, document
 * list, video list or link. parseFromLinkedTreeMap keeps the id, title, type, tags and event id.
 * saveItemData packs the type-specific part into the itemData column, either as JSON through small
 * private holder classes or, for links, as the bare URL. The getters reparse itemData on each
 * call, using key names that match those holders, and subclasses such as GenericItem build on
 * them.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public abstract class BaseGenericItem extends BaseDocument implements IdInterface, SearchableInterface {
    @DatabaseField(columnName = "_id")
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String itemType;
    /**
     * Type-specific content: JSON with a description and photo, a files list or a videos list, or
     * the plain URL for links. Parsing does not set it when item_type is unknown.
     */
    @DatabaseField
    public String itemData;
    /**
     * The id of the AppEvent passed to parseFromLinkedTreeMap.
     */
    @DatabaseField
    public String appEventId;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String _search;
    public static final String TYPE_GENERIC_DESCRIPTION = "generic_item_description";
    public static final String TYPE_GENERIC_DOCUMENT = "generic_item_document";
    public static final String TYPE_GENERIC_VIDEO = "generic_item_video";
    public static final String TYPE_GENERIC_LINK = "generic_item_link";
    public static final int TYPE_GENERIC_DESCRIPTION_INT = 0;
    public static final int TYPE_GENERIC_DOCUMENT_INT = 1;
    public static final int TYPE_GENERIC_VIDEO_INT = 2;
    public static final int TYPE_GENERIC_LINK_INT = 3;
    public static final String KEY_TITLE = "title";
    /**
     * Shared by saveItemData and every getter, both to write itemData and to reparse it.
     */
    Gson gson = new Gson();

    /**
     * Maps the server item_type to the ints that saveItemData and getUrlsDownloables switch on.
     */
    public static HashMap<String, Integer> typeMapInt = new HashMap<String, Integer>() {{
        put(TYPE_GENERIC_DESCRIPTION, TYPE_GENERIC_DESCRIPTION_INT);
        put(TYPE_GENERIC_DOCUMENT, TYPE_GENERIC_DOCUMENT_INT);
        put(TYPE_GENERIC_VIDEO, TYPE_GENERIC_VIDEO_INT);
        put(TYPE_GENERIC_LINK, TYPE_GENERIC_LINK_INT);
    }};


    @Override
    protected String getTags() {
        return this.tags;
    }


    /**
     * event must be non-null because its id is read. itemType is set before saveItemData runs
     * because its switch depends on it.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.title = (String) BaseParser.getValue(item, "title");
        this.itemType = (String) BaseParser.getValue(item, "item_type");
        saveItemData(item);
        this.tags = BaseParser.getValueJson(item, "tags");
        this.appEventId = event.id;
    }

    private void saveItemData(LinkedTreeMap<String, Object> item) {

        // An unknown or missing item_type, e.g. "generic_item_quiz", matches no key and leaves
        // itemData unchanged.
        if (typeMapInt.containsKey(this.itemType)) {
            switch (typeMapInt.get(this.itemType)) {
                case TYPE_GENERIC_DESCRIPTION_INT:
                    Description description = new Description();
                    description.photo = BaseParser.getValue(item, "photo");
                    description.description = BaseParser.getValue(item, "description");
                    // Gson writes the holder's fields under the names description and photo, which
                    // are the keys getDescription and getPhoto read back.
                    this.itemData = gson.toJson(description);
                    break;
                case TYPE_GENERIC_DOCUMENT_INT:
                    Document document = new Document();
                    document.files = BaseParser.getValue(item, "files");
                    this.itemData = gson.toJson(document);
                    break;
                case TYPE_GENERIC_VIDEO_INT:
                    Video video = new Video();
                    video.videos = BaseParser.getValue(item, "videos");
                    this.itemData = gson.toJson(video);
                    break;
                case TYPE_GENERIC_LINK_INT:
                    // Links keep the bare URL rather than JSON, and GenericItem.getUrl returns it
                    // as is.
                    this.itemData = (String) BaseParser.getValue(item, "url");
                    break;
            }
        }


    }

    /**
     * itemType must be one of the four mapped types; for any other, the map returns null and
     * unboxing throws NullPointerException.
     */
    public int getTypeInt() {
        return typeMapInt.get(this.itemType);
    }


    public String getDescription() {
        Map map = getMap();
        return (String) map.get("description");
    }

    /**
     * Gson parses into a Map whose nested objects are LinkedTreeMaps and whose arrays are
     * ArrayLists, which is what getVideos and getDocuments cast to.
     */
    private Map getMap() {
        return gson.fromJson(this.itemData, Map.class);
    }

    /**
     * Serializes the photo part back to JSON text for Photo.populate; when the photo is absent the
     * result is the text "null".
     */
    public String getPhoto() {
        Map map = getMap();
        return gson.toJson(map.get("photo"));
    }

    /**
     * Builds a fresh Video for each entry of the videos array, passing a null event; only video
     * items store a videos list.
     */
    public ArrayList<com.valreren.app.model.Video> getVideos() {
        Map map = getMap();
        ArrayList<LinkedTreeMap> videosLinkedTree = (ArrayList<LinkedTreeMap>) map.get("videos");
        ArrayList<com.valreren.app.model.Video> videos = new ArrayList<>();
        for (LinkedTreeMap<String, Object> video : videosLinkedTree) {
            com.valreren.app.model.Video videoObject = new com.valreren.app.model.Video();
            videoObject.parseFromLinkedTreeMap(video, null);
            videos.add(videoObject);
        }
        return videos;
    }

    /**
     * Follows the same pattern as getVideos, over the files array of a document item.
     */
    public ArrayList<com.valreren.app.model.Document> getDocuments() {
        Map map = getMap();
        ArrayList<LinkedTreeMap> documentLinkedTree = (ArrayList<LinkedTreeMap>) map.get("files");
        ArrayList<com.valreren.app.model.Document> documents = new ArrayList<>();
        for (LinkedTreeMap<String, Object> document : documentLinkedTree) {
            com.valreren.app.model.Document documentObject = new com.valreren.app.model.Document();
            documentObject.parseFromLinkedTreeMap(document, null);
            documents.add(documentObject);
        }
        return documents;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(title);
    }

    /**
     * Gson holders used only by saveItemData; their field names become the JSON keys stored in
     * itemData.
     */
    private class Document{
        public Object files;
    }

    private class Video{
        public Object videos;
    }

    private class Description {
        public Object description;
        public Object photo;
    }

}
