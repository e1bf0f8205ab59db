/*
 * Loads everything once in the constructor from a private preferences file, filling in an empty
 * Config and Global when nothing or only part was stored. save() writes everything back together.
 * Callers change the public config or use the setters and then call save; until then the values
 * live only in this object. The last comment check stays absent until it is first set.
 */
package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Application state kept in SharedPreferences: the install config (as JSON) and the comment
 * counters. Changes are written by save().
 */
public class AppPreferences {

    private static final String PREFERENCES_NAME = "app_preferences";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_LAST_COMMENT_CHECK = "last_comment_check";
    private static final String KEY_NB_UNREAD_COMMENTS = "nb_unread_comments";

    protected SharedPreferences preferences;

    public Config config;

    protected Long lastCommentCheck;

    protected int nbUnreadComments;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // getString returns null on a first launch, and Gson gives null for null JSON, hence the
        // check below.
        config = new Gson().fromJson(preferences.getString(KEY_CONFIG, null), Config.class);
        if (config == null) {
            config = new Config();
        }
        // Guards against stored JSON whose global object is null, so callers can read
        // config.global without a check.
        if (config.global == null) {
            config.global = new Global();
        }
        // Read only when the key exists, so a missing key stays null instead of becoming 0.
        if (preferences.contains(KEY_LAST_COMMENT_CHECK)) {
            lastCommentCheck = preferences.getLong(KEY_LAST_COMMENT_CHECK, 0);
        }
        nbUnreadComments = preferences.getInt(KEY_NB_UNREAD_COMMENTS, 0);
    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_CONFIG, new Gson().toJson(config));
        // A null check time is not written, so the key stays absent and the constructor keeps it
        // null.
        if (lastCommentCheck != null) {
            editor.putLong(KEY_LAST_COMMENT_CHECK, lastCommentCheck);
        }
        editor.putInt(KEY_NB_UNREAD_COMMENTS, nbUnreadComments);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    public Long getLastCommentCheck() {
        return lastCommentCheck;
    }

    /**
     * Changes memory only; save() must follow for the value to persist.
     */
    public void setLastCheckComments(long lastCommentCheck) {
        this.lastCommentCheck = lastCommentCheck;
    }

    public int getNbUnreadComments() {
        return nbUnreadComments;
    }

    public void setNbUnreadComments(int nbUnreadComments) {
        this.nbUnreadComments = nbUnreadComments;
    }

    public static class Config {
        /**
         * Serialized into the config JSON; false until it is set and saved.
         */
        public boolean installed = false;
        public Integer databaseVersion;
        public Global global = new Global();
    }

    public static class Global {
        public String defaultLaguage;
    }
}
