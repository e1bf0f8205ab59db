/*
 * Favourites list built on ValrerenListActivity, with no tag or day menu and no detail fragment. A
 * tapped row reaches initIntent, which picks the detail activity from the row's type and passes
 * the row's id under "id".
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
import com.valreren.app.fragment.FavouriteListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Sponsor;

/**
 * Favourites section: the current event's favourites under a header per kind. Agenda items,
 * attendees and sponsors open their detail screen; speakers and exhibitors have none.
 */
public class FavouritesActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        return null;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new FavouriteListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        Intent intent = null;
        // AgendaItem, Attendee and Sponsor rows map to their detail activities. Any other row,
        // such as a header, leaves intent null and nothing starts.
        if (item instanceof AgendaItem) {
            intent = getDetailIntent(this, AgendaItemDetailActivity.class).putExtra("id", ((AgendaItem) item).id);
        } else if (item instanceof Attendee) {
            intent = getDetailIntent(this, AttendeeDetailActivity.class).putExtra("id", ((Attendee) item).id);
        } else if (item instanceof Sponsor) {
            intent = getDetailIntent(this, SponsorDetailActivity.class).putExtra("id", ((Sponsor) item).id);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Leaves the arguments bundle untouched.
     */
    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return null;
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
