/*
 * Builds one flat list that mixes Header objects with favourite objects, grouped in the order of
 * TYPES. For each kind it takes the favourite ids for the current event from the favourite
 * manager, then resolves each id through the matching repository with find, and keeps only the
 * objects that are found. There is no search box, and tag selection adds no filter.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.manager.DatabaseManager;

import java.util.ArrayList;

/**
 * The current event's favourites: speakers, agenda items, exhibitors, attendees and sponsors, each
 * kind under its header. Kinds without favourites get no header.
 */
public class FavouriteListFragment extends ValrerenListFragment {

    /**
     * Parallel arrays: TITLES[i] is the header text for TYPES[i]. Their order decides the order of
     * the groups, so the two arrays must change together.
     */
    private static final String[] TYPES = {"speaker", "agenda_item", "exhibitor", "attendee", "sponsor"};
    private static final int[] TITLES = {R.string.favourites_speakers, R.string.favourites_agenda, R.string.favourites_exhibitors, R.string.favourites_attendees, R.string.favourites_sponsors};

    /**
     * False, so no search box is inflated and no search filter is ever stored.
     */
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
        String eventId = valrerenContext.getCurrentAppEvent().id;
        ArrayList<Object> items = new ArrayList<Object>();
        for (int i = 0; i < TYPES.length; i++) {
            ArrayList<Object> group = new ArrayList<Object>();
            // The type string is passed both to the favourite manager and to find, so it must be
            // one that find knows.
            for (String id : valrerenContext.getFavouriteManager().getFavouriteIds(TYPES[i], eventId)) {
                Object item = find(TYPES[i], id);
                // A favourite whose object is gone from the event is skipped.
                if (item != null) {
                    group.add(item);
                }
            }
            // The header is added only after its group is known to be non-empty. Suppose two
            // exhibitors and one sponsor resolve; the list becomes [Exhibitors header, e1, e2,
            // Sponsors header, s1].
            if (!group.isEmpty()) {
                items.add(new Header(getString(TITLES[i])));
                items.addAll(group);
            }
        }
        ((BaseListAdapter) baseListAdapter).setItems(items);
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    /**
     * Maps a favourite type to its repository. Any string not listed, "sponsor" included, falls
     * through to the sponsor repository.
     */
    private Object find(String type, String id) {
        DatabaseManager db = valrerenContext.getDatabaseManager();
        switch (type) {
            case "speaker":
                return db.getSpeakerRepository().findOneById(id);
            case "agenda_item":
                return db.getAgendaRepository().findOneById(id);
            case "exhibitor":
                return db.getExhibitorRepository().findOneById(id);
            case "attendee":
                return db.getAttendeeRepository().findOneById(id);
            default:
                return db.getSponsorRepository().findOneById(id);
        }
    }

    @Override
    protected ListAdapter getAdapter() {
        return new FavouriteListAdapter(getActivity());
    }
}
