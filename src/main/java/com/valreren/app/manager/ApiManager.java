/*
 * Creates OAuth2Client instances from the user held by UserManager. It keeps the token, and the
 * set of event ids last synced while logged in, in the private "api" SharedPreferences file. The
 * token is stored as Token.serialize() text and rebuilt with Token.create. getValuePairs flattens
 * a map into bracket-named form fields.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the API clients and keeps the current OAuth token in SharedPreferences.
 */
public class ApiManager {

    private static final String PREFERENCES_NAME = "api";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SYNC_LOGGED = "sync_logged";

    protected Context context;
    protected SharedPreferences preferences;

    public ApiManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Client for the stored user (or the app, before login).
     */
    public OAuth2Client getClient() {
        User user = ValrerenContext.getInstance().getUserManager().getUser();
        // UserManager must return a user here, since its fields are read directly.
        return getClient(user.getUsername(), user.getPassword(), user.getGlobalPassword());
    }

    public OAuth2Client getClient(String username, String password, String globalPassword) {
        return new OAuth2Client(username, password, globalPassword);
    }

    public Token getToken() {
        String token = preferences.getString(KEY_TOKEN, null);
        // With no stored token this returns null instead of a Token.
        return token == null ? null : Token.create(token);
    }

    public void saveToken(Token token) {
        if (token == null) {
            // Saving null and calling deleteToken leave the same state.
            deleteToken();
        } else {
            // commit writes synchronously and returns only after the preferences are stored.
            preferences.edit().putString(KEY_TOKEN, token.serialize()).commit();
        }
    }

    public void deleteToken() {
        preferences.edit().remove(KEY_TOKEN).commit();
    }

    public boolean isUserLogged() {
        return ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    /**
     * Whether the current event's last sync ran with the user logged in.
     */
    public boolean isAppEventSyncLogged() {
        AppEvent appEvent = ValrerenContext.getInstance().getCurrentAppEvent();
        // The empty default means an event that was never marked reads as false.
        return appEvent != null && preferences.getStringSet(KEY_SYNC_LOGGED, new HashSet<String>()).contains(appEvent.id);
    }

    public void setAppEventSyncLogged(String appEventId, boolean logged) {
        // The set from getStringSet must not be modified in place, so a copy is edited and written
        // back whole.
        Set<String> events = new HashSet<String>(preferences.getStringSet(KEY_SYNC_LOGGED, new HashSet<String>()));
        if (logged) {
            events.add(appEventId);
        } else {
            events.remove(appEventId);
        }
        preferences.edit().putStringSet(KEY_SYNC_LOGGED, events).commit();
    }

    /**
     * Form pairs named prefix[key], e.g. device[uuid]. The list can be added to.
     */
    public List<NameValuePair> getValuePairs(String prefix, HashMap<String, Object> data) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            // Null values stay null instead of becoming the text "null". Prefix device with {uuid:
            // 42} gives device[uuid]=42, and pair order follows HashMap iteration.
            pairs.add(new BasicNameValuePair(prefix + "[" + entry.getKey() + "]", value == null ? null : String.valueOf(value)));
        }
        return pairs;
    }
}
