/*
 * Detail screen for a generic item: DetailHostActivity hosts a GenericItemDetailFragment whose
 * arguments are this activity's intent extras.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.GenericItemDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class GenericItemDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new GenericItemDetailFragment();
    }
}
