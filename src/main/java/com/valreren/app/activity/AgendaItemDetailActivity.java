/*
 * Detail screen for one agenda item: DetailHostActivity shows an AgendaItemDetailFragment whose
 * arguments are this activity's intent extras.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.AgendaItemDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class AgendaItemDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AgendaItemDetailFragment();
    }
}
