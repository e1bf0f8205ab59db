/*
 * Lists the events stored in the database and refreshes that list on every resume. Tapping one
 * stores it as the current event in the shared context before HomeActivity starts, so the home
 * screen finds it. A button opens AllEventsActivity to add more events.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.model.AppEvent;

/**
 * Multi-event app: the downloaded events. A tap makes the event current and opens its home.
 */
public class MyEventsActivity extends ValrerenActionBarActivity {

    /**
     * Created in onCreate and refilled in onResume, which always runs after onCreate.
     */
    AppEventAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitle(R.string.my_events);
        // The layout is shared with another screen; the redeem bar is not used in this list.
        findViewById(R.id.redeem_bar).setVisibility(View.GONE);
        findViewById(R.id.all_events_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyEventsActivity.this, AllEventsActivity.class));
            }
        });
        adapter = new AppEventAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The current event must be set before HomeActivity starts, since it is read from
                // the context rather than passed as an extra.
                valrerenContext.setCurrentAppEvent((AppEvent) parent.getAdapter().getItem(position));
                startActivity(new Intent(MyEventsActivity.this, HomeActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Again on each return, so an event downloaded meanwhile is listed.
        adapter.setItems(valrerenContext.getDatabaseManager().getAppEventRepository().findAll());
        adapter.notifyDataSetChanged();
    }
}
