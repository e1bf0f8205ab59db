/*
 * Base fragment with a shared category-id argument key and a flag that subclasses read in their
 * own lifecycle callbacks.
 */
package com.valreren.app.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. firstTimeFragmentCreated is true from a fresh creation until the
 * first pause, so onResume can tell the first display from later ones and from recreations.
 */
public abstract class ValrerenBaseFragment extends Fragment {

    public static final String ARG_CATEGORY_ID = "com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID";

    protected boolean firstTimeFragmentCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment gets a non-null bundle, so recreation after rotation or process
        // death starts with the flag false.
        firstTimeFragmentCreated = savedInstanceState == null;
    }

    @Override
    public void onPause() {
        super.onPause();
        firstTimeFragmentCreated = false;
    }
}
