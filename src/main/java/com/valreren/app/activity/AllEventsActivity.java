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
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Multi-event app: every event of the back-end, by start date. A tap, or a redeem code, shows the
 * event's detail, whose download button syncs it; once synced the downloaded events are shown.
 */
public class AllEventsActivity extends ValrerenActionBarActivity {

    AppEventAdapter adapter;
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setTitle(R.string.all_events);
        findViewById(R.id.all_events_button).setVisibility(View.GONE);
        adapter = new AppEventAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetail("id", ((AppEvent) parent.getAdapter().getItem(position)).id);
            }
        });
        final EditText redeemCode = (EditText) findViewById(R.id.redeem_code);
        findViewById(R.id.redeem_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = redeemCode.getText().toString().trim();
                if (code.length() > 0) {
                    showDetail(AppEventDetailFragment.REDEEM_CODE, code);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!loaded && existsConnectionOrAlertUser()) {
            loaded = true;
            apiTaskFragment.syncEvents();
        }
    }

    private void showDetail(String key, String value) {
        AppEventDetailFragment fragment = new AppEventDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(key, value);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.event_detail, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case 1:
                startActivity(new Intent(this, MyEventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;
            case 3:
                ArrayList<AppEvent> events = new ArrayList<AppEvent>(valrerenContext.getAllLastEvents().values());
                Collections.sort(events, new Comparator<AppEvent>() {
                    @Override
                    public int compare(AppEvent a, AppEvent b) {
                        return a.dateFrom.compareTo(b.dateFrom);
                    }
                });
                adapter.setItems(events);
                adapter.notifyDataSetChanged();
                break;
            case 23:
            case 24:
                // The event found by id or redeem code goes to the detail being shown.
                ((AppEventDetailFragment) getSupportFragmentManager().findFragmentById(R.id.event_detail)).onTaskFinished(action, result, null);
                break;
        }
    }
}
