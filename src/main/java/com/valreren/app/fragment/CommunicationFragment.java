/*
 * Shows one level of a communications section as a plain list of names, built from the Section in
 * the arguments and narrowed by search events arriving on the application bus. filter rebuilds two
 * parallel lists: the model objects in shownItems and their names in the adapter, so a row
 * position always maps back to its object. Taps go to the host through CommunicationInterface, and
 * long presses go to CommunicationActivity. The fragment listens on the bus only between onResume
 * and onPause.
 */
package com.valreren.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Section;

import java.util.ArrayList;

/**
 * One level of a communications section: the categories and communications under the ARG_PARENT
 * category (the root without it), narrowed by the activity's search text.
 */
public class CommunicationFragment extends Fragment {

    /**
     * Callbacks the host must implement. getActivity() is cast to this on every tap and every
     * resume, so any other host throws ClassCastException.
     */
    public interface CommunicationInterface {
        void onClickItem(Object item);

        /**
         * Receives parentId != null from onResume, that is, true below the root level.
         */
        void disableDrawer(boolean enable);
    }

    /**
     * The level's full contents, set once in onCreateView and never filtered. Each entry must be a
     * Category or a Communication, because filter casts anything that is not a Category to
     * Communication.
     */
    ArrayList<Object> items;
    /**
     * Kept index-aligned with the adapter's rows, because both are cleared and filled together in
     * filter.
     */
    ArrayList<Object> shownItems = new ArrayList<Object>();
    ArrayAdapter<String> adapter;
    String parentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Section section = (Section) getArguments().getSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION");
        parentId = getArguments().getString("com.valreren.app.fragment.CommunicationFragment.ARG_PARENT");
        items = section.getCommunications(parentId);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        // A null text becomes the empty query, which every string contains, so all items with a
        // non-null name are shown at first.
        filter(null);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CommunicationInterface) getActivity()).onClickItem(shownItems.get(position));
            }
        });
        // A long press on a communication with a file opens its document at once.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = shownItems.get(position);
                // Returning false leaves the long press unconsumed for anything that is not a
                // Communication with a file.
                if (!(item instanceof Communication) || ((Communication) item).file == null) {
                    return false;
                }
                ((CommunicationActivity) getActivity()).downloadDocument(ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(((Communication) item).file));
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so search events reach only a fragment that
        // is on screen.
        ValrerenApplication.bus.register(this);
        // Below the root, home goes up one level instead of opening the drawer.
        ((CommunicationInterface) getActivity()).disableDrawer(parentId != null);
    }

    @Override
    public void onPause() {
        super.onPause();
        ValrerenApplication.bus.unregister(this);
    }

    @Subscribe
    public void onSearch(CommunicationActivity.SearchEvent searchEvent) {
        filter(searchEvent.getText());
    }

    /**
     * Clears both lists and re-adds the matches in the order of items. The match is a
     * case-insensitive substring test on the trimmed text: " Menu " becomes "menu" and matches the
     * title "Lunch MENU". An item whose name or title is null is never shown.
     */
    private void filter(String text) {
        shownItems.clear();
        adapter.clear();
        String query = text == null ? "" : text.trim().toLowerCase();
        for (Object item : items) {
            String name = item instanceof Category ? ((Category) item).name : ((Communication) item).title;
            if (name != null && name.toLowerCase().contains(query)) {
                shownItems.add(item);
                adapter.add(name);
            }
        }
    }
}
