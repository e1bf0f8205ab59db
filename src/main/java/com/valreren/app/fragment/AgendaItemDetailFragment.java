/*
 * Builds the agenda item screen from the database. The item is loaded by the id the base fragment
 * provides. Speakers and maps are then looked up one by one from the item's id lists and passed to
 * the base class's populate helpers, along with the comments row and, when enabled, the tags.
 * getSectionType and getObjectTitle answer the base class; the title depends on onCreateView
 * having loaded the item first.
 */
package com.valreren.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.PartUtil;

import java.util.ArrayList;

/**
 * Detail of an agenda item: title and time, description, speakers, maps, the comments row and
 * tags.
 */
public class AgendaItemDetailFragment extends ValrerenDetailFragment {

    AgendaItem agendaItem;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_agenda_item, container, false);
        DatabaseManager db = valrerenContext.getDatabaseManager();
        // The result is used without a null check, so the id must match a stored item.
        agendaItem = db.getAgendaRepository().findOneById(getObjectId());
        getActivity().setTitle(agendaItem.title);
        // For example "05/03/2024 09:30 - 10:15".
        PartUtil.populatePartDetailHeaderType2(view.findViewById(R.id.headerPart), agendaItem.title,
                DateHelper.formatDate(agendaItem.dateFrom, "dd/MM/yyyy kk:mm", true) + " - " + DateHelper.formatDate(agendaItem.dateTo, "kk:mm", true));
        PartUtil.populatePartDetailLabelAndTextType1(view.findViewById(R.id.descriptionPart), null, agendaItem.description);

        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        // Ids with no matching stored speaker are skipped, so the widget shows only the speakers
        // that were found.
        for (String id : agendaItem.getSpeakersIds()) {
            Speaker speaker = db.getSpeakerRepository().findOneById(id);
            if (speaker != null) {
                speakers.add(speaker);
            }
        }
        populateSpeakers(getActivity(), view.findViewById(R.id.widget_speakers), container, speakers, false);

        ArrayList<Map> maps = new ArrayList<Map>();
        // Ids with no matching stored map are skipped in the same way.
        for (String id : agendaItem.getMapsIds()) {
            Map map = db.getMapRepository().findOneById(id);
            if (map != null) {
                maps.add(map);
            }
        }
        populateMaps(getActivity(), view.findViewById(R.id.widget_maps), container, maps, false);

        populateComments(view, inflater, agendaItem);
        // Tags are looked up by event id and item id only when the base class enables them.
        if (showDetailTags()) {
            populateTags(view, db.getTag2AgendaItemRepository().getTags(agendaItem.appEventId, agendaItem.id));
        }
        return view;
    }

    @Override
    protected String getSectionType() {
        // Tells the base class which section this detail belongs to.
        return "agenda";
    }

    @Override
    protected String getObjectTitle() {
        // Relies on agendaItem, which onCreateView sets.
        return agendaItem.title;
    }
}
