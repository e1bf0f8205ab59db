/*
 * Finds tags through the link rows of one object kind. Each link row holds a tag id, an object id
 * and an event. The public methods build ORMLite subqueries over those rows, or arrays of bound
 * ids, and pass them to findTags. findTags selects the matching tags of the event, sorted by name.
 * SQL failures give an empty list.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Links between tags and the objects of one kind (Tag2AgendaItem, Tag2GenericItem, ...).
 */
public class Tag2Repository<T extends Tag2> extends BaseRepository<T> {

    protected Dao<Tag, ?> tagDao;

    public Tag2Repository(Dao<T, ?> dao, Dao<Tag, ?> tagDao) {
        super(dao);
        this.tagDao = tagDao;
    }

    /**
     * Subquery of the ids of the objects linked to any of the tags.
     */
    public QueryBuilder<T, ?> getObjectIdsQuery(List<String> tagIds) throws SQLException {
        // Returned without being run, so the caller can nest it in another query's IN clause to
        // select objects that carry any of the tags.
        QueryBuilder<T, ?> queryBuilder = dao.queryBuilder().selectColumns(Tag2.KEY_OBJECT_ID);
        queryBuilder.where().in(Tag2.KEY_TAG_ID, toArgs(tagIds));
        return queryBuilder;
    }

    /**
     * Tags linked to that object in that event.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getTags(String appEventId, String objectId) {
        try {
            QueryBuilder<T, ?> tagIds = dao.queryBuilder().selectColumns(Tag2.KEY_TAG_ID);
            // The tag ids linked to that object within the event; findTags runs this as a
            // subquery.
            tagIds.where().eq(Tag2.KEY_OBJECT_ID, new SelectArg(objectId)).and().eq(Tag2.KEY_EVENT_ID, new SelectArg(appEventId));
            return findTags(appEventId, tagIds);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Tags offered by a section: its own tags when it has any, otherwise every tag linked to an
     * object of this kind in the event.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> findAllTag2(Section section, String eventId) {
        try {
            // A section with an empty tag list falls back to the event-wide query, which also
            // avoids an empty IN clause.
            if (section != null && !section.getTagsObject().isEmpty()) {
                return findTags(eventId, toArgs(section.getTagsObject()));
            }
            QueryBuilder<T, ?> tagIds = dao.queryBuilder().selectColumns(Tag2.KEY_TAG_ID);
            // Every tag linked to any object of this kind in the event, repeats included; the IN
            // clause collapses them.
            tagIds.where().eq(Tag2.KEY_EVENT_ID, new SelectArg(eventId));
            return findTags(eventId, tagIds);
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * tagIds is either a QueryBuilder subquery or an Object[] from toArgs, and the instanceof
     * check picks the matching in overload.
     */
    protected ArrayList<TagMenuAdapter.TagMenuAdapterInterface> findTags(String eventId, Object tagIds) throws SQLException {
        QueryBuilder<Tag, ?> queryBuilder = tagDao.queryBuilder().orderBy(Tag.KEY_NAME, true);
        // The event condition is joined to the id condition with and, so tags from other events
        // never match.
        Where<Tag, ?> where = queryBuilder.where().eq(Tag.KEY_EVENT_ID, new SelectArg(eventId)).and();
        if (tagIds instanceof QueryBuilder) {
            where.in(KEY_ID, (QueryBuilder<?, ?>) tagIds);
        } else {
            where.in(KEY_ID, (Object[]) tagIds);
        }
        return new ArrayList<TagMenuAdapter.TagMenuAdapterInterface>(queryBuilder.query());
    }
}
