/*
 * Returns its constructor date through DatableComparator, so the header sorts in among the agenda
 * items that share that time.
 */
package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.util.Date;

/**
 * Row heading the agenda items that start at this time.
 */
public class AgendaHourHeader implements DatableComparator {
    private Date date;

    public AgendaHourHeader(Date date) {
        this.date = date;
    }

    @Override
    public Date getDateToCompare() {
        return date;
    }
}
