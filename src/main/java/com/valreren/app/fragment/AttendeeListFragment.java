/*
 * Lists the attendees of the current event from a database cursor and lets the user choose one of
 * three sort modes from a submenu. The mode lives in filterType: it is read from the fragment
 * arguments, saved across state loss, and copied into the tag filter stored under
 * "FILTER_TYPE_TAG" before each reload. updateList ensures that filter exists, swaps the adapter's
 * cursor for a fresh repository query, and the inner AttendeTagFilter turns the tag and mode into
 * joins on that query. The menu listeners change the mode, refresh the check icons and call
 * updateList.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Tag;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Fragment to list attendees
 */
public class AttendeeListFragment extends ValrerenListFragment {

    /**
     * One key serves both the fragment arguments read in onCreateView and the saved instance
     * state, so a restored value and an initial value share the same slot.
     */
    final static public String FILTER_TYPE = "com.valreren.app.fragment.AttendeeListFragment.FILTER_TYPE";
    /**
     * These three values are the only modes handled by the filter, the menu listeners and
     * updateSelectedItemMenu.
     */
    final static public int ATTENDEE_LIST_FILTER_TYPE_NAME = 0;
    final static public int ATTENDEE_LIST_FILTER_TYPE_COMPANY = 1;
    final static public int ATTENDEE_LIST_FILTER_TYPE_LOGIN = 2;
    Cursor cursor;
    /**
     * Defaults to the alphabetical mode until the arguments or saved state say otherwise.
     */
    Integer filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;

    MenuItem itemAlphabetical;
    MenuItem itemByCompany;
    MenuItem itemByLogin;

