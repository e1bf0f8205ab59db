/*
 * Agenda section screen built on ValrerenListActivity. It supplies the list fragment, a tag menu
 * of the section's agenda tags, a day menu built from all of the event's agenda items, and the
 * detail fragment. Row taps come to initIntent, which starts AgendaItemDetailActivity, and to
 * populateArguments, which fills the detail arguments. Both act only on AgendaItem rows and pass
 * the item's id under "id".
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
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.AgendaItemDetailFragment;
import com.valreren.app.fragment.AgendaListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Agenda section: AgendaListFragment with tag and day menus. The bottom bar of AgendaListFragment
 * (R.id.bottomActions) is part of the list layout.
 */
public class AgendaListActivity extends ValrerenListActivity {

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // Only tags linked to agenda items of this section and the current event are listed,
        // looked up through the Tag2AgendaItem repository.
        tagMenuAdapter.setItems(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().findAllTag2(getSection(), valrerenContext.getCurrentAppEvent().id));
        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // 0 is the "all days" entry, then the start of each day that has agenda items.
        ArrayList<Long> days = new ArrayList<Long>();
        days.add(0L);
        // An empty filter map fetches every agenda item of the current event, so the day menu
        // offers all days, not only those of the filtered list.
        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>());
        // groupInDays mixes day headers with items. Each AgendaDayHeader adds its day start in
        // milliseconds, so items on two days give [0, day1, day2], in the order groupInDays
        // returns them.
        for (Object item : valrerenContext.getAgendaItemManager().groupInDays(agendaItems)) {
            if (item instanceof AgendaDayHeader) {
                days.add(((AgendaDayHeader) item).getDateToCompare().getTime());
            }
        }
        DayMenuAdapter dayMenuAdapter = new DayMenuAdapter(this);
        dayMenuAdapter.setItems(days);
        dayMenuAdapter.notifyDataSetChanged();
        return dayMenuAdapter;
    }

    @Override
    protected Fragment getListFragment() {
        return new AgendaListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // Day and hour headers open nothing.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof AgendaItem) {
            Intent intent = getDetailIntent(this, AgendaItemDetailActivity.class);
            intent.putExtra("id", ((AgendaItem) item).id);
            startActivity(intent);
        }
    }

    @Override
    protected void populateArguments(Bundle arguments, AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        // Day and hour header rows leave the arguments without an "id".
        if (item instanceof AgendaItem) {
            arguments.putString("id", ((AgendaItem) item).id);
        }
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AgendaItemDetailFragment();
    }

    @Override
    public boolean isTagsEnabled() {
        // As in GenericItemListActivity: hidden only when the section has exactly one tag.
        return section == null || section.getTagsObject().size() != 1;
    }

    @Override
    public boolean isDaysEnabled() {
        // The day menu from getDaysAdapter is always offered on this screen.
        return true;
    }
}
