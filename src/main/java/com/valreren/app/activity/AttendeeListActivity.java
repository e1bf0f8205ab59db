/*
 * Attendee list screen built on ValrerenListActivity, supplying the list fragment, a tag menu and
 * the detail fragment, with no day menu. Row taps come to initIntent, which starts
 * AttendeeDetailActivity with the attendee's id. They also come to populateArguments, which puts
 * the same id into the detail arguments.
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
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Attendee;

import java.util.HashMap;

/**
 * Attendees section: AttendeeListFragment (its rows are Attendees) with the event's tags as menu.
 */
public class AttendeeListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Unlike the agenda and document lists, this menu holds every tag of the current event,
        // not only the tags of this section.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTagRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>()));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu; isDaysEnabled returns false to match.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new AttendeeListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);
        // Every row is cast to Attendee, so the adapter must hold only attendees.
        intent.putExtra("id", ((Attendee) parent.getAdapter().getItem(position)).id);
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        arguments.putString("id", ((Attendee) parent.getAdapter().getItem(position)).id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AttendeeDetailFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        // Tags stay on even when there is a single tag, unlike the agenda and document lists.
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}
