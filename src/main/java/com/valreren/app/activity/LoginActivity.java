/*
 * Attendee login screen. The login button calls apiTaskFragment.login. When that task finishes, or
 * when the LinkedIn screen returns RESULT_OK, openNext routes to the next screen and finishes this
 * one. The register and LinkedIn buttons appear only when the app enables them, and register hands
 * this intent's extras on so its "from_section" is kept. openNext is static, so
 * AppPasswordActivity uses the same routing.
 */
package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;

/**
 * Attendee login (user and password, or LinkedIn when the app has it). Opened by Bootstrap for a
 * private app or a private section ("from_section"), which is opened once logged in.
 */
public class LoginActivity extends ValrerenActionBarActivity {

    EditText username;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    // The username is trimmed, but the password is sent as typed.
                    apiTaskFragment.login(username.getText().toString().trim(), password.getText().toString());
                }
            }
        });
        App app = valrerenContext.getApp();
        View register = findViewById(R.id.register_button);
        // Only an explicit true shows the button; false or null hides it.
        register.setVisibility(Boolean.TRUE.equals(app.allowUserRegistration) ? View.VISIBLE : View.GONE);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is finished here, so back from registration does not return to this
                // screen.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtras(getIntent()));
                finish();
            }
        });
        View linkedin = findViewById(R.id.linkedin_button);
        linkedin.setVisibility(Boolean.TRUE.equals(app.hasLinkedinIntegration) ? View.VISIBLE : View.GONE);
        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, OtherServiceActivity.class);
                intent.putExtra(OtherServiceActivity.ARG_TYPE, OtherServiceActivity.TYPE_LINKEDIN);
                // Request code 1. onActivityResult does not check it, so any result with RESULT_OK
                // moves on.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled LinkedIn login, or any result other than RESULT_OK, keeps the user on this
        // screen.
        if (resultCode == Activity.RESULT_OK) {
            openNext(this);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == ApiTaskFragment.ACTION_LOGIN) {
            openNext(this);
        }
    }

    /**
     * After a login: the section the user asked for ("from_section"), else the home of the current
     * event, else the event lists of a multi-event app. The login screen is finished.
     */
    static void openNext(Activity activity) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        // The requested section comes from the extras of the activity passed in, so a caller must
        // carry "from_section" over to keep it.
        String sectionId = activity.getIntent().getStringExtra("from_section");
        // An unknown section id gives null and falls through to the event home or the event lists.
        Section section = sectionId == null ? null : valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
        Intent intent;
        if (section != null) {
            intent = new Intent(activity, Section.getActivityByType(section.type));
            intent.putExtra("section_id", section.id);
            intent.putExtra("section_type", section.type);
        } else if (valrerenContext.getCurrentAppEvent() != null) {
            intent = new Intent(activity, HomeActivity.class);
        } else {
            // With no current event, MyEventsActivity opens when events are already downloaded;
            // otherwise AllEventsActivity opens.
            intent = new Intent(activity, valrerenContext.getAppEventManager().hasEventsDownloaded() ? MyEventsActivity.class : AllEventsActivity.class);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
