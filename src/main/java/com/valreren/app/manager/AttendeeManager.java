/*
 * Saves an event's attendee list in one transaction. It clears the event's AttendeeEvent rows,
 * then handles each attendee in turn. Each Attendee is created or updated and its TagAttendee
 * links are rebuilt from tags already stored. A new AttendeeEvent row with its search field is
 * then added. The attendee and attendee-event repositories come in through the constructor, and
 * the tag repositories come from DatabaseManager.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Tag;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.BaseRepository;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AttendeeManager {

    protected Context context;
    protected BaseRepository<Attendee> attendeeRepository;
    protected AttendeeEventRepository attendeeEventRepository;

    public AttendeeManager(Context context, BaseRepository<Attendee> attendeeRepository, AttendeeEventRepository attendeeEventRepository) {
        this.context = context;
        this.attendeeRepository = attendeeRepository;
        this.attendeeEventRepository = attendeeEventRepository;
    }

    /**
     * Stores the attendees of an event: each attendee (created or updated) with its tag links, and
     * one AttendeeEvent row per attendee in place of the event's earlier rows.
     */
    public void saveAttendees(final AppEvent appEvent, final ArrayList<Attendee> attendees) {
        final DatabaseManager databaseManager = ValrerenContext.getInstance().getDatabaseManager();
        try {
            TransactionManager.callInTransaction(databaseManager.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    Dao<Attendee, ?> attendeeDao = attendeeRepository.getDao();
                    Dao<AttendeeEvent, ?> attendeeEventDao = attendeeEventRepository.getDao();
                    Dao<TagAttendee, ?> tagAttendeeDao = databaseManager.getTagAttendeeRepository().getDao();
                    BaseRepository<Tag> tagRepository = databaseManager.getTagRepository();

                    // Attendee rows are only created or updated, never deleted. An attendee
                    // missing from the new list keeps its Attendee row but loses its link to this
                    // event.
                    DeleteBuilder<AttendeeEvent, ?> deleteEvents = attendeeEventDao.deleteBuilder();
                    deleteEvents.where().eq(AttendeeEvent.KEY_EVENT_ID, new SelectArg(appEvent.id));
                    deleteEvents.delete();
                    for (Attendee attendee : attendees) {
                        // createOrUpdate matches on the id, so an attendee already stored is
                        // updated in place.
                        attendeeDao.createOrUpdate(attendee);

                        // The delete filters only by attendee id, so the attendee's old tag links
                        // go whatever event added them.
                        DeleteBuilder<TagAttendee, ?> deleteTags = tagAttendeeDao.deleteBuilder();
                        deleteTags.where().eq(TagAttendee.KEY_ATTENDEE_ID, new SelectArg(attendee.id));
                        deleteTags.delete();
                        for (String tagId : BaseDocument.getIds(attendee.tags)) {
                            // Tag ids with no stored Tag row are skipped, so no link points at a
                            // missing tag.
                            Tag tag = tagRepository.findOneById(tagId);
                            if (tag != null) {
                                TagAttendee tagAttendee = new TagAttendee();
                                tagAttendee.tag = tag;
                                tagAttendee.attendee = attendee;
                                tagAttendeeDao.create(tagAttendee);
                            }
                        }

                        AttendeeEvent attendeeEvent = new AttendeeEvent();
                        // The row is filled from both the event and the attendee, and its search
                        // field is set before insert.
                        attendeeEvent.populateByEventAndAttendee(appEvent, attendee);
                        attendeeEvent.setSearchField();
                        attendeeEventDao.create(attendeeEvent);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            // Any SQL failure rolls back the whole list and reaches the caller unchecked.
            throw new RuntimeException(e);
        }
    }
}
