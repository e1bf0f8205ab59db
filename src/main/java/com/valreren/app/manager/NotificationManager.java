/*
 * Tracks which notifications were read as a set of ids under one preferences key. isRead tests
 * membership and markAsRead adds an id.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.model.Notification;

import java.util.HashSet;
import java.util.Set;

/**
 * Read state of the notifications, kept as a set of ids in SharedPreferences.
 */
public class NotificationManager {

    private static final String PREFERENCES_NAME = "notifications";
    private static final String KEY_READ = "read";

    protected Context context;
    protected SharedPreferences preferences;

    public NotificationManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isRead(Notification notification) {
        // An absent key gives the empty default, so nothing counts as read on a fresh install.
        return preferences.getStringSet(KEY_READ, new HashSet<String>()).contains(notification.id);
    }

    public void markAsRead(Notification notification) {
        // A copy is edited because the set returned by getStringSet must not be modified, and
        // changes made to it in place may not be persisted.
        Set<String> read = new HashSet<String>(preferences.getStringSet(KEY_READ, new HashSet<String>()));
        // Adding an id already present leaves the set unchanged, though it is still committed.
        read.add(notification.id);
        preferences.edit().putStringSet(KEY_READ, read).commit();
    }
}
