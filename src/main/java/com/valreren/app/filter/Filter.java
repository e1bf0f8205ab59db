/*
 * Base for the conditions that repositories add to a query. getValue reports the filter's
 * argument, and the two applyFilter forms add a clause to the given Where. The second form also
 * receives the QueryBuilder for filters that need it.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition a repository ANDs to its query. The where already holds one clause (the event id),
 * so a filter can call where.and(where, condition).
 */
public abstract class Filter {

    public abstract String getValue();

    public abstract void applyFilter(Where<?, ?> where) throws SQLException;

    public abstract void applyFilter(QueryBuilder<?, ?> queryBuilder, Where<?, ?> where) throws SQLException;
}
