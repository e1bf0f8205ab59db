package com.valreren.app.filter;

import com.valreren.app.application.ValrerenContext;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Keeps only the agenda items marked as favourite ("my agenda").
 */
public class MyAgendaFilter extends Filter {

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        ArrayList<String> ids = valrerenContext.getFavouriteManager().getFavouriteIds("agenda_item", valrerenContext.getCurrentAppEvent().id);
        ArrayList<SelectArg> args = new ArrayList<>();
        for (String id : ids) {
            args.add(new SelectArg(id));
        }
        Where w = where;
        if (args.isEmpty()) {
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
