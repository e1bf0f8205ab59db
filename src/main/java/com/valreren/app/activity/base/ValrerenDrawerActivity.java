/*
 * Puts the drawer layout in place, inflates the subclass's layout into its content frame, and sets
 * up the navigation drawer fragment. Menu items go first to the drawer. Back first tries to close
 * the drawer.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

/**
 * Screen with the navigation drawer of the event's sections. The subclass's layout
 * (getContentViewLayout) is in place when onCreate returns. With the extra ACTIVE_DRAWER false the
 * drawer is locked and the home button is an up arrow.
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity {

	/**
	 * The extra's key string; a missing extra counts as true, so the drawer is active by default.
	 */
	public static final String ACTIVE_DRAWER = "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER";

	protected NavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valreren_drawer);
		// Attached to content_frame at once, so subclasses can find its views when super.onCreate
		// returns.
		getLayoutInflater().inflate(getContentViewLayout(), (ViewGroup) findViewById(R.id.content_frame), true);
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the restored drawer fragment is reused instead of adding a second one.
		mNavigationDrawerFragment = (NavigationDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
		if (mNavigationDrawerFragment == null) {
			mNavigationDrawerFragment = new NavigationDrawerFragment();
			// commitNow attaches the fragment at once, so setUp can be called on it right below.
			fm.beginTransaction().add(R.id.navigation_drawer, mNavigationDrawerFragment).commitNow();
		}
		mNavigationDrawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), getIntent().getBooleanExtra(ACTIVE_DRAWER, true));
	}

	protected abstract int getContentViewLayout();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the base onPostCreate, so the drawer toggle matches the restored drawer
		// state.
		mNavigationDrawerFragment.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer fragment sees the item first; only what it does not handle reaches the base
		// class.
		return mNavigationDrawerFragment.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when closeDrawer returns false.
		if (!mNavigationDrawerFragment.closeDrawer()) {
			super.onBackPressed();
		}
	}
}
