/*
 * Writes a parsed event's content into the database inside one transaction, so a failure keeps the
 * old content. For each entity table it deletes the event's rows and recreates them, then rebuilds
 * the tag-link rows from each item's tag ids. Attendees are saved next through AttendeeManager in
 * its own transaction. A bundled install then copies image files from the assets through
 * PhotoManager. After each stage, progress reaches the ApiTask as step out of STEPS.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.res.AssetManager;

import com.valreren.app.api.ApiTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.SearchableInterface;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Stores the content of an event (bundled install or server sync) in the database.
 */
public class AppEventManager {

    // 14 entity tables, 4 tag-link tables, attendees, images
    private static final int STEPS = 20;

    protected Context context;

    public AppEventManager(Context context) {
        this.context = context;
    }

    /**
     * Replaces the event's stored content with syncParser's: every entity with its search field,
     * the tag links of agenda items, documents, maps and generic items, and the attendees. A local
     * (bundled) install also copies the event's images from the assets. The AppEvent row itself is
     * stored by the caller. Progress goes to apiTask, which may be null.
     */
    public void installAppEvent(SyncParser syncParser, boolean local, final ApiTask apiTask) {
        // syncParser.content.data must already be filled by the parser.
        final SyncParser.SyncData data = syncParser.content.data;
        final AppEvent event = data.event;
        final DatabaseManager databaseManager = ValrerenContext.getInstance().getDatabaseManager();

        try {
            // All 18 table steps share one transaction, so an exception in any of them rolls back
            // every delete and insert.
            TransactionManager.callInTransaction(databaseManager.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Steps 1 to 18 run here, step 19 follows the attendees and step 20 the
                    // images, adding up to STEPS.
                    int step = 0;
                    store(databaseManager.getSectionRepository(), data.sections, event, apiTask, ++step);
                    store(databaseManager.getTagRepository(), data.tags, event, apiTask, ++step);
                    store(databaseManager.getAgendaRepository(), data.agendaItems, event, apiTask, ++step);
                    store(databaseManager.getSpeakerRepository(), data.speakers, event, apiTask, ++step);
                    store(databaseManager.getSponsorRepository(), data.sponsors, event, apiTask, ++step);
                    store(databaseManager.getExhibitorRepository(), data.exhibitors, event, apiTask, ++step);
                    store(databaseManager.getGenericItemRepository(), data.genericItems, event, apiTask, ++step);
                    store(databaseManager.getDocumentRepository(), data.documents, event, apiTask, ++step);
                    store(databaseManager.getMapRepository(), data.maps, event, apiTask, ++step);
                    store(databaseManager.getNotificationRepository(), data.notifications, event, apiTask, ++step);
                    store(databaseManager.getVideoRepository(), data.videos, event, apiTask, ++step);
                    store(databaseManager.getSocialMediaRepository(), data.socialMedia, event, apiTask, ++step);
                    store(databaseManager.getPageRepository(), data.pages, event, apiTask, ++step);
                    store(databaseManager.getSurveyRepository(), data.surveys, event, apiTask, ++step);
                    // Only these four types get tag-link rows here, and attendee tags are linked
                    // inside AttendeeManager.
                    link(databaseManager.getTag2AgendaItemRepository(), Tag2AgendaItem.class, data.agendaItems, event, apiTask, ++step);
                    link(databaseManager.getTag2DocumentRepository(), Tag2Document.class, data.documents, event, apiTask, ++step);
                    link(databaseManager.getTag2MapRepository(), Tag2Map.class, data.maps, event, apiTask, ++step);
                    link(databaseManager.getTag2GenericItemRepository(), Tag2GenericItem.class, data.genericItems, event, apiTask, ++step);
                    return null;
                }
            });
        } catch (SQLException e) {
            // Database failures reach the caller unchecked after the rollback.
            throw new RuntimeException(e);
        }

        // Runs after the content transaction has committed, in AttendeeManager's own transaction.
        ValrerenContext.getInstance().getAttendeeManager().saveAttendees(event, data.attendees);
        progress(apiTask, STEPS - 1);

        // A synced install skips the asset copy, but progress still reaches STEPS.
        if (local) {
            installImages(event);
        }
        progress(apiTask, STEPS);
    }

    /**
     * Whether at least one event is stored.
     */
    public boolean hasEventsDownloaded() {
        return ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOne() != null;
    }

    private <T> void store(BaseRepository<T> repository, ArrayList<T> items, AppEvent event, ApiTask apiTask, int step) throws SQLException {
        // Deleting first makes a repeat install of the same event replace its rows instead of
        // adding duplicates. Rows of other events are untouched.
        deleteEventRows(repository, event);
        for (T item : items) {
            // setSearchField runs before create, so the stored row carries the derived search
            // field.
            if (item instanceof SearchableInterface) {
                ((SearchableInterface) item).setSearchField();
            }
            repository.create(item);
        }
        progress(apiTask, step);
    }

    /**
     * One link row per tag id of each item.
     */
    private <T extends Tag2> void link(Tag2Repository<T> repository, Class<T> type, ArrayList<? extends BaseDocument> items, AppEvent event, ApiTask apiTask, int step) throws Exception {
        deleteEventRows(repository, event);
        for (BaseDocument item : items) {
            // An item with three tag ids gives three link rows, each holding the tag id, the
            // item's id and the event id.
            for (String tagId : item.getTagsObject()) {
                // Each link class needs an accessible no-argument constructor for this reflective
                // creation.
                T tag2 = type.getDeclaredConstructor().newInstance();
                tag2.tagId = tagId;
                // The cast requires every item passed to link to implement IdInterface.
                tag2.objectId = ((IdInterface) item).getId();
                tag2.appEventId = event.id;
                repository.create(tag2);
            }
        }
        progress(apiTask, step);
    }

    private <T> void deleteEventRows(BaseRepository<T> repository, AppEvent event) throws SQLException {
        // Every repository passed here needs a KEY_EVENT_ID column, and SelectArg binds the id as
        // a query parameter.
        DeleteBuilder<T, ?> deleteBuilder = repository.getDao().deleteBuilder();
        deleteBuilder.where().eq(BaseRepository.KEY_EVENT_ID, new SelectArg(event.id));
        deleteBuilder.delete();
    }

    /**
     * Copies assets install/files/<event id>/images/* into the event's image folder; the files are
     * already named by the hash of their URL (PhotoManager.getHash).
     */
    private void installImages(AppEvent event) {
        AssetManager assets = context.getAssets();
        String folder = "install/files/" + event.id + "/images";
        try {
            for (String filename : assets.list(folder)) {
                ValrerenContext.getInstance().getPhotoManager().copy(assets.open(folder + "/" + filename), filename, event);
            }
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }

    private void progress(ApiTask apiTask, int step) {
        if (apiTask != null) {
            // Reports the total and the current step, for example 20 and 3 after agenda items.
            apiTask.setProgress(STEPS, step);
        }
    }
}
