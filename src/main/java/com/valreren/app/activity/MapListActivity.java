/*
 * Fills the base list screen's hooks for maps: the list fragment, a tag menu built from the
 * current event's tags for this section, and no day menu. A tapped row either starts
 * MapDetailActivity with the map id or, in two panes, hands the same id to a MapDetailFragment.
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
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.MapListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Map;

/**
 * List of the "maps" section, also opened on a tag tapped in a map detail.
 */
public class MapListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Tags come only from this section and the current event, so the menu never lists another
        // event's tags.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2MapRepository().findAllTag2(getSection(), valrerenContext.getCurrentAppEvent().id));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // No day menu, which is consistent with isDaysEnabled returning false: showDayMenu is
        // never reached.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new MapListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = getDetailIntent(this, MapDetailActivity.class);
        // Every row is cast to Map, so the list adapter must hold only maps, with no header rows.
        intent.putExtra("id", ((Map) parent.getAdapter().getItem(position)).getId());
        startActivity(intent);
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        arguments.putString("id", ((Map) parent.getAdapter().getItem(position)).getId());
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new MapDetailFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        // The tag menu is hidden only when the section has exactly one tag; with no section, or
        // with 0 or 2 tags, it is offered.
        return section == null || section.getTagsObject().size() != 1;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }
}
