/*
 * Reads the sections of an event; the constructor makes position ascending the order that
 * getAllByFilter uses.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sections of an event, in display order (position).
 */
public class SectionRepository extends BaseRepository<Section> {

    public SectionRepository(Dao<Section, ?> dao) {
        super(dao, Section.KEY_POSITION, true);
    }

    public ArrayList<Section> findAllByAppEvent(String eventId) {
        // An empty filter map gives every section of the event, ordered by position.
        return getAllByFilter(eventId, new HashMap<String, Filter>());
    }

    public Section findOneByType(String type, String eventId) {
        try {
            // Ordering by position makes the first section of that type in display order win; null
            // when there is none or the query fails.
            return dao.queryBuilder().orderBy(Section.KEY_POSITION, true).where().eq(Section.KEY_EVENT_ID, new SelectArg(eventId))
                    .and().eq(Section.KEY_TYPE, new SelectArg(type)).queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public String findSectionIdByVotingTrack(String eventId, String votingTrackId) {
        try {
            Section section = dao.queryBuilder().where().eq(Section.KEY_EVENT_ID, new SelectArg(eventId))
                    .and().eq(Section.KEY_VOTING_TRACK_ID, new SelectArg(votingTrackId)).queryForFirst();
            // Only the id is returned, or null when no section is on that voting track.
            return section == null ? null : section.id;
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public long countPrivateSections(String eventId) {
        try {
            // Counts the sections whose public flag is false; a failed query counts as 0.
            return dao.queryBuilder().where().eq(Section.KEY_EVENT_ID, new SelectArg(eventId))
                    .and().eq(Section.KEY_IS_PUBLIC, false).countOf();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return 0;
        }
    }
}
