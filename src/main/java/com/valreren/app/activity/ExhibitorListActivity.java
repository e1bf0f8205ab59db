/*
 * Exhibitor list built on ValrerenListActivity that supplies only the list fragment. The tag and
 * day menus are off with null adapters, no detail fragment is given, and the tap handlers do
 * nothing.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.fragment.ExhibitorListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Exhibitors section. Exhibitors have no detail screen, so a row tap opens nothing; the star and a
 * long press (multi-select) handle favourites.
 */
public class ExhibitorListActivity extends ValrerenListActivity {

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
        return new ExhibitorListFragment();
    }

    /**
     * A tapped row starts no screen.
     */
    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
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
