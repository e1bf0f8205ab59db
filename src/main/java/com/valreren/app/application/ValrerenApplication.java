/*
 * Sets up the shared ValrerenContext when the process starts, and fills the local database the
 * first time the app is installed. installApp works in one of two ways. It can parse bundled raw
 * resources into the App and, for a single-event app, into its event, storing both through the
 * repositories. Or it copies a prebuilt database file, then copies the bundled images for that
 * event through PhotoManager. Raw resources are picked by language, falling back to the configured
 * default language. Static fields track whether an activity is in the foreground and when one last
 * resumed.
 */
package com.valreren.app.application;

import android.app.Application;

import com.valreren.app.R;
import com.valreren.app.api.ApiTask;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.AppConfigLocalParser;
import com.valreren.app.parser.AppParser;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.TypefaceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {

    /**
     * Static and shared by all activities: true from activityResumed until the next
     * activityPaused.
     */
    private static boolean activityVisible = false;
    /**
     * Milliseconds since the epoch. It starts at class-load time and is refreshed only by
     * activityResumed, so after a pause it still holds the moment the last activity resumed.
     */
    private static Long lastActivityVisibleTimeStamp = new Date().getTime();

    /**
     * Static, so a single bus instance is shared across the whole process.
     */
    public static MainThreadBus bus = new MainThreadBus();

    protected ValrerenContext valrerenContext = null;

    @Override
    public void onCreate() {
        Tools.logMessage("INIT APPLICATION");
        super.onCreate();
        // Creates the shared ValrerenContext with the Application before anything else uses it.
        valrerenContext = ValrerenContext.getInstance(this);
        TypefaceManager.initialize(this, R.xml.fonts);
        // This runs after the context exists, because getApiManager builds its ApiManager from the
        // context stored there. Every process start calls deleteToken.
        valrerenContext.getApiManager().deleteToken();
    }

    public void installApp(ApiTask apiTask) {

        AppConfigLocalParser appConfigLocalParser = new AppConfigLocalParser();
        appConfigLocalParser.parser();

        // copy db
        if (this.valrerenContext.getConfigBoolean("com.valreren.app.INSTALL_DB")) {
            // defaultLaguage comes from getAppPref. Both raw resources below are looked up in this
            // language, and openRawResourceByLanguage falls back to the same value again.
            String language = this.valrerenContext.getAppPref().config.global.defaultLaguage;
            String database = this.valrerenContext.getConfigString("com.valreren.app.DATABASE_NAME");
            // The event id is used only to build the second resource name: database "mydb" and
            // event "12" in language "en" give raw/mydb_12_en.
            String event = this.valrerenContext.getConfigString("com.valreren.app.DATABASE_EVENT_ID");

            /*
             * ------------------------------------------------------------------ *
             * STEP 1 - Create local database and local event (if needed)
             * ------------------------------------------------------------------
             */

            /* START 1.1 - Install local database */
            AppParser appParser = new AppParser(Tools.convertStreamToString(this.openRawResourceByLanguage(database, language)));
            appParser.parser();

            AppRepository appRepository = this.valrerenContext.getDatabaseManager().getAppRepository();
            // The parsed App is stored first; the multievent flag below is read from that same
            // parsed object.
            appRepository.create(appParser.app);
            /* FIN 1.1 - Install local database */

            if (!appParser.app.multievent) { // If local event needed
                /* START 1.2.1 - Get file and parse */
                SyncParser syncParser = new SyncParser(Tools.convertStreamToString(this.openRawResourceByLanguage(database + "_" + event, language)));
                /* END 1.2.1 - Get file and parse */

                /* START 1.2.2 - Install local AppEvent */
                this.valrerenContext.getAppEventManager().installAppEvent(syncParser, true, apiTask);

                // installAppEvent receives the parser and the task first, and only afterwards is
                // the parsed event saved through the repository.
                AppEventRepository appEventRepository = this.valrerenContext.getDatabaseManager().getAppEventRepository();
                appEventRepository.create(syncParser.content.data.event);
                /* END 1.2.2 - Install local AppEvent */
            } // If local event needed

        } else { // copy empty db
            // Without INSTALL_DB, nothing is parsed; a prebuilt database is copied from raw
            // resources instead.
            this.copyDataBase();
        } //  copy db

    }

    public void copyDataBase() {

        // This uses the device language, unlike installApp, which uses the configured default. The
        // lookup still falls back to that default.
        String language = Locale.getDefault().getLanguage();
        InputStream myInput = this.openRawResourceByLanguage("valreren_db", language);

        String outFileName = this.getDatabasePath("valreren.db").getPath();
        // The parent directory is created if it is absent, so that FileOutputStream can open the
        // file inside it.
        File databases = this.getDatabasePath("valreren.db").getParentFile();

        if (!databases.exists()) {
            databases.mkdir();
        }

        OutputStream myOutput;
        try {
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks and stops once read returns 0 or -1.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // only if is not multievent
        App app = this.valrerenContext.getDatabaseManager().getAppRepository().findOne();
        if (!app.multievent) {
            try {
                AppEvent appEvent = this.valrerenContext.getDatabaseManager().getAppEventRepository().findOne();
                installImages(appEvent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void installImages(AppEvent event) throws IOException {


        // Get photos
        String files[] = getApplicationContext().getAssets().list(this.getImagesSubfolder(event));
        for (String filename : files) {
            InputStream in = getApplicationContext().getAssets().open(this.getImagesSubfolder(event)  + "/" + filename);
            valrerenContext.getPhotoManager().copy(in, filename, event);
        }

    }

    private String getImagesSubfolder(AppEvent event){
        String subfolder = "install/files/";
        // A null event maps to install/files/global/images.
        if (event == null) {
            subfolder += "global";
        } else {
            subfolder += event.id;
        }

        subfolder += "/images";

        return subfolder;
    }

    /**
     * Looks up raw/<filename>_<language>, so "valreren_db" and "fr" give raw/valreren_db_fr. A
     * missing resource has id 0, so the name is retried with the configured default language. If
     * that is missing too, openRawResource throws Resources.NotFoundException.
     */
    private InputStream openRawResourceByLanguage(String filename, String language) {
        int resourceId = this.getResources().getIdentifier("raw/" + filename + "_" + language, "raw", this.getPackageName());

        if (resourceId == 0) {
            language = this.valrerenContext.getAppPref().config.global.defaultLaguage;
            resourceId = this.getResources().getIdentifier("raw/" + filename + "_" + language, "raw", this.getPackageName());
        }

        return this.getResources().openRawResource(resourceId);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        // Only resume updates the timestamp; activityPaused leaves it unchanged.
        lastActivityVisibleTimeStamp = new Date().getTime();
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * If no activity has ever resumed, this returns the class-load time.
     */
    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }



}
