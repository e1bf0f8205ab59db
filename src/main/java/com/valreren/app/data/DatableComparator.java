/*
 * Implementers return the Date used when sorting them.
 */
package com.valreren.app.data;

import java.util.Date;

/**
 * Rows of the agenda list, ordered by this date.
 */
public interface DatableComparator {
    Date getDateToCompare();
}
