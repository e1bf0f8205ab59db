/*
 * Holds the signed-in user's state in memory: the login flag, the credentials, the matching
 * Attendee and a first-launch flag, all behind getters and setters. It is Serializable, so every
 * one of these fields is written out when a User is serialized. isApplicationFistOpen starts true,
 * so a freshly built User counts as a first open until it is set otherwise.
 */
package com.valreren.app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user of the app, kept by UserManager (not a table).
 */
public class User implements Serializable {
    private boolean logged;
    private String username;
    private String password;
    private String globalPassword;
    private boolean isApplicationFistOpen = true;
    private Attendee attendee;
    /**
     * Ids of the events already opened by this user; a new login starts them anew.
     */
    private ArrayList<String> openedEvents = new ArrayList<String>();

    public boolean getLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public void setGlobalPassword(String globalPassword) {
        this.globalPassword = globalPassword;
    }

    public boolean getIsApplicationFistOpen() {
        return isApplicationFistOpen;
    }

    public void setIsApplicationFistOpen(boolean isApplicationFistOpen) {
        this.isApplicationFistOpen = isApplicationFistOpen;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }

    /**
     * Empties openedEvents only; the logged flag, the credentials and the first-open flag are left
     * as they are.
     */
    public void clearFirstOpenEvent() {
        openedEvents.clear();
    }
}