    Tag tag;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs before onViewStateRestored in the fragment lifecycle, so after a recreation the
        // saved mode replaces this argument value.
        filterType = getArguments().getInt(FILTER_TYPE, ATTENDEE_LIST_FILTER_TYPE_NAME);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(FILTER_TYPE, filterType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored with no default, so a state bundle without the key yields 0, the
            // alphabetical mode.
            filterType = savedInstanceState.getInt(FILTER_TYPE);
        }
    }

    @Override
    public void updateList() {
        // Creates a filter with a null tag, meaning no tag restriction, unless initTagFilter
        // already stored one; an existing filter keeps its tag and only gets the current mode.
        if (!filters.containsKey("FILTER_TYPE_TAG")) {
            AttendeTagFilter filter = new AttendeTagFilter(null);
            filter.setType(filterType);
            filters.put("FILTER_TYPE_TAG", filter);
        } else {
            AttendeTagFilter filter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
            filter.setType(filterType);
        }

        AttendeeListAdapter adapter = (AttendeeListAdapter) baseListAdapter;

        //if cursor is set to null, the prior one is closed
        adapter.changeCursor(null);

        // Invalidating between the null and the new cursor makes the list drop rows that pointed
        // at the closed cursor.
        adapter.notifyDataSetInvalidated();

        // The query uses the current event id and the whole filters map; the adapter's
        // two-argument changeCursor also receives the mode alongside the new cursor.
        adapter.changeCursor(valrerenContext.getDatabaseManager().getAttendeeEventRepository().
                getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id, filters, filterType), filterType);
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Replaces any earlier tag filter with one bound to the tag looked up by id; a later
        // updateList keeps this tag because the key is then present.
        this.tag = valrerenContext.getDatabaseManager().getTagRepository().findOneById(tagSelected);
        AttendeTagFilter filter = new AttendeTagFilter(tag);
        filter.setType(filterType);
        filters.put("FILTER_TYPE_TAG", filter);
    }

    @Override
    protected ListAdapter getAdapter() {
        // The adapter starts with the cursor field; rows arrive through changeCursor in
        // updateList.
        return new AttendeeListAdapter(getActivity(), cursor, 0);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String s) {
        return new SearchFilter(s);
    }

    public int getFilterType() {
        return filterType;
    }

    /**
     * Inner class because it reaches the enclosing valrerenContext. It restricts attendees by tag
     * and by the chosen sort type, using joins on the caller's query.
     */
    public class AttendeTagFilter extends Filter {
        /**
         * Null means attendees are not restricted by tag.
         */
        Tag tag;
        /**
         * Boxed so it can start unset; setType is called with filterType each time the filter is
         * stored or refreshed.
         */
        Integer type;

        public void setType(Integer type) {
            this.type = type;
        }

        public AttendeTagFilter(Tag tag) {
            this.tag = tag;
        }

        @Override
        public String getValue() {
            return tag.getName();
        }

        @Override
        public void applyFilter(Where where) throws SQLException {
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            // All restriction is built here rather than in the single-argument overload, which
            // adds nothing to the query.
            Dao daoAttendee = valrerenContext.getDatabaseManager().getAttendeeRepository().getDao();
            Dao daoTagAttendee = valrerenContext.getDatabaseManager().getTagAttendeeRepository().getDao();
            QueryBuilder daoAttendeeQueryBuilder = daoAttendee.queryBuilder();
            QueryBuilder daoTagAttendeeQueryBuilder = daoTagAttendee.queryBuilder();
            // With a tag, a query builder limited to rows whose tag_id equals the tag's id is
            // joined to the attendee query. For example, the company mode with no tag joins only
            // an attendee builder requiring company IS NOT NULL.
            if (tag != null) {
                daoTagAttendeeQueryBuilder.where().eq("tag_id", tag.getId());
                daoAttendeeQueryBuilder.leftJoin(daoTagAttendeeQueryBuilder);
            }
            // The login mode keeps attendees with hasLogged true; the alphabetical mode adds no
            // attendee condition.
            if (type == ATTENDEE_LIST_FILTER_TYPE_LOGIN) {
                daoAttendeeQueryBuilder.where().eq("hasLogged", true);
            }
            if (type != null && type == ATTENDEE_LIST_FILTER_TYPE_COMPANY) {
                daoAttendeeQueryBuilder.where().isNotNull("company");
            }
            // The attendee builder is left-joined onto the caller's query, so the conditions above
            // apply to the repository's main query.
            queryBuilder.leftJoin(daoAttendeeQueryBuilder);
        }
    }

    @Override
    protected boolean hasSubMenu() {
        return true;
    }

    @Override
    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem itemMenu) {
        // The submenu items are created here, so updateSelectedItemMenu and the listeners can only
        // run after the menu is built.
        itemMenu.setIcon(R.drawable.ic_action_sort);
        itemAlphabetical = itemMenu.getSubMenu().add(R.string.atttende_order_menu_alphabetical);
        itemByCompany = itemMenu.getSubMenu().add(R.string.atttende_order_menu_by_company);
        itemByLogin = itemMenu.getSubMenu().add(R.string.atttende_order_menu_by_login);
        updateSelectedItemMenu();
        itemByLogin.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each listener follows the same order: set the mode, push it into the stored tag
                // filter, refresh the icons, then reload. The cast expects updateList or
                // initTagFilter to have stored the filter already.
                filterType = ATTENDEE_LIST_FILTER_TYPE_LOGIN;
                AttendeTagFilter filter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                filter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });
        itemByCompany.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_COMPANY;
                AttendeTagFilter filter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                filter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });
        itemAlphabetical.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                filterType = ATTENDEE_LIST_FILTER_TYPE_NAME;
                AttendeTagFilter filter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                filter.setType(filterType);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });
        super.onCreateOptionsMenuSubmenuCustom(menu, itemMenu);
    }

    /**
     * Marks the active mode's item with ic_tag_active and clears the icon on the other two; a
     * value outside the three modes leaves all icons unchanged.
     */
    private void updateSelectedItemMenu() {
        switch (filterType) {
            case ATTENDEE_LIST_FILTER_TYPE_NAME:
                itemAlphabetical.setIcon(R.drawable.ic_tag_active);
                itemByCompany.setIcon(null);
                itemByLogin.setIcon(null);
                break;
            case ATTENDEE_LIST_FILTER_TYPE_COMPANY:
                itemByCompany.setIcon(R.drawable.ic_tag_active);
                itemAlphabetical.setIcon(null);
                itemByLogin.setIcon(null);
                break;
            case ATTENDEE_LIST_FILTER_TYPE_LOGIN:
                itemByLogin.setIcon(R.drawable.ic_tag_active);
                itemAlphabetical.setIcon(null);
                itemByCompany.setIcon(null);
                break;
        }
    }
}
