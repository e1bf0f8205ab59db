/*
 * Single app configuration row persisted with ORMLite. Flags are Boolean, so an absent value stays
 * null, which is distinct from false. equals and hashCode cover every configuration field but id,
 * so two App objects read at different times can be compared to tell whether the configuration
 * changed.
 */
package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

/**
 * The single configuration row of the app, filled by AppParser. The id is fixed so that a newly
 * parsed App updates the stored row.
 */
@DatabaseTable
public class App {
    /**
     * Left out of equals and hashCode; since every instance has the same value, leaving it out
     * changes no comparison.
     */
    @DatabaseField(columnName = "_id", id = true)
    public String id = "1";
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    @DatabaseField
    public String icon;
    @DatabaseField
    public String splash;
    @DatabaseField
    public Boolean allowUserRegistration;
    @DatabaseField
    public Boolean allowMessages;
    @DatabaseField
    public Boolean documentsDownloadable;
    @DatabaseField
    public Boolean privateApp;
    @DatabaseField
    public Boolean multievent;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public Boolean hasLinkedinIntegration;
    @DatabaseField
    public Boolean hasTermOfUse;
    @DatabaseField
    public String termOfUse;
    @DatabaseField
    public Boolean registrationNeedsEmailValidation;
    @DatabaseField
    public Boolean usersAttendToEventWhenRegistering;
    @DatabaseField
    public Boolean showLabelsInCarousel;
    /**
     * Kept as raw JSON and compared as text, so the same fields in another key order count as a
     * change.
     */
    @DatabaseField
    //json
    public String attendee_form_fields;
    @DatabaseField
    public Boolean hasAppPassword;

    /**
     * Value equality over the configuration fields, so an unchanged config compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass never equals an App.
        if (o == null || getClass() != o.getClass()) return false;
        App app = (App) o;
        // Objects.equals treats two nulls as equal, so a flag missing on both sides matches, but
        // null and false differ.
        return Objects.equals(title, app.title) && Objects.equals(description, app.description)
                && Objects.equals(icon, app.icon) && Objects.equals(splash, app.splash)
                && Objects.equals(allowUserRegistration, app.allowUserRegistration)
                && Objects.equals(allowMessages, app.allowMessages)
                && Objects.equals(documentsDownloadable, app.documentsDownloadable)
                && Objects.equals(privateApp, app.privateApp) && Objects.equals(multievent, app.multievent)
                && Objects.equals(timezone, app.timezone)
                && Objects.equals(hasLinkedinIntegration, app.hasLinkedinIntegration)
                && Objects.equals(hasTermOfUse, app.hasTermOfUse) && Objects.equals(termOfUse, app.termOfUse)
                && Objects.equals(registrationNeedsEmailValidation, app.registrationNeedsEmailValidation)
                && Objects.equals(usersAttendToEventWhenRegistering, app.usersAttendToEventWhenRegistering)
                && Objects.equals(showLabelsInCarousel, app.showLabelsInCarousel)
                && Objects.equals(attendee_form_fields, app.attendee_form_fields)
                && Objects.equals(hasAppPassword, app.hasAppPassword);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects get equal hashes; a new
        // field must be added to both.
        return Objects.hash(title, description, icon, splash, allowUserRegistration, allowMessages,
                documentsDownloadable, privateApp, multievent, timezone, hasLinkedinIntegration, hasTermOfUse,
                termOfUse, registrationNeedsEmailValidation, usersAttendToEventWhenRegistering,
                showLabelsInCarousel, attendee_form_fields, hasAppPassword);
    }
}
