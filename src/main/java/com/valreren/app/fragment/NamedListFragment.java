/*
 * Base for lists whose rows show only a name. Subclasses supply the objects through getItems and
 * the text through getName. updateList hands the objects to a NameAdapter that orders them with
 * executeCompare and fills only the title of each row. There is no search box.
 */
package com.valreren.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;

import java.util.List;

/**
 * List of the current event's objects of one kind, one row with the object's name each, filtered
 * by the active tag.
 */
public abstract class NamedListFragment extends ValrerenListFragment {

    /**
     * Called on every updateList; its result goes straight into the adapter.
     */
    protected abstract List<?> getItems();

    /**
     * Used both for the row title and for ordering, so it must give a non-null name for every
     * object that getItems returns.
     */
    protected abstract String getName(Object item);

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected Filter getQueryFilter(String text) {
        return new SearchFilter(text);
    }

    @Override
    public void updateList() {
        ((BaseListAdapter) baseListAdapter).setItems(getItems());
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        return new NameAdapter(getActivity());
    }

    private class NameAdapter extends BaseListAdapter {

        NameAdapter(Context context) {
            super(context);
        }

        @Override
        protected int executeCompare(Object a, Object b) {
            // Orders names ignoring case, so "apple" comes before "Banana". The comparator reads
            // both strings, so neither may be null.
            return String.CASE_INSENSITIVE_ORDER.compare(getName(a), getName(b));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, parent, false);
                // The shared row layout also has a subtitle and an image. They are hidden once,
                // when the row is inflated, and recycled rows keep them hidden.
                view.findViewById(R.id.subtitle).setVisibility(View.GONE);
                view.findViewById(R.id.image).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.title)).setText(getName(getItem(position)));
            return view;
        }
    }
}
