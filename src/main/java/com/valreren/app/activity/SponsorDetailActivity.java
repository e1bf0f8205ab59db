/*
 * Supplies a new SponsorDetailFragment as the detail fragment that its DetailHostActivity base
 * asks for.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.SponsorDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class SponsorDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new SponsorDetailFragment();
    }
}
