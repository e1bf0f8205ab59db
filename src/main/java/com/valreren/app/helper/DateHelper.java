/*
 * Formats dates as text in either the device's time zone or the zone of the app record held by
 * ValrerenContext, through java.text or Android's DateFormat.
 */
package com.valreren.app.helper;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    /**
     * With eventTimeZone the date is shown in the app's time zone (App.timezone, when set),
     * otherwise in the device's. A null date gives "".
     */
    public static String formatDate(Date date, String pattern, boolean eventTimeZone) {
        if (date == null) return "";
        // "kk" is the hour 00-23, as Android's DateFormat reads it (SimpleDateFormat's k runs 1-24).
        SimpleDateFormat format = new SimpleDateFormat(pattern.replace('k', 'H'), Locale.getDefault());
        // The zone is set on the formatter, so the same instant can print a different day or hour
        // in the two modes.
        format.setTimeZone(getTimeZone(eventTimeZone));
        return format.format(date);
    }

    /**
     * Same as formatDate, through Android's DateFormat, which knows stand-alone fields such as
     * "LLL".
     */
    public static String formatDate2(Date date, String pattern, boolean eventTimeZone) {
        if (date == null) return "";
        // The calendar carries the chosen zone, and Android's DateFormat reads the fields from it.
        Calendar calendar = Calendar.getInstance(getTimeZone(eventTimeZone));
        calendar.setTime(date);
        return android.text.format.DateFormat.format(pattern, calendar).toString();
    }

    private static TimeZone getTimeZone(boolean eventTimeZone) {
        if (eventTimeZone) {
            App app = ValrerenContext.getInstance().getApp();
            // A null or empty zone string falls back to the device zone, and an unknown ID makes
            // TimeZone.getTimeZone return GMT.
            if (app != null && app.timezone != null && app.timezone.length() > 0) {
                return TimeZone.getTimeZone(app.timezone);
            }
        }
        return TimeZone.getDefault();
    }
}
