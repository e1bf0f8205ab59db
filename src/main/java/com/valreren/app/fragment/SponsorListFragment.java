/*
 * Shows the current event's sponsors in a searchable list, with tagged sponsors grouped by their
 * first tag and placed ahead of untagged ones. Search text becomes a SearchFilter. updateList
 * fetches sponsors from the repository using the fragment's filters, orders them, and passes them
 * with a header flag to the adapter. That adapter is cast to SponsorListAdapter, so getAdapter
 * must keep supplying that type.
 */
package com.valreren.app.fragment;

import android.widget.ListAdapter;

import com.valreren.app.adapter.SponsorListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SponsorListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(
            final String textSearch) {
        return new SearchFilter(textSearch);
    }

    @Override
    public void updateList() {
        final BaseListAdapter baseListAdapter = (BaseListAdapter) listView.getAdapter();
        final List<Sponsor> sponsors = valrerenContext.getDatabaseManager().getSponsorRepository().getAllByFilter(
                valrerenContext.getCurrentAppEvent().id,
                filters);
        final LinkedList<Sponsor> items = new LinkedList<Sponsor>();
        // Headers are turned on only if at least one sponsor has a tag; when every sponsor is
        // untagged, the flag stays false.
        Boolean showHeaders = Boolean.FALSE;

        // Tagged sponsors are grouped by their first tag, keeping first-seen order
        final LinkedHashMap<String, ArrayList<Sponsor>> sponsorsByTag = new LinkedHashMap<String, ArrayList<Sponsor>>();
        final LinkedList<Sponsor> untag = new LinkedList<Sponsor>();

        for (final Sponsor sponsor : sponsors) {
            // Only the first tag counts, so a sponsor tagged [A, B] joins group A only.
            if (sponsor.getTagsObject() != null && sponsor.getTagsObject().size() > 0) {
                showHeaders = Boolean.TRUE;
                final String tag = sponsor.getTagsObject().get(0);
                final ArrayList<Sponsor> tagGroup;
                if (sponsorsByTag.containsKey(tag)) {
                    tagGroup = sponsorsByTag.get(tag);
                } else {
                    tagGroup = new ArrayList<Sponsor>();
                }
                tagGroup.add(sponsor);
                // Re-putting an existing key keeps its original position in the LinkedHashMap, so
                // groups stay in the order their first sponsor appeared.
                sponsorsByTag.put(tag, tagGroup);
            } else {
                untag.add(sponsor);
            }
        }

        for (final Map.Entry<String, ArrayList<Sponsor>> entry : sponsorsByTag.entrySet()) {
            final ArrayList<Sponsor> tagSponsors = entry.getValue();
            for (final Sponsor sponsor : tagSponsors) {
                items.add(sponsor);
            }
        }

        // Untagged sponsors follow all tag groups, in repository order.
        for (final Sponsor sponsor : untag) {
            items.add(sponsor);
        }
        ((SponsorListAdapter) baseListAdapter).setItems(items,
                showHeaders);

        // Without this call the view keeps drawing the old items.
        baseListAdapter.notifyDataSetChanged();
    }

    @Override
    public void initTagFilter(
            final String tagSelected) {
    }

    @Override
    protected ListAdapter getAdapter() {
        return new SponsorListAdapter(getActivity());
    }
}
