/*
 * Reuses SyncAppActivity's sync, overriding onSynced so that once synced this screen just
 * finishes.
 */
package com.valreren.app.activity;

/**
 * Syncs the current event again for the logged-in user (its private sections), then returns to the
 * screen that opened it ("from_section"), which stayed on the back stack.
 */
public class EventUpdateActivity extends SyncAppActivity {

    @Override
    protected void onSynced() {
        finish();
    }
}
