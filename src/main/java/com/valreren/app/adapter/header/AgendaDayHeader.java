/*
 * Holds the date it was built with and returns it through DatableComparator, so the header sorts
 * among dated agenda rows by that date.
 */
package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.util.Date;

/**
 * Row heading one day of the agenda; its date is the start of that day.
 */
public class AgendaDayHeader implements DatableComparator {
    private Date date;

    public AgendaDayHeader(Date date) {
        this.date = date;
    }

    @Override
    public Date getDateToCompare() {
        return date;
    }
}
