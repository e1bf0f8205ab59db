/*
 * Finds agenda items through the ORMLite DAO inherited from BaseRepository.
 */
package com.valreren.app.repository;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;

public class AgendaRepository extends BaseRepository<AgendaItem> {

    public AgendaRepository(Dao<AgendaItem, ?> dao) {
        super(dao);
    }

    public AgendaItem findAgendaItemByVotingTrack(String eventId, String votingTrackId) {
        try {
            // SelectArg binds both ids as query parameters. The first item of the event on that
            // voting track is returned; null comes back when nothing matches or when the query
            // fails, after the failure is logged.
            return dao.queryBuilder().where().eq(AgendaItem.KEY_EVENT_ID, new SelectArg(eventId))
                    .and().eq(AgendaItem.KEY_VOTING_TRACK_ID, new SelectArg(votingTrackId)).queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }
}
