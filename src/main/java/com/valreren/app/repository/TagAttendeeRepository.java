/*
 * Reads the tags an attendee has in one event. It joins the attendee-to-tag link table, queried
 * through the inherited dao, to the tag table, queried through tagDao, using an IN subquery. The
 * result comes back as adapter items sorted by tag name.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

public class TagAttendeeRepository extends BaseRepository<TagAttendee> {

    protected Dao<Tag, ?> tagDao;

    public TagAttendeeRepository(Dao<TagAttendee, ?> dao, Dao<Tag, ?> tagDao) {
        super(dao);
        this.tagDao = tagDao;
    }

    /**
     * The attendee's tags in that event.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(AppEvent appEvent, String attendeeId) {
        try {
            // This subquery selects only the tag id column of the link rows for this attendee.
            // SelectArg binds the id as a query parameter instead of pasting it into the SQL.
            QueryBuilder<TagAttendee, ?> tagIds = dao.queryBuilder().selectColumns(TagAttendee.KEY_TAG_ID);
            tagIds.where().eq(TagAttendee.KEY_ATTENDEE_ID, new SelectArg(attendeeId));
            QueryBuilder<Tag, ?> queryBuilder = tagDao.queryBuilder().orderBy(Tag.KEY_NAME, true);
            // Keeps the tags of this event whose id is among the subquery's ids. KEY_ID, which is
            // not declared here, names the tag column compared against the subquery.
            queryBuilder.where().eq(Tag.KEY_EVENT_ID, new SelectArg(appEvent.id)).and().in(KEY_ID, tagIds);
            return new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>(queryBuilder.query());
        } catch (SQLException e) {
            // A failed query is logged and returns an empty list, so callers see the same result
            // as for an attendee with no tags.
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<>();
        }
    }
}
