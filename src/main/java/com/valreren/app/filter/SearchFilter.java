/*
 * Normalises the search text with Tools.createSearchField and adds a LIKE on "_search" that
 * matches it anywhere in the column. An empty or blank text adds nothing.
 */
package com.valreren.app.filter;

import com.valreren.app.utils.Tools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Free text search on the "_search" column, normalised as the column is.
 */
public class SearchFilter extends Filter {

    protected String text;

    public SearchFilter(String text) {
        this.text = text;
    }

    @Override
    public String getValue() {
        return text;
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        String search = text == null ? null : Tools.createSearchField(text);
        // The blank check is done after normalisation, so text that normalises to spaces only is
        // ignored.
        if (search == null || search.trim().length() == 0) {
            return;
        }
        Where w = where;
        // If the normalised text is "expo", the pattern is "%expo%"; SelectArg binds it as a
        // parameter, so quotes in the text stay out of the SQL.
        w.and(w, w.like("_search", new SelectArg("%" + search.trim() + "%")));
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> queryBuilder, Where<?, ?> where) throws SQLException {
        applyFilter(where);
    }
}
