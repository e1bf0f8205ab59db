/*
 * Generic ORMLite repository that subclasses extend with their own queries. A subclass supplies
 * the DAO and, if it wants, an order column that getAllByFilter uses. Finders log SQLException and
 * swallow it, while create and createOrUpdate rethrow it unchecked. toArgs turns id collections
 * into bound parameters for the IN clauses of the tag repositories.
 */
package com.valreren.app.repository;

import com.valreren.app.filter.Filter;
import com.valreren.app.model.Map;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Queries shared by the repositories. Entities keep their id in "_id" and their event in
 * "appEventId". Finders return null (lists: empty) when the query fails or nothing matches; writes
 * wrap SQLException in a RuntimeException.
 */
public class BaseRepository<T> {

    public static final String KEY_ID = "_id";
    public static final String KEY_EVENT_ID = "appEventId";

    protected Dao<T, ?> dao;
    /**
     * Null means getAllByFilter adds no ORDER BY.
     */
    protected String orderColumn;
    protected boolean ascending;

    public BaseRepository(Dao<T, ?> dao) {
        this(dao, null, true);
    }

    public BaseRepository(Dao<T, ?> dao, String orderColumn, boolean ascending) {
        this.dao = dao;
        this.orderColumn = orderColumn;
        this.ascending = ascending;
    }

    public Dao<T, ?> getDao() throws SQLException {
        return dao;
    }

    public T findOneById(String id) {
        // A null id returns null without running a query.
        if (id == null) {
            return null;
        }
        try {
            return dao.queryBuilder().where().eq(KEY_ID, new SelectArg(id)).queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public T findOne() {
        try {
            // Returns the first row the database yields, with no ordering, or null when the table
            // is empty.
            return dao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        }
    }

    public void create(T item) {
        try {
            dao.create(item);
        } catch (SQLException e) {
            // Rethrown unchecked, so callers need no throws clause, but a failed write still
            // reaches them.
            throw new RuntimeException(e);
        }
    }

    public void createOrUpdate(T item) {
        try {
            dao.createOrUpdate(item);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event's rows narrowed by every filter.
     */
    public ArrayList<T> getAllByFilter(String eventId, HashMap<String, Filter> filters) {
        try {
            QueryBuilder<T, ?> queryBuilder = dao.queryBuilder();
            Where<T, ?> where = queryBuilder.where().eq(KEY_EVENT_ID, new SelectArg(eventId));
            for (Filter filter : filters.values()) {
                // Each filter adds to the same Where after the event condition; each Filter
                // decides how its conditions are joined.
                filter.applyFilter(where);
            }
            if (orderColumn != null) {
                queryBuilder.orderBy(orderColumn, ascending);
            }
            return new ArrayList<T>(queryBuilder.query());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<T>();
        }
    }

    /**
     * The values as query parameters, for an IN clause.
     */
    public static Object[] toArgs(Collection<String> values) {
        ArrayList<SelectArg> args = new ArrayList<SelectArg>();
        for (String value : values) {
            args.add(new SelectArg(value));
        }
        // For example ["a","b"] gives two SelectArg objects, so the values are bound rather than
        // written into the SQL; an empty collection gives an empty array.
        return args.toArray();
    }

    /**
     * The event's rows whose "maps" JSON names that map.
     */
    public ArrayList<T> findByMap(Map map, String eventId) {
        try {
            return new ArrayList<T>(dao.queryBuilder().where().eq(KEY_EVENT_ID, new SelectArg(eventId))
                    .and().like("maps", new SelectArg("%\"" + map.id + "\"%")).query());
        } catch (SQLException e) {
            Tools.logErrorMessage(e.getMessage());
            return new ArrayList<T>();
        }
    }
}
