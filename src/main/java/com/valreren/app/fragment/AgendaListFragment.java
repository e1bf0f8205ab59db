/*
 * Lists an event's agenda items and lets the user switch between the whole agenda and their own
 * favourites, using two buttons it places in the activity's bottom bar. updateList queries the
 * agenda repository and groups the result into days. It then narrows the result to the section's
 * active day, if one is set. The showMyAgenda flag drives several things: search visibility, the
 * filter panel, the button colours, the query used and the empty-list message. The flag is saved
 * in the instance state and re-applied in onResume, which calls showMyAgenda or hideMyAgenda and
 * so reloads the list. A long press on an item toggles it as a favourite, asking first when the
 * favourite manager reports an overlap.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.MyAgendaFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AgendaListFragment extends ValrerenListFragment {

    /**
     * Bundle key under which showMyAgenda is saved and restored across recreation.
     */
    private static final String SHOW_MY_AGENDA = "com.valreren.app.fragment.AgendaListFragment.SHOW_MY_AGENDA";

    ViewGroup bottomActions;
    View buttonMyAgenda;
    View buttonAgenda;
    /**
     * Starts false, so the whole agenda is shown until the user picks their own.
     */
    Boolean showMyAgenda = false;

    @Override
    protected boolean hasSearch() {
        // Search is hidden in my-agenda mode, because that query does not use the shared filters
        // map.
        return !showMyAgenda;
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Stored under a fixed key, so a new tag replaces the previous tag filter instead of
        // stacking with it.
        filters.put("FILTER_TYPE_TAG", new Tag2Filter(valrerenContext.getDatabaseManager().getTag2AgendaItemRepository(), tagSelected));
    }

    @Override
    protected Filter getQueryFilter(String textSearch) {
        return new SearchFilter(textSearch);
    }

    @Override
    public void updateList() {
        // The active day is kept per section type, read from the hosting activity's intent.
        String sectionType = getActivity().getIntent().getStringExtra("section_type");
        Long day = valrerenContext.getTagManager().getActiveDay(sectionType);

        ArrayList<AgendaItem> agendaItems;
        List<DatableComparator> items;
        // If having custom filter, remove it
        if (filters.containsKey("FILTER_CUSTOM")) {
            filters.remove("FILTER_CUSTOM");
        }
        // My-agenda mode queries with a fresh map holding only MyAgendaFilter, so tag and search
        // filters in the shared map have no effect there.
        if(showMyAgenda) {
            agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>(){{put("FILTER_CUSTOM", new MyAgendaFilter());}});
        } else {
            agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);
        }
        // The grouped list can hold entries other than AgendaItem, which is why the long-press
        // handler checks the type.
        items = valrerenContext.getAgendaItemManager().groupInDays(agendaItems);

        List<DatableComparator> finalItems = new ArrayList<>();
        // The null check must come before day == 0, because comparing the Long to 0 unboxes it and
        // would throw on null. A value of 0 also means no day is selected.
        if(showMyAgenda || day == null || day == 0) {
            finalItems = items;
        } else {

            for (DatableComparator item : items) {
                // A new calendar is built for each item because add() below mutates it. Kept items
                // fall in [day, day + 1 calendar day). For example, with day at 00:00 of a date,
                // an item at 23:59 that date is kept and one at 00:00 the next date is dropped.
                GregorianCalendar nextDay = new GregorianCalendar();
                nextDay.setTime(new Date(day));
                if(item.getDateToCompare().compareTo(nextDay.getTime()) >= 0) {
                    nextDay.add(Calendar.DATE, 1);
                    if (item.getDateToCompare().compareTo(nextDay.getTime()) < 0) {
                        finalItems.add(item);
                    }
                }
            }
        }

        ((BaseListAdapter)baseListAdapter).setItems(finalItems);
        ((BaseListAdapter)baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id comes from the fragment arguments under the base fragment's key and is
        // handed to the adapter.
        String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new AgendaListAdapter(getActivity(), categoryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The bar belongs to the activity layout, not this fragment's view, so it is looked up
        // through the activity. A view created again replaces the buttons it added before.
        bottomActions = (ViewGroup) getActivity().findViewById(R.id.bottomActions);
        bottomActions.removeAllViews();
        bottomActions.addView(renderAgendaButtons());

        // Apply long click listener
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long identifier) {
                // Entries that are not AgendaItem are ignored, but the press is still consumed
                // below.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof AgendaItem) {
                    String agendaItemId = ((AgendaItem) item).id;
                    if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", agendaItemId)) {
                        // Not favourite is going to be added, so check for overlaps
                        if (!valrerenContext.getFavouriteManager().isAgendaItemOverlap((AgendaItem) item)) {
                            valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        } else {
                            // The add happens only if the user confirms in the dialog; the
                            // updateList call below runs straight away, before any answer.
                            warningToAddFavourite((AgendaItem)item);
                        }
                    } else {
                        // Favourite is going to be removed
                        valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                    }

                    // Notify adapter list to refresh
                    updateList();
                }
                // Returning true consumes the long press, so no normal item click follows it.
                return true;
            }
        });

        return view;
    }

    @SuppressLint("StringFormatMatches")
    private void warningToAddFavourite(final AgendaItem agendaItem) {
        // The message is the coincident-item text formatted with the section name, and the confirm
        // button is labelled with the add string.
        UITools.alertUser(getActivity()
                , String.format(getString(R.string.my_agenda_coincident_item), getSection().name)
                , true
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item was not a favourite when the dialog opened, so this toggle adds
                        // it. notifyDataSetChanged redraws the current items without querying
                        // again.
                        valrerenContext.getFavouriteManager().toggleFavourite(agendaItem.id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        ((BaseListAdapter)baseListAdapter).notifyDataSetChanged();
                    }
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing to do here
                    }
                }
                , getString(R.string.add));
    }

    private View renderAgendaButtons() {
        // The view is inflated without a parent because onCreateView attaches it to the activity's
        // bottom bar itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.agenda_buttons, null);

		/* my_agenda_button */
        buttonMyAgenda = view.findViewById(R.id.myAgendaButton);

        ((TextView)buttonMyAgenda.findViewById(R.id.myAgendaText)).setText(getTitleMyAgenda());
        buttonMyAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyAgenda();
            }
        });

		/* agenda_button */
        buttonAgenda = view.findViewById(R.id.agendaButton);

        ((TextView)buttonAgenda.findViewById(R.id.agendaText)).setText(getTitleAgenda());
        buttonAgenda.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideMyAgenda();
            }
        });
        return view;
    }

    private String getTitleAgenda() {
        return getSection().name;
    }

    @SuppressLint("StringFormatMatches")
    private String getTitleMyAgenda() {
        return String.format(getString(R.string.my_agenda), getSection().name);
    }

    /**
     * The mirror of showMyAgenda: the two colours swap between the buttons, so the active mode's
     * button gets the theme background. It needs the buttons from renderAgendaButtons, which
     * onCreateView creates before onResume can call this.
     */
    private void hideMyAgenda() {
        getActivity().setTitle(getTitleAgenda());
        showMyAgenda = false;
        buttonMyAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView) buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(getResources()
                .getColor(R.color.theme_ui_color));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), getResources()
                .getColor(R.color.theme_ui_color));
        buttonAgenda.setBackgroundColor(getResources().getColor(R.color.theme_ui_color));
        ((TextView) buttonAgenda.findViewById(R.id.agendaText)).setTextColor(getResources()
                .getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), getResources()
                .getColor(R.color.final_color_1));
        // The filter panel is shown again because full-agenda mode queries with the shared
        // filters.
        showFilters();
        updateList();
    }

    /**
     * The my-agenda button takes the theme background and the agenda button the plain one. Filters
     * are hidden because this mode ignores them.
     */
    private void showMyAgenda() {
        getActivity().setTitle(getTitleMyAgenda());
        showMyAgenda = true;
        buttonMyAgenda.setBackgroundColor(getResources().getColor(R.color.theme_ui_color));
        ((TextView) buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(getResources()
                .getColor(R.color.final_color_1));
        Tools.applyColor((ImageView) buttonMyAgenda.findViewById(R.id.myAgendaImage), getResources()
                .getColor(R.color.final_color_1));
        buttonAgenda.setBackgroundColor(getResources().getColor(R.color.final_color_1));
        ((TextView) buttonAgenda.findViewById(R.id.agendaText)).setTextColor(getResources()
                .getColor(R.color.theme_ui_color));
        Tools.applyColor((ImageView) buttonAgenda.findViewById(R.id.agendaImage), getResources()
                .getColor(R.color.theme_ui_color));
        hideFilters();
        updateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-applies the current mode's title, colours and filter panel, and reloads
        // the list.
        if(showMyAgenda) {
            showMyAgenda();
        } else {
            hideMyAgenda();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MY_AGENDA, showMyAgenda);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // onViewStateRestored runs before onStart and onResume, so the restored mode is in
            // place when onResume applies it.
            showMyAgenda = savedInstanceState.getBoolean(SHOW_MY_AGENDA);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage() {
        String message;
        // In my-agenda mode the empty message is formatted with the section name; otherwise the
        // base message is used.
        if (showMyAgenda) {
            message = String.format(getString(R.string.my_agenda_no_items_info_android)
                    , getSection().name);
        } else {
            message = super.getNoItemsMessage();
        }

        return message;
    }
}
