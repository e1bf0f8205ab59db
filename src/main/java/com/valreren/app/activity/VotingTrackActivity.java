/*
 * Supplies the browser screen's URL from the intent extra keyed by URL.
 */
package com.valreren.app.activity;

/**
 * Web page of a voting track, opened from a notification.
 */
public class VotingTrackActivity extends EmbedBrowserActivity {

    public static final String URL = "com.valreren.app.activity.VotingTrackActivity.URL";

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra(URL);
    }
}
