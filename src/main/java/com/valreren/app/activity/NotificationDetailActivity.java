/*
 * Supplies a new NotificationDetailFragment as the detail fragment that its DetailHostActivity
 * base asks for.
 */
package com.valreren.app.activity;

import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class NotificationDetailActivity extends DetailHostActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new NotificationDetailFragment();
    }
}
