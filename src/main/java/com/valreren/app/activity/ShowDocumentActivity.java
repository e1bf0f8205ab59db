/*
 * Shows the document at the "url" extra in a WebView inside this screen, with JavaScript on. An up
 * arrow leaves the screen.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

/**
 * In-app viewer of a document URL (the "url" extra), used when documents are not downloadable or
 * no app opens the downloaded file.
 */
public class ShowDocumentActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_other_service layout, which must contain R.id.webView.
        setContentView(R.layout.activity_other_service);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page opens load in this WebView rather than in an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
