/*
 * Turns agenda items into one flat list sorted by start time. A day header comes before each new
 * day and an hour header before each new start time. It also checks favourite state through the
 * shared FavouriteManager.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

public class AgendaItemManager {

    protected Context context;

    public AgendaItemManager(Context context) {
        this.context = context;
    }

    /**
     * Items by start time, each day opened by a day header and each start time by an hour header.
     */
    public ArrayList<DatableComparator> groupInDays(ArrayList<AgendaItem> agendaItems) {
        // The sort runs on a copy, so the caller's list keeps its order. Every item needs a
        // non-null dateFrom for the sort and the calendar below.
        ArrayList<AgendaItem> sorted = new ArrayList<>(agendaItems);
        Collections.sort(sorted, new Comparator<AgendaItem>() {
            @Override
            public int compare(AgendaItem a, AgendaItem b) {
                return a.dateFrom.compareTo(b.dateFrom);
            }
        });
        ArrayList<DatableComparator> items = new ArrayList<>();
        Date day = null;
        Date hour = null;
        for (AgendaItem agendaItem : sorted) {
            // Truncating to midnight in the device zone gives the day key. For example, 09:30 and
            // 14:00 on the same day give the same key, so only one day header is added.
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(agendaItem.dateFrom);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (!calendar.getTime().equals(day)) {
                day = calendar.getTime();
                items.add(new AgendaDayHeader(day));
            }
            // Hour headers compare the exact start instant, so two items at 09:30 share a header
            // and 09:45 gets its own. A new day always means a new start, so a day header is
            // always followed by an hour header.
            if (!agendaItem.dateFrom.equals(hour)) {
                hour = agendaItem.dateFrom;
                items.add(new AgendaHourHeader(hour));
            }
            items.add(agendaItem);
        }
        return items;
    }

    public boolean isFavourite(AgendaItem agendaItem) {
        // Favourites are keyed by the type string "agenda_item" together with the item id.
        return ValrerenContext.getInstance().getFavouriteManager().isFavourite("agenda_item", agendaItem.id);
    }
}
