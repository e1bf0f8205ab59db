/*
 * Supplies a new MapDetailFragment as the detail fragment its DetailHostActivity base asks for
 * through getDetailFragment.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class MapDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new MapDetailFragment();
    }
}
