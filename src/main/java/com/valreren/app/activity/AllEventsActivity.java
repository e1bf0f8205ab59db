/*
 * Lists every event known to the back-end and opens an event's detail inside this screen.
 * onPostResume starts syncEvents once, and its completion arrives in processTaskFinish as
 * ACTION_SYNC_EVENT. The events are then read from valrerenContext.getAllLastEvents, sorted, and
 * split into upcoming and past groups under headers. A tapped event or a typed redeem code puts an
 * AppEventDetailFragment into R.id.event_detail; the results of its event lookups are relayed to
 * it from here. A finished ACTION_SYNC opens HomeActivity and closes this screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Multi-event app: every event of the back-end by start date, upcoming then past. A tap, or a redeem
 * code, shows the event's detail, whose download button syncs it; once synced its home opens.
 */
public class AllEventsActivity extends ValrerenActionBarActivity {

    AppEventAdapter adapter;
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitle(R.string.all_events);
        // The layout's all-events button is hidden, since this screen already lists all events.
        findViewById(R.id.all_events_button).setVisibility(View.GONE);
        adapter = new AppEventAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Header rows are not AppEvents and open nothing.
                if (item instanceof AppEvent) {
                    showDetail("id", ((AppEvent) item).id);
                }
            }
        });
        final EditText redeemCode = (EditText) findViewById(R.id.redeem_code);
        findViewById(R.id.redeem_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = redeemCode.getText().toString().trim();
                // A blank code opens no detail. A code reaches the fragment under
                // AppEventDetailFragment.REDEEM_CODE instead of "id".
                if (code.length() > 0) {
                    showDetail(AppEventDetailFragment.REDEEM_CODE, code);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Without a connection the flag stays false and the next resume tries again; once a sync
        // has started, later resumes do not start another.
        if (!loaded && existsConnectionOrAlertUser()) {
            loaded = true;
            apiTaskFragment.syncEvents();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from a detail: the list's title again.
        super.onBackPressed();
        setTitle(R.string.all_events);
    }

    private void showDetail(String key, String value) {
        AppEventDetailFragment fragment = new AppEventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);
        // replace keeps a single detail in the container, and addToBackStack lets back remove it
        // and show the list again.
        getSupportFragmentManager().beginTransaction().replace(R.id.event_detail, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case ApiTaskFragment.ACTION_SYNC:
                // ApiSyncTask made the downloaded event the current one.
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
            case ApiTaskFragment.ACTION_SYNC_EVENT:
                // The events are read from valrerenContext.getAllLastEvents; result is not used
                // for this action.
                ArrayList<AppEvent> events = new ArrayList<AppEvent>(valrerenContext.getAllLastEvents().values());
                // Sorted ascending by dateFrom, so the earliest event comes first.
                Collections.sort(events, new Comparator<AppEvent>() {
                    @Override
                    public int compare(AppEvent a, AppEvent b) {
                        return a.dateFrom.compareTo(b.dateFrom);
                    }
                });
                ArrayList<Object> items = new ArrayList<Object>();
                ArrayList<Object> past = new ArrayList<Object>();
                Date now = new Date();
                // An event counts as past only when dateTo is set and before now; an event with no
                // dateTo stays upcoming. Since the list was sorted first, both groups keep
                // start-date order. For example, events ending yesterday and next week go to past
                // and items respectively.
                for (AppEvent event : events) {
                    (event.dateTo != null && event.dateTo.before(now) ? past : items).add(event);
                }
                // Headers are added only to non-empty groups, so with no upcoming events the list
                // starts with the past header.
                if (!items.isEmpty()) {
                    items.add(0, new Header(getString(R.string.upcoming_events)));
                }
                if (!past.isEmpty()) {
                    items.add(new Header(getString(R.string.past_events)));
                    items.addAll(past);
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                break;
            case ApiTaskFragment.ACTION_EVENT_REDEEM_CODE:
            case ApiTaskFragment.ACTION_EVENT_INFO:
                // The event found by id or redeem code goes to the detail being shown.
                ((AppEventDetailFragment) getSupportFragmentManager().findFragmentById(R.id.event_detail)).onTaskFinished(action, result, null);
                break;
        }
    }
}
