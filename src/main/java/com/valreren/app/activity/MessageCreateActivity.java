/*
 * Composes a message to one attendee loaded from the database by the "id" extra, whose name
 * becomes the title. The send button starts createThread through the retained task fragment. Only
 * a finished ACTION_MESSAGE_CREATE task shows a toast and closes the screen; failures go to the
 * base class handling.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.Attendee;

/**
 * New message (subject and text) to the attendee whose id is the "id" extra.
 */
public class MessageCreateActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_create);
        // The lookup must find the attendee, because its name is read on the next line.
        final Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(getIntent().getStringExtra("id"));
        setTitle(attendee.name);
        final EditText subject = (EditText) findViewById(R.id.subject);
        final EditText body = (EditText) findViewById(R.id.body);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only body sends nothing, and without a connection the user
                // is alerted instead; the subject may be empty.
                if (body.getText().toString().trim().length() > 0 && existsConnectionOrAlertUser()) {
                    // The check trims the body, but the subject and body are sent exactly as
                    // typed.
                    apiTaskFragment.createThread(subject.getText().toString(), body.getText().toString(), attendee);
                }
            }
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Other task results are ignored, so the screen stays open for them.
        if (action == ApiTaskFragment.ACTION_MESSAGE_CREATE) {
            Toast.makeText(this, R.string.message_sent, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
