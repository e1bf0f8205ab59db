/*
 * Builds a drawer list of the current event's sections, keeping only those whose type maps to an
 * activity, and opens that activity on tap after closing the drawer. The host activity must call
 * setUp with its DrawerLayout before any method that reads drawerToggle or drawerLayout, since
 * both stay null until then. That covers setDrawerIndicatorEnabled, syncState, closeDrawer,
 * onOptionsItemSelected, onConfigurationChanged and the item click. syncState is public so the
 * host can call it. onConfigurationChanged passes the new configuration on to the toggle.
 */
package com.valreren.app.fragment.navigation;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

/**
 * Drawer listing the current event's sections; a tap opens the section's screen with
 * "section_id" and "section_type". It owns the action bar's drawer toggle.
 */
public class NavigationDrawerFragment extends Fragment {

    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        BaseListAdapter adapter = new BaseListAdapter(getActivity()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one and inflates the shared
                // list-item layout only otherwise.
                View row = convertView != null ? convertView
                        : getActivity().getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, parent, false);
                Section section = (Section) getItem(position);
                ((TextView) row.findViewById(R.id.title)).setText(section.name);
                // Only the section name is shown, so the subtitle view is always hidden.
                row.findViewById(R.id.subtitle).setVisibility(View.GONE);
                ImageView image = (ImageView) row.findViewById(R.id.image);
                // iconResources maps the section's icon key to a drawable id, and a key with no
                // entry gives null.
                Integer icon = Section.iconResources.get(section.icon);
                if (icon != null) {
                    image.setImageResource(icon);
                    // Tints the icon with the dashboard menu color so every row's icon matches.
                    Tools.applyColor(image, getResources().getColor(R.color.dashBoardMenuItemColor));
                } else {
                    // Clearing the image stops a recycled row from keeping another section's icon.
                    image.setImageDrawable(null);
                }
                return row;
            }
        };
        // With no current event the list stays empty instead of failing.
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        ArrayList<Section> sections = new ArrayList<Section>();
        if (appEvent != null) {
            for (Section section : valrerenContext.getDatabaseManager().getSectionRepository().findAllByAppEvent(appEvent.id)) {
                // Sections whose type has no activity are left out, so every row the click handler
                // receives can be opened.
                if (Section.getActivityByType(section.type) != null) {
                    sections.add(section);
                }
            }
        }
        adapter.setItems(sections);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Section section = (Section) parent.getItemAtPosition(position);
                // The section type picks the target activity, and the id and type go along as
                // extras for it to load its content.
                Intent intent = new Intent(getActivity(), Section.getActivityByType(section.type));
                intent.putExtra("section_id", section.id);
                intent.putExtra("section_type", section.type);
                // CLEAR_TOP reuses the target if it is already running in the task and closes the
                // activities above it, so repeated drawer taps don't stack screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Closes the drawer before leaving, and this relies on setUp having set
                // drawerLayout.
                closeDrawer();
                startActivity(intent);
            }
        });
        return listView;
    }

    /**
     * Ties the drawer to the action bar's home button; with active false the drawer is locked and
     * home shows an up arrow.
     */
    public void setUp(DrawerLayout drawerLayout, boolean active) {
        this.drawerLayout = drawerLayout;
        // The two strings describe the open and closed states for accessibility.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as a listener makes its icon follow the drawer as it slides.
        drawerLayout.addDrawerListener(drawerToggle);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // This is where the lock mode is first applied, so no other method may run before setUp.
        setDrawerIndicatorEnabled(active);
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and ignores swipes while the indicator is
        // hidden.
        drawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void syncState() {
        // Brings the toggle's icon in line with whether the drawer is currently open.
        drawerToggle.syncState();
    }

    /**
     * Closes the drawer if open; true when it was.
     */
    public boolean closeDrawer() {
        // Only the start-edge drawer is checked and closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    /**
     * Home toggles the drawer, or goes back while the drawer indicator is off.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles home only while its indicator is on, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // With the indicator off, home shows the up arrow enabled in setUp, so it acts as back.
        if (item.getItemId() == android.R.id.home && !drawerToggle.isDrawerIndicatorEnabled()) {
            getActivity().onBackPressed();
            return true;
        }
        // False lets the activity or other fragments handle the item.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its icon for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }
}
