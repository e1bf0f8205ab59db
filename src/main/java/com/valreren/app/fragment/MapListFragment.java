/*
 * Lists the current event's maps by name. Selecting a tag stores a Tag2Filter over the map tag
 * links under the tag key, and getItems passes the filter map to the map repository.
 */
package com.valreren.app.fragment;

import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.Map;

import java.util.List;

public class MapListFragment extends NamedListFragment {

    @Override
    public void initTagFilter(String tagSelected) {
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2MapRepository(), tagSelected));
    }

    @Override
    protected List<?> getItems() {
        return valrerenContext.getDatabaseManager().getMapRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);
    }

    @Override
    protected String getName(Object item) {
        return ((Map) item).name;
    }
}
