/*
 * Base class for single-item detail screens. Subclasses return a new detail fragment from
 * getDetailFragment, and onCreate places it in R.id.detail_container with the intent extras as its
 * arguments. The fragment field keeps the shown instance, so subclasses can reach it when a task
 * finishes.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.ValrerenDetailFragment;

/**
 * Hosts one detail fragment whose arguments are the intent extras ("id", "section_id", ...).
 */
public abstract class DetailHostActivity extends ValrerenActionBarActivity {

    /**
     * Set in onCreate to either the restored fragment or a new one; it is null before onCreate.
     */
    protected ValrerenDetailFragment fragment;

    protected abstract ValrerenDetailFragment getDetailFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the fragment manager.
        fragment = (ValrerenDetailFragment) fm.findFragmentById(R.id.detail_container);
        if (fragment == null) {
            fragment = getDetailFragment();
            Bundle arguments = getIntent().getExtras();
            // An intent without extras still gives the fragment an empty, non-null arguments
            // bundle.
            fragment.setArguments(arguments != null ? arguments : new Bundle());
            // The fragment is added only when none was restored, so a rotation does not stack a
            // second one.
            fm.beginTransaction().add(R.id.detail_container, fragment).commit();
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
