/*
 * Starts one sync of the current event once the screen has resumed. Whether it succeeds or fails,
 * onSynced starts HomeActivity with the same extras and finishes. Subclasses inherit this flow,
 * and only this exact class restores the first-open flag when it was sent away before syncing.
 */
package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.User;

/**
 * First open of a public app: syncs the current event with the back-end, then hands on to the
 * home, whether the sync worked or not, with the extras it was given (a tapped notification).
 */
public class SyncAppActivity extends ValrerenActionBarActivity {

    /**
     * Set before the sync starts and never cleared, so each instance syncs at most once.
     */
    boolean syncStarted = false;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The task fragment is attached by now; the flag keeps a later resume from syncing again.
        // A screen Bootstrap sent elsewhere (app password, login) is finishing and does not sync: the first open
        // is given back, and AppPasswordActivity goes on with it once the password is accepted.
        if (!syncStarted && !isFinishing()) {
            syncStarted = true;
            apiTaskFragment.sync(valrerenContext.getCurrentAppEvent());
        } else if (!syncStarted && getClass() == SyncAppActivity.class) {
            User user = valrerenContext.getUserManager().getUser();
            user.setIsApplicationFistOpen(true);
            valrerenContext.getUserManager().saveUser(user);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        // Every finished task counts as the sync, whatever its action.
        onSynced();
    }

    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        // Does not call the base handler, so sync errors show no alert and still lead to the home
        // screen.
        onSynced();
    }

    protected void onSynced() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Forwards the launching intent's extras, such as those of a tapped notification, so the
        // home screen receives them.
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finished so that Back from the home screen does not return here.
        finish();
    }
}
