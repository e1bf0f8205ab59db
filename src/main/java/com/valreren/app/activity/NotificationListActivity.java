/*
 * Fills the base list screen's hooks for notifications, with neither a tag menu nor a day menu.
 * Because the list mixes header rows with notifications, both tap paths act only on Notification
 * items. A tap starts NotificationDetailActivity or, in two panes, loads a
 * NotificationDetailFragment.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Notification;

/**
 * Notifications section: unread ones first, then the read ones, each group under a header.
 */
public class NotificationListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        // Never called for a menu, because isTagsEnabled is false.
        return null;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new NotificationListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Header rows are not Notification objects, so tapping them starts nothing.
        if (item instanceof Notification) {
            Intent intent = getDetailIntent(this, NotificationDetailActivity.class);
            intent.putExtra("id", ((Notification) item).id);
            startActivity(intent);
        }
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // For a header the arguments stay empty, and the base onItemClick then leaves the detail
        // pane unchanged.
        if (item instanceof Notification) {
            arguments.putString("id", ((Notification) item).id);
        }
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new NotificationDetailFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        return false;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}
