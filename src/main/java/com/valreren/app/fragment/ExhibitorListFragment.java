/*
 * Exhibitor list with a search box. Typed text becomes a SearchFilter, and updateList reloads the
 * current event's exhibitors from the repository with the filter map, then pushes them into an
 * ExhibitorListAdapter. Tag selection adds no filter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.ExhibitorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

/**
 * The current event's exhibitors, narrowed by the search box.
 */
public class ExhibitorListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        return new SearchFilter(text);
    }

    /**
     * Left empty, so an active tag never narrows this list.
     */
    @Override
    public void initTagFilter(String tagSelected) {
    }

    @Override
    public void updateList() {
        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager().getExhibitorRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The adapter gets the category id from the arguments; the key is the base fragment's
        // category argument.
        return new ExhibitorListAdapter(getActivity(), getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID"));
    }
}
