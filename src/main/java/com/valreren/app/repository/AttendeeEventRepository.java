/*
 * Queries the links between attendees and events for list screens and returns an Android Cursor
 * rather than model objects.
 */
package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;

public class AttendeeEventRepository extends BaseRepository<AttendeeEvent> {

    /**
     * The filterType value that adds ordering by company before name.
     */
    private static final int FILTER_TYPE_COMPANY = 1;

    public AttendeeEventRepository(Dao<AttendeeEvent, ?> dao) {
        super(dao);
    }

    /**
     * Cursor over the event's attendeeevent rows (columns "_id", "attendeeId", ...), narrowed by
     * the filters, ordered by attendee name, or by company then name for the company type.
     */
    public Cursor getAllByFilterCursor(String eventId, HashMap<String, Filter> filters, Integer filterType) {
        try {
            QueryBuilder<AttendeeEvent, ?> queryBuilder = dao.queryBuilder();
            Where<AttendeeEvent, ?> where = queryBuilder.where().eq(AttendeeEvent.KEY_EVENT_ID, new SelectArg(eventId));
            for (Filter filter : filters.values()) {
                // Each filter adds its own conditions and may also change the query builder, which
                // is why both are passed.
                filter.applyFilter(queryBuilder, where);
            }
            if (filterType != null && filterType == FILTER_TYPE_COMPANY) {
                queryBuilder.orderByRaw(attendeeColumn("company"));
            }
            // orderByRaw clauses apply in call order, so with the company type rows sort by
            // company, and rows of one company sort by name.
            queryBuilder.orderByRaw(attendeeColumn("name"));
            Cursor cursor = ((AndroidDatabaseResults) dao.iterator(queryBuilder.prepare()).getRawResults()).getRawCursor();
            // Rewinds to before the first row so callers can iterate with moveToNext.
            cursor.moveToPosition(-1);
            return cursor;
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            // Failure returns null rather than an empty cursor, so callers must check for it.
            return null;
        }
    }

    private static String attendeeColumn(String column) {
        // A correlated subquery reads the column from the linked attendee row and compares without
        // case; for example "name" gives (SELECT `name` FROM `attendee` WHERE `attendee`.`_id` =
        // `attendeeevent`.`<KEY_ATTENDEE_ID>`) COLLATE NOCASE.
        return "(SELECT `" + column + "` FROM `attendee` WHERE `attendee`.`_id` = `attendeeevent`.`"
                + AttendeeEvent.KEY_ATTENDEE_ID + "`) COLLATE NOCASE";
    }
}
