/*
 * Subclasses supply getView and may override executeCompare. items is replaced by a new sorted
 * copy on every change and is never edited in place. valrerenContext is the app singleton, shared
 * with subclasses for their lookups.
 */
package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of items kept ordered by executeCompare. The sort is stable, and the
 * default executeCompare says every pair is equal, so by default the order given is kept.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected List<?> items = new ArrayList<Object>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<?> items) {
        // Copies into a new list, so the caller's list is never reordered. A null argument gives
        // an empty list.
        ArrayList<Object> sorted = new ArrayList<Object>();
        if (items != null) {
            sorted.addAll(items);
        }
        // Collections.sort is stable, so items that compare equal keep their input order.
        Collections.sort(sorted, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return executeCompare(a, b);
            }
        });
        this.items = sorted;
    }

    /**
     * Adds the items and orders the whole list again.
     */
    public void addItems(List<?> newItems) {
        ArrayList<Object> all = new ArrayList<Object>(items);
        // newItems must not be null, or addAll throws. Each addition sorts the whole list again.
        all.addAll(newItems);
        setItems(all);
    }

    public void addItem(Object item) {
        addItems(Collections.singletonList(item));
    }

    /**
     * Override to order items: a negative result puts itemA first, a positive one puts itemB
     * first.
     */
    protected int executeCompare(Object itemA, Object itemB) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever a re-sort moves it.
        return position;
    }
}
