/*
 * Reloads the current event's notifications from the repository with the filter map, then pushes
 * them into a NotificationListAdapter. There is no search box and tag selection adds no filter, so
 * the map passed to the repository holds no search or tag entry from this class.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.NotificationListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

/**
 * The current event's notifications. updateList runs on every start, so a notification read in
 * its detail screen moves to the read group on return.
 */
public class NotificationListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        return new SearchFilter(text);
    }

    @Override
    public void initTagFilter(String tagSelected) {
    }

    @Override
    public void updateList() {
        ((BaseListAdapter) baseListAdapter).setItems(valrerenContext.getDatabaseManager().getNotificationRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters));
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new NotificationListAdapter(getActivity());
    }
}
