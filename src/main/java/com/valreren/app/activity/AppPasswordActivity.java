/*
 * Password screen for an app protected by a global password. The send button calls globalLogin
 * through apiTaskFragment. When that task finishes, processTaskFinish picks the next screen from
 * the user's first-open flag, the multi-event setting and whether the app is private.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.model.User;

/**
 * Asks for the app's global password (App.hasAppPassword) and checks it with the back-end.
 */
public class AppPasswordActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_password);
        final EditText password = (EditText) findViewById(R.id.password);
        findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    // The password is sent as typed, without trimming.
                    apiTaskFragment.globalLogin(password.getText().toString());
                }
            }
        });
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == ApiTaskFragment.ACTION_GLOBAL_LOGIN) {
            User user = valrerenContext.getUserManager().getUser();
            // The first open of a public app, held back by this screen (SyncAppActivity), goes on to its sync.
            if (user.getIsApplicationFistOpen() && !valrerenContext.isMultiEvent() && !Boolean.TRUE.equals(valrerenContext.getApp().privateApp)) {
                // The flag is cleared and saved before leaving, so a later login by this saved
                // user does not take this branch again.
                user.setIsApplicationFistOpen(false);
                valrerenContext.getUserManager().saveUser(user);
                startActivity(new Intent(this, SyncAppActivity.class));
                finish();
            } else {
                // Otherwise the same routing as after an attendee login applies; openNext also
                // finishes this screen.
                LoginActivity.openNext(this);
            }
        }
    }
}
