/*
 * Builds the tag filter menu for sponsors from the tags their rows reference, reading the tags
 * through a second DAO.
 */
package com.valreren.app.repository;

import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

public class SponsorRepository extends BaseRepository<Sponsor> {

    protected Dao<Tag, ?> tagDao;

    public SponsorRepository(Dao<Sponsor, ?> dao, Dao<Tag, ?> tagDao) {
        super(dao);
        this.tagDao = tagDao;
    }

    /**
     * An "all tags" entry (id null) followed by the tags of the event's sponsors.
     */
    public ArrayList<TagMenuAdapter.TagMenuAdapterInterface> getAllTagsForFilter(String eventId, String allTagsLabel) {
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = new ArrayList<>();
        Tag all = new Tag();
        all.name = allTagsLabel;
        tags.add(all);
        // The set drops tag ids repeated across sponsors before they become query parameters.
        LinkedHashSet<String> tagIds = new LinkedHashSet<>();
        for (Sponsor sponsor : getAllByFilter(eventId, new HashMap<String, Filter>())) {
            tagIds.addAll(sponsor.getTagsObject());
        }
        // With no ids the IN query is skipped and only the "all" entry is returned.
        if (tagIds.isEmpty()) {
            return tags;
        }
        try {
            // The tags come back sorted by name; a failed query is logged and leaves only the
            // "all" entry.
            tags.addAll(tagDao.queryBuilder().orderBy(Tag.KEY_NAME, true).where().in(KEY_ID, toArgs(tagIds)).query());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return tags;
    }
}
