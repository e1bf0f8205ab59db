/*
 * Restricts a query to objects whose _id is among those the Tag2 repository gives for the chosen
 * tag ids. Both constructors turn null or empty input into a null list, which applyFilter treats
 * as no condition at all. getValue reports the first tag id, or null.
 */
package com.valreren.app.filter;

import com.valreren.app.repository.Tag2Repository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the objects linked, in the repository's Tag2 table, to the tag or to any of the tags.
 * No tag id leaves the query unfiltered.
 */
public class Tag2Filter extends Filter {

    protected Tag2Repository<?> repository;
    protected List<String> tagIds;

    public Tag2Filter(Tag2Repository<?> repository, String tagId) {
        this.repository = repository;
        // A null or empty id becomes a null list, not a list that holds it.
        this.tagIds = (tagId == null || tagId.length() == 0) ? null : Collections.singletonList(tagId);
    }

    public Tag2Filter(Tag2Repository<?> repository, ArrayList<String> tagIds) {
        this.repository = repository;
        // The caller's list is kept rather than copied, so later changes to it reach the query.
        this.tagIds = (tagIds == null || tagIds.isEmpty()) ? null : tagIds;
    }

    @Override
    public String getValue() {
        // With several tags only the first one is reported.
        return tagIds == null ? null : tagIds.get(0);
    }

    @Override
    public void applyFilter(Where<?, ?> where) throws SQLException {
        if (tagIds == null) {
            return;
        }
        Where w = where;
        // The ids come from the repository's query for the given tags, matched against this
        // table's _id.
        w.and(w, w.in("_id", repository.getObjectIdsQuery(tagIds)));
    }

    @Override
    public void applyFilter(QueryBuilder<?, ?> queryBuilder, Where<?, ?> where) throws SQLException {
        applyFilter(where);
    }
}
