/*
 * Base for the section lists. Subclasses supply the adapter, the loading (updateList), the search
 * filter and the tag filter. This class owns the filters map that their loaders read, one filter
 * per key. onCreate sets up the active tag's filter before anything loads. onCreateView builds the
 * adapter and hooks an observer that refreshes the empty view on every data change. onResume then
 * loads. The selection mode's state is split between actionMode and the adapter's own set of
 * selected items.
 */
package com.valreren.app.fragment;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.util.HashMap;

/**
 * List of a section's items, reloaded by updateList on every resume and after each filter change:
 * the search box (when hasSearch), the active tag of the section type (initTagFilter) and the
 * host's tag and day menus. An empty list shows getNoItemsMessage and the section icon. When the
 * adapter is a SelectableListAdapterInterface, a long press starts a multi-selection whose action
 * bar adds the selected items to or removes them from the favourites.
 */
public abstract class ValrerenListFragment extends ValrerenBaseFragment {

    /**
     * Keys into filters. FILTER_TAG is the same literal that subclasses use in initTagFilter, so
     * removing it in selectTag clears their tag filter.
     */
    private static final String FILTER_SEARCH = "FILTER_SEARCH";
    private static final String FILTER_TAG = "FILTER_TYPE_TAG";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Shared with the subclasses' loaders; put on a key replaces the filter that was there.
     */
    protected HashMap<String, Filter> filters = new HashMap<String, Filter>();
    protected ListView listView;
    protected ListAdapter baseListAdapter;
    /**
     * Non-null only while a selection mode is showing. While it is set, taps toggle items instead
     * of opening them.
     */
    ActionMode actionMode;
    TextView noItemsMessage;
    CustomImageView noItemsIcon;

    protected abstract boolean hasSearch();

    protected abstract Filter getQueryFilter(String text);

    /**
     * Called only with a non-null id. It must store its filter under FILTER_TAG, or selectTag
     * cannot replace it.
     */
    public abstract void initTagFilter(String tagId);

    /**
     * Should reload the adapter from filters and notify it, because the data observer refreshes
     * the empty view on that notification.
     */
    public abstract void updateList();

