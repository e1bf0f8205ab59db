/*
 * Shows the questions already sent for one agenda item and a form to send a new one. onCreate
 * reads the AgendaItem from the ARG_AGENDA_ITEM extra, which must be present since its title is
 * read at once. It then builds the speaker spinner from the item's speakers found in the database
 * and wires the send button. Questions are fetched through apiTaskFragment on the first resume
 * with a connection. Each finished API task comes back in processTaskFinish, which fills the list
 * or, after a send, clears the field and fetches again.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AgendaQuestionListAdapter;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions sent to the speakers of one agenda item, and a form to send a new one to one speaker
 * or to all of them.
 */
public class AgendaQuestionsActivity extends ValrerenActionBarActivity {

    /**
     * Intent extra key for the serialized AgendaItem; callers must put one, because onCreate casts
     * and uses it without a null check.
     */
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM";

    AgendaItem agendaItem;
    AgendaQuestionListAdapter adapter;
    /**
     * Speakers shown in the spinner after its first entry, in the same order, so spinner position
     * p maps to speakers.get(p - 1).
     */
    ArrayList<Speaker> speakers = new ArrayList<Speaker>();
    Spinner speaker;
    EditText name;
    EditText question;
    /**
     * Set once the first fetch has started. Being an instance field, it is false again in a
     * recreated activity, which then fetches again.
     */
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions);
        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        setTitle(agendaItem.title);
        adapter = new AgendaQuestionListAdapter(this, agendaItem);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);

        // Entry 0 is "to all speakers" (no speaker sent).
        ArrayList<String> speakerNames = new ArrayList<String>();
        speakerNames.add(getString(R.string.to_all_speakers));
        // Speaker ids not found in the database are skipped in both lists at once, keeping them
        // aligned. For example, ids a, b, c with b missing give names [all, A, C] and speakers [A,
        // C].
        for (String id : agendaItem.getSpeakersIds()) {
            Speaker s = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(id);
            if (s != null) {
                speakers.add(s);
                speakerNames.add(s.name);
            }
        }
        speaker = (Spinner) findViewById(R.id.speaker);
        speaker.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, speakerNames));
        name = (EditText) findViewById(R.id.full_name);
        question = (EditText) findViewById(R.id.question);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = question.getText().toString().trim();
                // A blank question sends nothing, and because of the short-circuit the connection
                // check runs only when there is text.
                if (text.length() > 0 && existsConnectionOrAlertUser()) {
                    int position = speaker.getSelectedItemPosition();
                    // Position 0 sends no speaker, and position 2 sends speakers.get(1). The
                    // sender name is trimmed and may be empty.
                    apiTaskFragment.sendAgendaQuestion(valrerenContext.getCurrentAppEvent(), agendaItem,
                            position > 0 ? speakers.get(position - 1) : null, name.getText().toString().trim(), text);
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Without a connection the flag stays false, so the next resume tries the fetch again.
        if (!loaded && existsConnectionOrAlertUser()) {
            loaded = true;
            apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case ApiTaskFragment.ACTION_GET_AGENDA_QUESTIONS:
                // Replaces the whole list with the fetched questions.
                adapter.setItems((List<?>) result);
                adapter.notifyDataSetChanged();
                break;
            case ApiTaskFragment.ACTION_SEND_AGENDA_QUESTION:
                // The sent question shows up in the reloaded list.
                question.setText("");
                apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(), agendaItem);
                break;
        }
    }
}
