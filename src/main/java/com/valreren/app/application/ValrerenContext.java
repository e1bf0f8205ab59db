/*
 * Provides one shared instance, created from the Application. It hands out lazily built managers,
 * the App and current event records, manifest meta-data values, device details for API requests,
 * and a bitmap cache. Each manager getter builds its manager on first request and then reuses it.
 * Managers needing repositories take them from the shared DatabaseManager, so getDatabaseManager
 * runs first inside those getters. The App and, for single-event apps, the current event are read
 * from the database once and then kept until updateApp or setCurrentAppEvent replace them.
 * checkForUpdate limits sync checks to one per event id every five minutes, using the task queue
 * held in managerTask.
 */
package com.valreren.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.api.CheckWallGardenTask;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.CommentManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.GcmManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * Holds the Android context, the image cache and lazily created managers. Managers and cached
 * values live in static fields, so every ValrerenContext instance shares them and they last until
 * the process ends.
 */
public class ValrerenContext
{
    // Context of application (android)
    protected Context context;

    // Instances of common repositories and managers
    protected static ValrerenContext valrerenContext = null;

    /**
     * The message thread, section and attendee managers take their repositories from this object;
     * their getters build it through getDatabaseManager.
     */
    protected static DatabaseManager databaseManager = null;

    protected static PhotoManager photoManager = null;

    protected static TagManager tagManager = null;

    protected static UserManager userManager = null;

    protected static DocumentManager documentManager = null;

    protected static ApiManager apiManager = null;

    /**
     * Keyed by AppEvent.id. It is null until setAllLastEvents runs, and each call replaces the
     * whole map.
     */
    protected static HashMap<String, AppEvent> lastAllEvents = null;

    protected static AppEventManager appEventManager = null;

    protected static AgendaItemManager agendaItemManager = null;

    protected static NotificationManager notificationManager = null;

    protected static FavouriteManager favouriteManager = null;

    protected static SpeakerManager speakerManager = null;

    protected static ExhibitorManager exhibitorManager = null;

    protected static SurveyManager surveyManager = null;

    protected static CommentManager commentManager = null;

    protected static MessageThreadManager messageThreadManager = null;

    protected static GcmManager gcmManager = null;

    protected static SectionManager sectionManager = null;

    /**
     * checkForUpdate reads this field directly rather than through getManagerTask, so
     * getManagerTask must have run before that call.
     */
    protected static ManagerTask managerTask = null;

    protected static AttendeeManager attendeeManager = null;

    protected static SponsorManager sponsorManager = null;

    /**
     * Built by getAppPref on first use. getNbUnReadComments and setNbUnreadComments read the field
     * directly, so getAppPref must have run before either of them.
     */
    protected static AppPreferences appPref = null;

    /**
     * Once set, initBackgroundService no longer starts the update service for the rest of the
     * process.
     */
    protected static Boolean backgroundServiceInit = false;

    protected static Boolean wallGardenChecked = false;

    /**
     * Read and written only through the static getter and setter; nothing in this class reads it
     * otherwise.
     */
    protected static Boolean isUpdating = false;

    protected static PrettyTime prettyTime = null;

    /**
     * Null until getApp loads it or updateApp sets it.
     */
    protected static App app = null;

    /**
     * Set lazily for single-event apps by getCurrentAppEvent, and otherwise only by
     * setCurrentAppEvent.
     */
    protected static AppEvent currentAppEvent = null;

    /**
     * 5 * 60 * 1000 = 300000 ms: the shortest gap between two sync checks for the same event.
     */
    private static final long TIME_FOR_NEW_UPDATE = 5 * 60 * 1000;

    /**
     * Maps each event id to the time, in milliseconds, when its last sync check was queued.
     */
    protected static HashMap<String, Long> checkForUpdateEvents = new HashMap<>();

    private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";

    private static final String ORIENTATION_PORTRAIT = "PORTRAIT";

    public AppPreferences getAppPref() {
        // this.appPref names the static field, so one AppPreferences object is shared by every
        // instance.
        if (this.appPref == null) {
            this.appPref = new AppPreferences(this.context);
        }
        return appPref;
    }

