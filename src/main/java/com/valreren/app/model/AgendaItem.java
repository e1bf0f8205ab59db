/*
 * Agenda entry kept as an ORMLite table row and filled from the parsed API map.
 * parseFromLinkedTreeMap copies the plain fields and keeps maps, speakers, voting track and tags
 * as JSON strings. It also derives votingTrackId from the voting track. The getters decode those
 * strings on each call: getMapsToString through Gson, the id lists through the inherited getIds,
 * and getVotingTrack into Section.VotingTrackData.
 */
package com.valreren.app.model;

import com.valreren.app.data.DatableComparator;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class AgendaItem extends BaseDocument implements IdInterface, DatableComparator, SearchableInterface, Ratingable, Serializable {
    /**
     * Names for repository queries; they equal the field names, which ORMLite uses as column names
     * when none is given.
     */
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_DATE_FROM = "dateFrom";
    public static final String KEY_MAPS = "maps";
    public static final String KEY_VOTING_TRACK_ID = "votingTrackId";
    /**
     * The API id is the primary key, in a column named "_id", so two rows can't share it.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    /**
     * DATE_LONG stores the dates as epoch milliseconds, so they order as plain numbers.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateTo;
    @DatabaseField
    public boolean hasQuestions;
    @DatabaseField
    public boolean allowComments;
    @DatabaseField
    public String color;
    @DatabaseField
    //json array of {id, name}
    public String maps;
    @DatabaseField
    //json array of speaker ids
    public String speakers;
    @DatabaseField
    //json {id, name, url}
    public String votingTrack;
    /**
     * Copy of the id inside votingTrack, kept as its own column so it can be filtered on without
     * decoding JSON.
     */
    @DatabaseField
    public String votingTrackId;
    @DatabaseField
    public String appEventId;
    @DatabaseField
    //json array of tag ids
    public String tags;
    /**
     * Filled only by setSearchField, from title and description.
     */
    @DatabaseField
    public String _search;

    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.title = (String) BaseParser.getValue(item, "title");
        this.description = (String) BaseParser.getValue(item, "description");
        this.dateFrom = BaseParser.getDateValue(item, "date_from");
        this.dateTo = BaseParser.getDateValue(item, "date_to");
        this.questionsDateFrom = BaseParser.getDateValue(item, "questions_date_from");
        this.questionsDateTo = BaseParser.getDateValue(item, "questions_date_to");
        this.hasQuestions = BaseParser.getBoolean(item, "has_questions");
        this.allowComments = BaseParser.getBoolean(item, "allows_comments");
        this.color = (String) BaseParser.getValue(item, "color");
        this.maps = BaseParser.getValueJson(item, "maps");
        this.speakers = BaseParser.getValueJson(item, "speakers");
        this.votingTrack = BaseParser.getValueJson(item, "voting_track");
        // Must follow the votingTrack assignment because getVotingTrack reads that field. A null
        // track leaves votingTrackId null.
        Section.VotingTrackData votingTrackData = getVotingTrack();
        this.votingTrackId = votingTrackData != null ? votingTrackData.id : null;
        this.tags = BaseParser.getValueJson(item, "tags");
        // event must not be null here, unlike in Document's parser.
        this.appEventId = event.id;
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
    public String getRatinableId() {
        return id;
    }

    @Override
    public String getRatingableObjectType() {
        return "agenda_item";
    }

    /**
     * Items compare by start time.
     */
    @Override
    public Date getDateToCompare() {
        return dateFrom;
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(title, description);
    }

    public String getColor() {
        return color;
    }

    /**
     * Names of the linked maps joined with ", "; null when there are none.
     */
    public String getMapsToString() {
        // Each element is a Gson map whose "name" is read, e.g. [{"id":"1","name":"Hall
        // A"},{"id":"2","name":"Hall B"}] gives "Hall A, Hall B".
        ArrayList<?> list = maps == null ? null : new Gson().fromJson(maps, ArrayList.class);
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (Object map : list) {
            // Puts the separator only between names, never before the first.
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(BaseParser.getValue(map, "name"));
        }
        return names.toString();
    }

    public ArrayList<String> getMapsIds() {
        return getIds(maps);
    }

    public ArrayList<String> getSpeakersIds() {
        return getIds(speakers);
    }

    /**
     * Decoded again on every call; null when votingTrack is null.
     */
    public Section.VotingTrackData getVotingTrack() {
        return new Gson().fromJson(votingTrack, Section.VotingTrackData.class);
    }
}
