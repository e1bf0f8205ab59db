/*
 * Shows a web page inside the layout returned by getContentViewLayout. onCreate titles the screen
 * with the section name when there is one and loads the URL from getUrl into the WebView. Back
 * steps through the page history before leaving the screen.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

/**
 * In-app browser on the URL of a link item (extra "com.valreren.app.activity"). Links followed
 * stay in it; back goes back in its history first.
 */
public class EmbedBrowserActivity extends ValrerenDrawerActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a section the title is left unchanged.
        if (getSection() != null) {
            setTitle(getSection().name);
        }
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps followed links inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        // Returns null when the extra is missing.
        return getIntent().getStringExtra("com.valreren.app.activity");
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_other_service;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
