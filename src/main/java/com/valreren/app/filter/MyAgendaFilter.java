/*
 * Restricts a query to the favourite agenda items of the current event. The ids are read from the
 * favourite manager each time the filter is applied.
 */
package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.repository.BaseRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Keeps only the agenda items marked as favourite ("my agenda").
 */
public class MyAgendaFilter extends Filter {

    @Override
    public String getValue() {
        // This filter has no argument to report.
        return null;
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // Needs a current app event; its favourite ids of type "agenda_item" become the IN
        // arguments.
        Object[] args = BaseRepository.toArgs(valrerenContext.getFavouriteManager().getFavouriteIds("agenda_item", valrerenContext.getCurrentAppEvent().id));
        Where w = where;
        // With no favourites an IN list would be empty, so an _id IS NULL clause is ANDed instead,
        // which excludes every row that has an id.
        if (args.length == 0) {
            w.and(w, w.isNull("_id"));
        } else {
            w.and(w, w.in("_id", args));
        }
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> queryBuilder, Where<?, ?> where) throws SQLException {
        applyFilter(where);
    }
}
