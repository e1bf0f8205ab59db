/*
 * Provides the app user from a cached field that is loaded lazily from JSON in preferences, and
 * saves it back as JSON. canSendMessage combines that user with the App config from
 * ValrerenContext to decide whether an attendee can be messaged.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.google.gson.Gson;

/**
 * The app user, stored as JSON in SharedPreferences. A new User is returned until one is saved.
 */
public class UserManager {

    private static final String PREFERENCES_NAME = "user";
    private static final String KEY_USER = "user";

    protected Context context;
    protected SharedPreferences preferences;
    protected User user;

    public UserManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public User getUser() {
        if (user == null) {
            // Deserialised only on the first call. Later calls return the same object, so changes
            // to it are seen everywhere at once but only stored by saveUser.
            user = new Gson().fromJson(preferences.getString(KEY_USER, null), User.class);
            if (user == null) {
                // This fallback User is not saved, so each new UserManager makes its own until
                // saveUser runs.
                user = new User();
            }
        }
        return user;
    }

    public void saveUser(User user) {
        // The cache is replaced before the commit, so getUser returns the new user at once.
        this.user = user;
        preferences.edit().putString(KEY_USER, new Gson().toJson(user)).commit();
    }

    /**
     * Messages need the app to allow them and a logged user, who can't write to himself.
     */
    public boolean canSendMessage(Attendee attendee) {
        App app = ValrerenContext.getInstance().getApp();
        User user = getUser();
        // A null allowMessages counts as not allowed, and a null attendee is refused before any id
        // is read.
        if (attendee == null || app.allowMessages == null || !app.allowMessages || !user.getLogged()) {
            return false;
        }
        // A logged user with no attendee can message anyone; otherwise matching ids block writing
        // to oneself.
        return user.getAttendee() == null || !attendee.getId().equals(user.getAttendee().getId());
    }
}