    /**
     * Called on each view creation; the result is kept in baseListAdapter.
     */
    protected abstract ListAdapter getAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Read in onCreate, where getActivity() is already attached, so the active tag filter is
        // in place before the first updateList in onResume.
        String tagId = valrerenContext.getTagManager().getActiveTag(getSectionType());
        if (tagId != null) {
            initTagFilter(tagId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_valreren_list, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.empty));
        noItemsMessage = (TextView) view.findViewById(R.id.no_items_message);
        noItemsIcon = (CustomImageView) view.findViewById(R.id.no_items_icon);
        baseListAdapter = getAdapter();
        listView.setAdapter(baseListAdapter);
        // Every change to the adapter, including the notify after each reload, refills the empty
        // view's message and icon.
        baseListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showNoItems();
            }

            @Override
            public void onInvalidated() {
                showNoItems();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row instead of opening it.
                if (actionMode != null) {
                    toggleSelection(parent.getItemAtPosition(position));
                } else if (getActivity() instanceof ValrerenListActivity) {
                    ((ValrerenListActivity) getActivity()).onItemClick(parent, view, position, id);
                }
            }
        });
        // Long presses are wired only for selectable adapters. actionMode can only be started
        // here, so the casts in toggleSelection and SelectionMode always hold.
        if (baseListAdapter instanceof SelectableListAdapterInterface) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (actionMode == null) {
                        // The first long press starts the mode; later long presses only toggle
                        // rows.
                        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SelectionMode());
                    }
                    toggleSelection(parent.getItemAtPosition(position));
                    return true;
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList();
        showNoItems();
    }

    public Section getSection() {
        // The host must be a ValrerenActionBarActivity, or this cast throws.
        return ((ValrerenActionBarActivity) getActivity()).getSection();
    }

    /**
     * The intent's "section_type", else the section's type: the key of the active tag and day.
     */
    protected String getSectionType() {
        String type = getActivity().getIntent().getStringExtra("section_type");
        // The intent extra wins. The section's type is used only when the extra is absent and the
        // host has a section; otherwise the result is null.
        if (type == null && getSection() != null) {
            type = getSection().type;
        }
        return type;
    }

    /**
     * Filters by the tag (null: no tag) and reloads.
     */
    public void selectTag(String tagId) {
        // The old tag filter is removed first, so null clears the tag and a new id replaces the
        // old one.
        filters.remove(FILTER_TAG);
        if (tagId != null) {
            initTagFilter(tagId);
        }
        updateList();
    }

    /**
     * Uses the section's empty_label when it is non-empty. Otherwise it fills no_items_info with
     * the section name, so a section named "Maps" with no label gets that text with "Maps".
     * Without a section the message is "".
     */
    protected String getNoItemsMessage() {
        Section section = getSection();
        if (section == null) {
            return "";
        }
        if (section.empty_label != null && section.empty_label.length() > 0) {
            return section.empty_label;
        }
        return String.format(getString(R.string.no_items_info), section.name);
    }

    private void showNoItems() {
        // Returns before the view exists (noItemsMessage null), after detaching, and whenever the
        // list has items, so a non-empty list never touches the empty view.
        if (noItemsMessage == null || getActivity() == null || !baseListAdapter.isEmpty()) {
            return;
        }
        noItemsMessage.setText(getNoItemsMessage());
        Section section = getSection();
        // A built-in icon resource for the section's icon key takes priority over a downloadable
        // icon URL.
        if (section != null && Section.iconResources.containsKey(section.icon)) {
            noItemsIcon.setImageResource(Section.iconResources.get(section.icon));
            noItemsIcon.applyColor();
        } else if (section != null && section.hasIconUrl() && valrerenContext.getCurrentAppEvent() != null) {
            BitmapCacheTask task = new BitmapCacheTask(getActivity(), noItemsIcon, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
            // The download task runs only when isCached reports false.
            if (!task.isCached()) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Shows the search box and the host's tag and day menus again.
     */
    protected void showFilters() {
        setFiltersVisible(true);
    }

    /**
     * Hides the search box (dropping its filter) and the host's tag and day menus.
     */
    protected void hideFilters() {
        // Removing the search filter takes effect at the next updateList.
        filters.remove(FILTER_SEARCH);
        setFiltersVisible(false);
    }

    private void setFiltersVisible(boolean visible) {
        // A ValrerenListActivity host shows or hides its own menus. Any other host rebuilds its
        // options menu, which runs onCreateOptionsMenu again.
        if (getActivity() instanceof ValrerenListActivity) {
            ((ValrerenListActivity) getActivity()).setFiltersVisible(visible);
        } else {
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Subclasses return true to get a "sort" submenu, which onCreateOptionsMenuSubmenuCustom then
     * fills.
     */
    protected boolean hasSubMenu() {
        return false;
    }

    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem itemMenu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (hasSearch()) {
            inflater.inflate(R.menu.menu_search, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returns false because filtering already happens on every change, leaving the
                    // submit itself to the SearchView.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Blank or whitespace-only text removes the filter instead of storing an empty
                    // one, so "  " shows everything. Any other text replaces the filter, and the
                    // list reloads on every keystroke.
                    if (newText == null || newText.trim().length() == 0) {
                        filters.remove(FILTER_SEARCH);
                    } else {
                        filters.put(FILTER_SEARCH, getQueryFilter(newText));
                    }
                    updateList();
                    return true;
                }
            });
        }
        if (hasSubMenu()) {
            MenuItem item = menu.addSubMenu(R.string.sort).getItem();
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            onCreateOptionsMenuSubmenuCustom(menu, item);
        }
    }

    /**
     * Only IdInterface items are toggled, but the count is checked either way. When the count
     * reaches zero the mode finishes. Otherwise the title shows the count, so three selected rows
     * fill selected_count with 3. The adapter is then notified so that rows redraw their selection
     * state.
     */
    private void toggleSelection(Object item) {
        SelectableListAdapterInterface selectable = (SelectableListAdapterInterface) baseListAdapter;
        if (item instanceof IdInterface) {
            selectable.toggleSelectItemCab((IdInterface) item);
        }
        if (selectable.getCountSelected() == 0) {
            // finish leads to onDestroyActionMode, which clears actionMode and the adapter's
            // selection.
            actionMode.finish();
        } else {
            actionMode.setTitle(String.format(getString(R.string.selected_count), selectable.getCountSelected()));
        }
        ((BaseAdapter) baseListAdapter).notifyDataSetChanged();
    }

    private class SelectionMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Ids 1 and 2 are what onActionItemClicked tells apart; any id other than 1 takes the
            // remove branch.
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_to_favourites)
                    .setIcon(R.drawable.ic_action_important), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, 2, Menu.NONE, R.string.remove_from_favourites)
                    .setIcon(R.drawable.ic_action_not_important), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu built in onCreateActionMode never changes.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SelectableListAdapterInterface selectable = (SelectableListAdapterInterface) baseListAdapter;
            if (item.getItemId() == 1) {
                selectable.addSelectedToFavourite();
            } else {
                selectable.removeSelectedToFavourite();
            }
            // The selection is applied before the mode finishes. Finishing clears the selection
            // through onDestroyActionMode, and the reload afterwards shows the new favourite
            // state.
            mode.finish();
            updateList();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode makes taps open items again and lets the next long press start a
            // new mode.
            actionMode = null;
            ((SelectableListAdapterInterface) baseListAdapter).selectItemCabHasMapClear();
            ((BaseAdapter) baseListAdapter).notifyDataSetChanged();
        }
    }
}
