/*
 * Opens the SQLite database through ORMLite and creates every table in TABLES on first open.
 * Whenever the schema version rises, it drops all of them and creates them again. Each
 * get...Repository call wraps the DAO for its class in a new repository object, while ORMLite's
 * getDao caches the DAO itself. Repositories that deal with tags also receive the Tag DAO.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper over valreren.db and the repositories of its tables.
 */
public class DatabaseManager extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "valreren.db";
    /**
     * Raising this number runs onUpgrade on the next open, which erases all stored data.
     */
    private static final int DATABASE_VERSION = 29;

    /**
     * A model class missing from this list has its table neither created nor dropped.
     */
    private static final Class<?>[] TABLES = {App.class, AppEvent.class, Section.class, AgendaItem.class,
            Speaker.class, Sponsor.class, Exhibitor.class, Attendee.class, AttendeeEvent.class, Tag.class,
            TagAttendee.class, GenericItem.class, Document.class, Map.class, Notification.class, Video.class,
            SocialMedia.class, Page.class, Survey.class, MessageThread.class, Message.class,
            Tag2GenericItem.class, Tag2AgendaItem.class, Tag2Document.class, Tag2Map.class};

    public DatabaseManager(Context context) {
        // Null selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // IfNotExists means running over tables that already exist does not fail.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failed table creation stops the database from opening, with an unchecked error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Content comes again from the install or the next sync, so older tables are rebuilt.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table absent from the old schema does not
                // stop the drop loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreating right after the drops leaves the new schema with empty tables.
        onCreate(database, connectionSource);
    }

    /**
     * Turns getDao's checked exception into an unchecked one, so the repository getters declare
     * none.
     */
    protected <T> Dao<T, ?> dao(Class<T> clazz) {
        try {
            return getDao(clazz);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public AppRepository getAppRepository() {
        return new AppRepository(dao(App.class));
    }

    public AppEventRepository getAppEventRepository() {
        return new AppEventRepository(dao(AppEvent.class));
    }

    public SectionRepository getSectionRepository() {
        return new SectionRepository(dao(Section.class));
    }

    public AgendaRepository getAgendaRepository() {
        return new AgendaRepository(dao(AgendaItem.class));
    }

    public BaseRepository<Speaker> getSpeakerRepository() {
        return new BaseRepository<>(dao(Speaker.class));
    }

    public SponsorRepository getSponsorRepository() {
        // Gets the Tag DAO in addition to its own.
        return new SponsorRepository(dao(Sponsor.class), dao(Tag.class));
    }

    public BaseRepository<Exhibitor> getExhibitorRepository() {
        return new BaseRepository<>(dao(Exhibitor.class));
    }

    public BaseRepository<Attendee> getAttendeeRepository() {
        return new BaseRepository<>(dao(Attendee.class));
    }

    public AttendeeEventRepository getAttendeeEventRepository() {
        return new AttendeeEventRepository(dao(AttendeeEvent.class));
    }

    public BaseRepository<Tag> getTagRepository() {
        // Unlike the plain getters, Tag passes Tag.KEY_NAME and true into BaseRepository, and
        // Notification below passes KEY_DATE_SEND and false.
        return new BaseRepository<>(dao(Tag.class), Tag.KEY_NAME, true);
    }

    public TagAttendeeRepository getTagAttendeeRepository() {
        return new TagAttendeeRepository(dao(TagAttendee.class), dao(Tag.class));
    }

    public BaseRepository<GenericItem> getGenericItemRepository() {
        return new BaseRepository<>(dao(GenericItem.class));
    }

    public DocumentRepository getDocumentRepository() {
        return new DocumentRepository(dao(Document.class));
    }

    public BaseRepository<Map> getMapRepository() {
        return new BaseRepository<>(dao(Map.class));
    }

    public BaseRepository<Notification> getNotificationRepository() {
        return new BaseRepository<>(dao(Notification.class), Notification.KEY_DATE_SEND, false);
    }

    public BaseRepository<Video> getVideoRepository() {
        return new BaseRepository<>(dao(Video.class));
    }

    public BaseRepository<SocialMedia> getSocialMediaRepository() {
        return new BaseRepository<>(dao(SocialMedia.class));
    }

    public BaseRepository<Page> getPageRepository() {
        return new BaseRepository<>(dao(Page.class));
    }

    public BaseRepository<Survey> getSurveyRepository() {
        return new BaseRepository<>(dao(Survey.class));
    }

    public BaseRepository<MessageThread> getMessageThreadRepository() {
        return new BaseRepository<>(dao(MessageThread.class));
    }

    public BaseRepository<Message> getMessageRepository() {
        return new BaseRepository<>(dao(Message.class));
    }

    public Tag2Repository<Tag2GenericItem> getTag2GenericItemRepository() {
        // All four Tag2 repositories take the link DAO plus the Tag DAO, matching the link types
        // that AppEventManager fills.
        return new Tag2Repository<>(dao(Tag2GenericItem.class), dao(Tag.class));
    }

    public Tag2Repository<Tag2AgendaItem> getTag2AgendaItemRepository() {
        return new Tag2Repository<>(dao(Tag2AgendaItem.class), dao(Tag.class));
    }

    public Tag2Repository<Tag2Document> getTag2DocumentRepository() {
        return new Tag2Repository<>(dao(Tag2Document.class), dao(Tag.class));
    }

    public Tag2Repository<Tag2Map> getTag2MapRepository() {
        return new Tag2Repository<>(dao(Tag2Map.class), dao(Tag.class));
    }
}