    public void setAppPref(AppPreferences appPref) {
        this.appPref = appPref;
    }

    /**
     * In context we have APP GLOBAL VARIABLE
     */

    LruCache imageCache;

    /**
     * Each construction builds a new image cache. getInstance constructs only once, so the shared
     * instance's cache is the one reached through getInstance.
     */
    public ValrerenContext(Context context) {
        this.context = context;

        // Get the maximum available memory for this application.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8-th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Define new imageCache
        this.imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Sizes are counted in KB to match cacheSize. A 64 MB heap gives maxMemory 65536
                // and a cap of 8192 KB, and a 512x512 ARGB_8888 bitmap of 1 MB counts as 1024.
                return (bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * The first caller's context is kept for the life of the process, and later calls ignore their
     * argument. ValrerenApplication.onCreate makes the first call, passing the Application.
     */
    public static ValrerenContext getInstance(Context argContext) {
        if (ValrerenContext.valrerenContext == null) {
            ValrerenContext.valrerenContext = new ValrerenContext(argContext);
        }
        return ValrerenContext.valrerenContext;
    }

    public void initBackgroundService() {
        if (!ValrerenContext.backgroundServiceInit) {
            Intent checkUpdatesBackgroundService = new Intent(this.context, CheckUpdatesBackgroundService.class);
            // startService is called only while backgroundServiceInit is false, and the flag is
            // then set for the rest of the process.
            this.context.startService(checkUpdatesBackgroundService);
            this.setBackgroundServiceInit(true);
        }
    }

    public static void setBackgroundServiceInit(Boolean backgroundServiceInit) {
        ValrerenContext.backgroundServiceInit = backgroundServiceInit;
    }

    /**
     * Runs CheckWallGardenTask once per process, from the first screen of the app's start.
     */
    public void checkWallGarden() {
        if (!ValrerenContext.wallGardenChecked) {
            // The flag is set before execute, so a second call made while the task runs does not
            // start another.
            ValrerenContext.wallGardenChecked = true;
            new CheckWallGardenTask().execute();
        }
    }

    public DatabaseManager getDatabaseManager() {
        // Every getter that needs repositories goes through here, so this manager is built with
        // the stored context on first need.
        if (ValrerenContext.databaseManager == null) {
            ValrerenContext.databaseManager = new DatabaseManager(this.context);
        }
        return ValrerenContext.databaseManager;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static ValrerenContext getInstance() {
        return ValrerenContext.valrerenContext;
    }

    public PhotoManager getPhotoManager() {
        if (ValrerenContext.photoManager == null) {
            ValrerenContext.photoManager = new PhotoManager(this.context);
        }
        return ValrerenContext.photoManager;
    }

    /**
     * Unlike the managers, the cache belongs to the instance rather than to a static field.
     */
    public LruCache<String, Bitmap> getImageCache() {
        return this.imageCache;
    }

    public TagManager getTagManager() {
        if (ValrerenContext.tagManager == null) {
            ValrerenContext.tagManager = new TagManager(this.context);
        }
        return ValrerenContext.tagManager;
    }

    public UserManager getUserManager() {
        if (ValrerenContext.userManager == null) {
            ValrerenContext.userManager = new UserManager(this.context);
        }
        return ValrerenContext.userManager;
    }

    public AppEventManager getAppEventManager() {
        if (ValrerenContext.appEventManager == null) {
            ValrerenContext.appEventManager = new AppEventManager(this.context);
        }
        return ValrerenContext.appEventManager;
    }

    public DocumentManager getDocumentManager() {
        if (ValrerenContext.documentManager == null) {
            ValrerenContext.documentManager = new DocumentManager(this.context);
        }
        return ValrerenContext.documentManager;
    }

    public AgendaItemManager getAgendaItemManager() {
        if (ValrerenContext.agendaItemManager == null) {
            ValrerenContext.agendaItemManager = new AgendaItemManager(this.context);
        }
        return ValrerenContext.agendaItemManager;
    }

    public NotificationManager getNotificationManager() {
        if (ValrerenContext.notificationManager == null) {
            ValrerenContext.notificationManager = new NotificationManager(this.context);
        }
        return ValrerenContext.notificationManager;
    }

    public FavouriteManager getFavouriteManager() {
        if (ValrerenContext.favouriteManager == null) {
            ValrerenContext.favouriteManager = new FavouriteManager(this.context);
        }
        return ValrerenContext.favouriteManager;
    }

    public SpeakerManager getSpeakerManager() {
        if (ValrerenContext.speakerManager == null) {
            ValrerenContext.speakerManager = new SpeakerManager(this.context);
        }
        return ValrerenContext.speakerManager;
    }

    public ExhibitorManager getExhibitorManager() {
        if (ValrerenContext.exhibitorManager == null) {
            ValrerenContext.exhibitorManager = new ExhibitorManager(this.context);
        }
        return ValrerenContext.exhibitorManager;
    }

    public SurveyManager getSurveyManager() {
        if (ValrerenContext.surveyManager == null) {
            ValrerenContext.surveyManager = new SurveyManager(this.context);
        }
        return ValrerenContext.surveyManager;
    }

    public CommentManager getCommentManager() {
        if (ValrerenContext.commentManager == null) {
            ValrerenContext.commentManager = new CommentManager(this.context);
        }
        return ValrerenContext.commentManager;
    }

    public MessageThreadManager getMessageThreadManager() {
        if (ValrerenContext.messageThreadManager == null) {
            // Built with the message thread and message repositories of the shared
            // DatabaseManager.
            ValrerenContext.messageThreadManager = new MessageThreadManager(this.context, this
                    .getDatabaseManager().getMessageThreadRepository(), this.getDatabaseManager().getMessageRepository());
        }
        return ValrerenContext.messageThreadManager;
    }

    public GcmManager getGcmManager() {
        if (ValrerenContext.gcmManager == null) {
            ValrerenContext.gcmManager = new GcmManager(this.context);
        }
        return ValrerenContext.gcmManager;

    }

    public SectionManager getSectionManager() {
        if (ValrerenContext.sectionManager == null) {
            // Built with the section repository of the shared DatabaseManager.
            ValrerenContext.sectionManager = new SectionManager(this.context, this.getDatabaseManager().getSectionRepository());
        }
        return sectionManager;
    }

    public AttendeeManager getAttendeeManager() {
        if (ValrerenContext.attendeeManager == null) {
            // Built with the attendee and attendee-event repositories of the shared
            // DatabaseManager.
            ValrerenContext.attendeeManager = new AttendeeManager(this.context, this.getDatabaseManager().getAttendeeRepository(), this.getDatabaseManager().getAttendeeEventRepository());
        }
        return ValrerenContext.attendeeManager;
    }

    public SponsorManager getSponsorManager()
    {
        if (ValrerenContext.sponsorManager == null) {
            ValrerenContext.sponsorManager = new SponsorManager(this.context);
        }
        return ValrerenContext.sponsorManager;
    }

    public ManagerTask getManagerTask() {
        if (ValrerenContext.managerTask == null) {
            ValrerenContext.managerTask = new ManagerTask();
        }
        return managerTask;
    }

    public AppEvent getCurrentAppEvent() {
        // Only single-event apps load the event lazily, from the first repository row. Multi-event
        // apps keep whatever setCurrentAppEvent last stored, which may be null. If the lookup
        // yields null, the field stays null and the next call queries again.
        if (!this.getApp().multievent && ValrerenContext.currentAppEvent == null) {
            // get for no multievent
            ValrerenContext.currentAppEvent = this.getDatabaseManager().getAppEventRepository().findOne();
        }
        return ValrerenContext.currentAppEvent;
    }

    public void setCurrentAppEvent(AppEvent appEvent){
        ValrerenContext.currentAppEvent = appEvent;
    }

    public ApiManager getApiManager() {
        if (ValrerenContext.apiManager == null) {
            ValrerenContext.apiManager = new ApiManager(this.context);
        }
        return apiManager;
    }

    public PrettyTime getPrettyTime() {
        if (ValrerenContext.prettyTime == null) {
            // Built at first use from the language of the default locale only; a later locale
            // change does not rebuild it.
            ValrerenContext.prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage()));
        }
        return ValrerenContext.prettyTime;
    }

    public App getApp() {
        if (ValrerenContext.app == null) {
            // Read from the database once; after that, changes reach the cache only through
            // updateApp.
            ValrerenContext.app = this.getDatabaseManager().getAppRepository().findOne();
        }
        return ValrerenContext.app;
    }

    public void updateApp(App app){
        AppRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        // The cache is replaced before the database update, so getApp returns the new object at
        // once.
        ValrerenContext.app = app;
        appRepository.update(ValrerenContext.app);
    }

    public HashMap<String, Object> getDeviceData() {
        // getDeviceId on TelephonyManager needs the phone-state permission on Android.
        TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        String uuid = tManager.getDeviceId();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // Density is 1.0 on an mdpi screen, giving 160 dpi; a density of 2.0 gives 320.
        int dpi = (int)(metrics.density * 160.0f);

        // height and width
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point size = new Point();
        // getSize reports the current size in pixels, so width and height swap when the screen
        // rotates.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        String language = this.getLanguage();

        // orientation
        String orientation = getOrientation();

        String version = Build.VERSION.RELEASE;

        HashMap<String,Object> device = new HashMap<String,Object>();
        // Only language, size, dpi, orientation, uuid and OS release vary. The device is always
        // reported as a handheld, never as a tablet, and name is sent as null.
        device.put("apiVersion","1.1.2");
        device.put("dpi",dpi);
        device.put("height", height);
        device.put("isHandheld",1);
        device.put("isTablet",0);
        device.put("language",language);
        device.put("name",null);
        device.put("orientation", orientation);
        device.put("os","ANDROID");
        device.put("type","handheld");
        device.put("uuid",uuid);
        device.put("version",version);
        device.put("width",width);

        return device;
    }

    private String getLanguage()
    {
        // Basque devices are reported as Spanish
        String language = Locale.getDefault().getLanguage();

        if (language.equals("eu")) {
            language = "es";
        }

        return language;
    }

    private String getOrientation() {

        // Rotation is measured from the display's natural orientation, so the same rotation can
        // mean portrait on one device and landscape on another.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        // Work out the natural orientation from rotation and current size
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        String orientation = "";
        // A tall screen at rotation 0 or 180, or a wide screen at 90 or 270, means the natural
        // orientation is portrait. For example, 1080x1920 at ROTATION_0 gives PORTRAIT, and
        // 1920x1080 at ROTATION_90 also lands in this branch and gives LANDSCAPE. A square screen
        // goes to the else branch.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            // luego nautral_orientation es portrait
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    orientation = "PORTRAIT";
                    break;
                case Surface.ROTATION_90:
                    orientation = "LANDSCAPE";
                    break;
                case Surface.ROTATION_180:
                    orientation = "PORTRAIT";
                    break;
                case Surface.ROTATION_270:
                    orientation = "LANDSCAPE";
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to portrait.");
                    orientation = "PORTRAIT";
                    break;
            }
        }
        else {
            // Natural-landscape case: 1920x1080 at ROTATION_0 gives LANDSCAPE, and 1080x1920 at
            // ROTATION_90 gives PORTRAIT.
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    orientation = "LANDSCAPE";
                    break;
                case Surface.ROTATION_90:
                    orientation = "PORTRAIT";
                    break;
                case Surface.ROTATION_180:
                    orientation = "LANDSCAPE";
                    break;
                case Surface.ROTATION_270:
                    orientation = "PORTRAIT";
                    break;
                default:
                    Tools.logMessage("Unknown screen orientation. Defaulting to landscape.");
                    orientation = "LANDSCAPE";
                    break;
            }
        }

        return orientation;
    }

    private WindowManager getWindowManager() {
        return (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isMultiEvent() {
        return this.getApp().multievent;
    }

    public void setAllLastEvents(ArrayList<AppEvent> appEvents) {
        // Events sharing an id keep only the last one in the list.
        lastAllEvents = new HashMap<String, AppEvent>();
        for (AppEvent appEvent : appEvents) {
            lastAllEvents.put(appEvent.id, appEvent);
        }
    }

    public HashMap<String, AppEvent> getAllLastEvents() {
        return lastAllEvents;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebugMode() {
        // Reads the CONFIG_DEBUG manifest meta-data entry through getConfigBoolean.
        return valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
    }

    protected ApplicationInfo getApplicationInfo() {
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is what makes metaData filled in. If the package lookup fails, the
            // error is logged and null is returned.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Tools.logErrorMessage(e.getMessage());
        }
        return ai;
    }

    /**
     * Each config getter reads manifest meta-data through a Bundle. A missing key gives null for
     * strings and false, 0 or 0L for the other getters.
     */
    public String getConfigString(String name)
    {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getString(name);
    }

    public Boolean getConfigBoolean(String name)
    {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getBoolean(name);
    }

    public Integer getConfigInt(String name)
    {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getInt(name);
    }

    public Long getConfigLong(String name)
    {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getLong(name);
    }

    public void checkForUpdate(){
        AppEvent appEvent = this.getCurrentAppEvent();
        // No sync check is queued without a current event, or for a private app while the user is
        // not logged in.
        if (appEvent == null){
            return;
        }
        if (this.valrerenContext.getApp().privateApp && !this.valrerenContext.getUserManager().getUser().getLogged()){
            return;
        }
        Date date = new Date();
        // Queues a check when the event was never checked or was last checked more than 300000 ms
        // ago. A check at time T blocks another until T + 300001 ms, because the comparison is
        // strict.
        if (!ValrerenContext.checkForUpdateEvents.containsKey(appEvent.id) || date.getTime() - ValrerenContext.checkForUpdateEvents.get(appEvent.id) > this.TIME_FOR_NEW_UPDATE) {
            // The task is built from a second call to getCurrentAppEvent, which returns the same
            // cached event that was read above.
            ValrerenContext.managerTask.addTask(new ApiSynCheckEventTask(null, this.getCurrentAppEvent()));
            ValrerenContext.managerTask.launch();
            // The timestamp is recorded after the task is queued and launched, keyed by the event
            // id read at the start.
            ValrerenContext.checkForUpdateEvents.put(appEvent.id, date.getTime());
        }
    }

    public void resetCheckForUpdates(){
        // A fresh map lets every event be checked again on its next checkForUpdate call.
        ValrerenContext.checkForUpdateEvents = new HashMap<>();
    }

    public void resetCheckForUpdates(String appeventId){
        // Removing one id lets only that event be checked again at once; an unknown id changes
        // nothing.
        if (ValrerenContext.checkForUpdateEvents.containsKey(appeventId)){
            ValrerenContext.checkForUpdateEvents.remove(appeventId);
        }
    }

    public static Boolean getIsUpdating() {
        return isUpdating;
    }

    public static void setIsUpdating(Boolean isUpdating) {
        ValrerenContext.isUpdating = isUpdating;
    }

    public boolean hasPrivateSections()
    {
        // Returns false without a current event, without running the count query; otherwise it
        // needs at least one private section for that event.
        return (this.getCurrentAppEvent() != null &&
                this.getDatabaseManager().getSectionRepository().countPrivateSections(this.getCurrentAppEvent().id) > 0);
    }

    public Long getLastCheckComments() {
        return this.valrerenContext.getAppPref().getLastCommentCheck();
    }

    public void setLastCheckComments(long time) {
        // getAppPref makes sure the static field is set before save is called on it below.
        this.getAppPref().setLastCheckComments(time);
        ValrerenContext.appPref.save();

    }

    public int getNbUnReadComments() {
        return ValrerenContext.appPref.getNbUnreadComments();
    }

    public void setNbUnreadComments(int nb) {
       // The field is read directly here, so getAppPref must already have built it.
       appPref.setNbUnreadComments(nb);
        ValrerenContext.appPref.save();

    }

    public List<NameValuePair> getBasicData(AppEvent appEvent){
        // The device map is turned into request pairs by ApiManager.getValuePairs under the name
        // "device".
        List<NameValuePair> data = this.valrerenContext.getApiManager().getValuePairs("device", this.valrerenContext.getDeviceData());
        // The preview code is added only for an event whose version is 0; a null event gets just
        // the device data.
        if (appEvent != null && appEvent.version == 0){
            data.add(new BasicNameValuePair("preview_code", appEvent.previewCode));
        }
        return data;
    }
}
