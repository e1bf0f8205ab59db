/*
 * Links one Attendee to one AppEvent as an ORMLite join row with a generated key, and carries a
 * search text built from the attendee.
 */
package com.valreren.app.model;

import com.valreren.app.utils.Tools;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class AttendeeEvent implements SearchableInterface {
    public static final String KEY_ATTENDEE_ID = "attendeeId";
    public static final String KEY_EVENT_ID = "appEventId";
    public static final String KEY_SEARCH = "_search";
    @DatabaseField(columnName = "_id", generatedId = true)
    public Integer id;
    /**
     * Both foreign columns share attendee_event_idx, so they form one index over the pair;
     * foreignAutoRefresh loads the referenced objects when a row is read.
     */
    @DatabaseField(columnName = KEY_ATTENDEE_ID, foreign = true, foreignAutoRefresh = true, indexName = "attendee_event_idx")
    public Attendee attendee;
    @DatabaseField(columnName = KEY_EVENT_ID, foreign = true, foreignAutoRefresh = true, indexName = "attendee_event_idx")
    public AppEvent appEvent;
    @DatabaseField
    public String _search;

    public void populateByEventAndAttendee(AppEvent event, Attendee attendee) {
        this.attendee = attendee;
        this.appEvent = event;
    }

    /**
     * attendee must be set first, e.g. by populateByEventAndAttendee.
     */
    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(attendee.name, attendee.title, attendee.company);
    }
}
