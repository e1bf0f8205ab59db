/*
 * Home screen of the current event, which must be set because onCreate reads its name and id at
 * once. It lists the event's sections by name. A tap starts the activity that
 * Section.getActivityByType gives for the section's type, passing the section's id and type as
 * extras. It also starts the background service and, on first creation, opens
 * NotificationDetailActivity when the intent carries a notification id.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home of the current event: its sections by name. A tap opens the section's screen. Opened from a
 * tapped push notification, it also opens that notification.
 */
public class HomeActivity extends ValrerenDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        setTitle(appEvent.name);
        // The app is in use: the background checks of the event start (once per process).
        valrerenContext.initBackgroundService();
        // An empty filter map gives every section of the event. The list is final so the click
        // listener can read it.
        final ArrayList<Section> sections = valrerenContext.getDatabaseManager().getSectionRepository().getAllByFilter(appEvent.id, new HashMap<String, Filter>());
        ArrayList<String> names = new ArrayList<String>();
        // Names are added in the same order as the sections, so row position p maps to
        // sections.get(p).
        for (Section section : sections) {
            names.add(section.name);
        }
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Section section = sections.get(position);
                // A type without a screen opens nothing.
                Class<?> activity = Section.getActivityByType(section.type);
                if (activity != null) {
                    Intent intent = new Intent(HomeActivity.this, activity);
                    intent.putExtra("section_id", section.id);
                    intent.putExtra("section_type", section.type);
                    startActivity(intent);
                }
            }
        });

        // Only on the first creation, so a rotation does not open the notification again.
        String notificationId = Notification.getNotificationFromIntent(getIntent()).getNotificationId();
        if (savedInstanceState == null && notificationId != null) {
            Intent intent = new Intent(this, NotificationDetailActivity.class);
            intent.putExtra("id", notificationId);
            startActivity(intent);
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }
}
