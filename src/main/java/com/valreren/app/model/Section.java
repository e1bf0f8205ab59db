/*
 * Stores an event section as an ORMLite row, parsed from a JSON map that mixes plain values,
 * booleans, an integer position and nested JSON kept as text (tags, voting_track, communications).
 * Parsing also derives votingTrackId from the voting track. At display time the static
 * getActivityByType and iconResources turn the type and icon strings into a screen class and a
 * drawable. getCommunications and getVotingTrackData decode the stored JSON on every call, and the
 * tags reach BaseDocument through getTags.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.ExhibitorListActivity;
import com.valreren.app.activity.FavouritesActivity;
import com.valreren.app.activity.GalleryActivity;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.MapListActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One section of an event; type picks the screen that shows it (getActivityByType).
 */
@DatabaseTable
public class Section extends BaseDocument implements Serializable {
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IS_PUBLIC = "isPublic";
    public static final String KEY_POSITION = "position";
    public static final String KEY_VOTING_TRACK_ID = "votingTrackId";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String type;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String iconUrl;
    @DatabaseField
    public Boolean iconColored;
    @DatabaseField
    public String empty_label;
    @DatabaseField
    public boolean isPublic;
    @DatabaseField
    public boolean groupInCategories;
    @DatabaseField
    public Integer position;
    @DatabaseField
    //json array of tag ids
    public String tags;
    @DatabaseField
    //json {id, name, url}
    public String votingTrack;
    @DatabaseField
    public String votingTrackId;
    @DatabaseField
    //json {categories: [...], communications: [...]}
    public String communications;
    @DatabaseField
    public String appEventId;

    /**
     * Maps icon names of the form icon_type_* to bundled drawable ids; HashMap.get gives null for
     * any name not listed, so a caller has to handle unknown icons itself. The map is a mutable
     * static, built once by an anonymous subclass's initializer.
     */
    public static HashMap<String, Integer> iconResources = new HashMap<String, Integer>() {{
        put("icon_type_agenda", R.drawable.icon_type_agenda);
        put("icon_type_attendees", R.drawable.icon_type_attendees);
        put("icon_type_documents", R.drawable.icon_type_documents);
        put("icon_type_maps", R.drawable.icon_type_maps);
        put("icon_type_sponsors", R.drawable.icon_type_sponsors);
        put("icon_type_exhibitors", R.drawable.icon_type_exhibitors);
        put("icon_type_generic", R.drawable.icon_type_generic);
        put("icon_type_favourites", R.drawable.icon_type_favourites);
        put("icon_type_notifications", R.drawable.icon_type_notifications);
        put("icon_type_comments", R.drawable.icon_type_comments);
        put("icon_type_gallery", R.drawable.icon_type_gallery);
        put("icon_type_communications", R.drawable.icon_type_communications);
        put("icon_type_questions", R.drawable.icon_type_questions);
    }};

    /**
     * The list screen of a section type; null for a type no screen shows.
     */
    public static Class<?> getActivityByType(String type) {
        // A switch on a null String throws NullPointerException, so null is answered first.
        if (type == null) {
            return null;
        }
        // The match is exact and case-sensitive: "maps" gives MapListActivity.class, while "Maps"
        // or any unlisted type falls to default.
        switch (type) {
            case "generic_section":
                return GenericItemListActivity.class;
            case "attendees":
                return AttendeeListActivity.class;
            case "documentation":
                return DocumentListActivity.class;
            case "maps":
                return MapListActivity.class;
            case "sponsors":
                return SponsorsListActivity.class;
            case "agenda":
                return AgendaListActivity.class;
            case "exhibitor":
                return ExhibitorListActivity.class;
            case "favourites":
                return FavouritesActivity.class;
            case "notifications":
                return NotificationListActivity.class;
            case "comments_wall":
                return CommentsWallActivity.class;
            case "gallery":
                return GalleryActivity.class;
            case "communications":
                return CommunicationActivity.class;
            case "questions_to_speakers":
                return QuestionsToSpeakersActivity.class;
            default:
                return null;
        }
    }

    /**
     * A missing is_public counts as public.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.name = (String) BaseParser.getValue(item, "name");
        this.type = (String) BaseParser.getValue(item, "type");
        this.icon = (String) BaseParser.getValue(item, "icon");
        this.iconUrl = (String) BaseParser.getValue(item, "icon_url");
        this.iconColored = BaseParser.getBoolean(item, "icon_colored");
        this.empty_label = (String) BaseParser.getValue(item, "empty_label");
        // The || stops at a true first operand, so getBoolean is consulted only when is_public is
        // present: an absent key gives true, and a present one gives whatever getBoolean yields.
        this.isPublic = BaseParser.getValue(item, "is_public") == null || BaseParser.getBoolean(item, "is_public");
        this.groupInCategories = BaseParser.getBoolean(item, "group_in_categories");
        this.position = BaseParser.getIntValue(item, "position");
        this.tags = BaseParser.getValueJson(item, "tags");
        this.votingTrack = BaseParser.getValueJson(item, "voting_track");
        // votingTrack must be set on the line before, since getVotingTrackData parses that field;
        // Gson gives null for null text, so without a voting_track the id stays null. Otherwise
        // the id is copied into its own column, votingTrackId, which a query can match directly.
        VotingTrackData votingTrackData = getVotingTrackData();
        this.votingTrackId = votingTrackData != null ? votingTrackData.id : null;
        this.communications = BaseParser.getValueJson(item, "communications");
        this.appEventId = event.id;
    }

    @Override
    protected String getTags() {
        return tags;
    }

    public boolean hasIconUrl() {
        // An empty string counts as no URL, the same as null.
        return iconUrl != null && iconUrl.length() > 0;
    }

    public boolean hasColored() {
        // A null iconColored counts as false, which also avoids unboxing a null Boolean.
        return iconColored != null && iconColored;
    }

    public VotingTrackData getVotingTrackData() {
        // Parsed anew on every call and not cached; null text gives null.
        return new Gson().fromJson(votingTrack, VotingTrackData.class);
    }

    /**
     * Sub-categories then communications of the category parentId, or of the top level when
     * parentId is null; empty when there is no such category.
     */
    public ArrayList<Object> getCommunications(String parentId) {
        ArrayList<Object> items = new ArrayList<Object>();
        // Decoded on every call; when the column is null, Gson returns null and the result is the
        // empty list.
        Category category = new Gson().fromJson(communications, Category.class);
        if (category != null && parentId != null) {
            // find works on the root decoded just above, so the id is looked up only within this
            // section's communications.
            category = category.find(parentId);
        }
        if (category != null) {
            if (category.categories != null) {
                // Sub-categories are added before communications so they come first; both share
                // one Object list, so callers tell them apart by type.
                items.addAll(category.categories);
            }
            if (category.communications != null) {
                items.addAll(category.communications);
            }
        }
        return items;
    }

    /**
     * Gson fills these public fields by name from the voting_track object; only id is also copied
     * into a column.
     */
    public static class VotingTrackData implements Serializable {
        public String id;
        public String name;
        public String url;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
