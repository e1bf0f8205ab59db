/*
 * Detail screen for one attendee: DetailHostActivity hosts an AttendeeDetailFragment fed with this
 * activity's intent extras.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class AttendeeDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AttendeeDetailFragment();
    }
}
