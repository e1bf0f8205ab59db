/*
 * Runs one lifecycle for every screen. onCreate finds or adds the task fragment and sets the title
 * and up arrow. onPostCreate runs the Bootstrap checks, onResume registers the access listener and
 * checks the wall garden, and onPause unregisters every subscriber. Finished tasks reach
 * onTaskFinished, which splits them into success and error hooks that subclasses override.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Bootstrap;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Base of the app's screens: the retained ApiTaskFragment whose results arrive in
 * processTaskFinish / processTaskFinishError, the section the screen shows (intent extras
 * "section_id", else "section_type"), the up arrow, bus subscribers that live until the next
 * pause, and the access checks of Bootstrap once per creation.
 */
public class ValrerenActionBarActivity extends ActionBarActivity implements ApiTaskFragmentListener {

	/**
	 * The tag lets a recreated screen find the fragment already in its FragmentManager instead of
	 * adding a second one.
	 */
	protected static final String TAG_TASK_FRAGMENT = "task_fragment";

	/**
	 * One shared context for all screens, giving the database, the user and the current event.
	 */
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

	/**
	 * Also returned by getApiTaskFragment; subclasses start their tasks through it.
	 */
	public ApiTaskFragment apiTaskFragment;

	/**
	 * Filled lazily by getSection; subclasses that read the field directly must call getSection
	 * first.
	 */
	protected Section section;

	protected FlurryTools flurryTools = new FlurryTools();

	/**
	 * Everything registered through register() since the last resume, so onPause can unregister
	 * exactly those.
	 */
	private final ArrayList<Object> registered = new ArrayList<Object>();

	/**
	 * Registered on each resume and removed on each pause, so it reacts only while this screen is
	 * in front.
	 */
	private final Object accessListener = new Object() {
		@Subscribe
		public void onGlobalPasswordChange(GlobalPasswordChangeEvent event) {
			// The app password was dropped: Bootstrap asks for it again.
			Bootstrap.init(ValrerenActionBarActivity.this);
		}

		@Subscribe
		public void onWallGarden(CheckWallGardenEvent event) {
			UITools.alertUser(ValrerenActionBarActivity.this, getString(R.string.wall_garden_connection), true, null, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the fragment manager restores the fragment, and this lookup finds it
		// instead of adding a duplicate.
		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			// Added at once, so tasks started from a subclass's onCreate find it attached.
			fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commitNow();
		}
		// getSection fills the section field, so section.name is read only when a section was
		// found.
		if (getSection() != null) {
			setTitle(section.name);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// After the subclass's onCreate, so what it changed in the section counts.
		Bootstrap.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ValrerenApplication.activityResumed();
		register(accessListener);
		// The listener is registered before the check runs, so it is in place for the check.
		valrerenContext.checkWallGarden();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ValrerenApplication.activityPaused();
		// Unregisters every subscriber registered since the last resume, including accessListener,
		// then empties the list so the next resume starts fresh.
		for (Object subscriber : registered) {
			ValrerenApplication.bus.unregister(subscriber);
		}
		registered.clear();
	}

	/**
	 * Registers the subscriber on the application bus until the screen pauses.
	 */
	protected void register(Object subscriber) {
		ValrerenApplication.bus.register(subscriber);
		registered.add(subscriber);
	}

	@Override
	public void onTaskFinished(Integer action, Object result, ApiException e) {
		// A null exception means success; otherwise the error hook receives the result and the
		// exception.
		if (e == null) {
			processTaskFinish(action, result);
		} else {
			processTaskFinishError(action, result, e);
		}
	}

	/**
	 * Does nothing by default; screens that act on results override it.
	 */
	protected void processTaskFinish(Integer action, Object result) {
	}

	protected void processTaskFinishError(Integer action, Object result, ApiException e) {
		// Only exceptions that ask for it are shown; the others end silently.
		if (e.mustAlertUser()) {
			UITools.alertUser(this, e.getMessage(), true, null, null);
		}
	}

	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

	/**
	 * The section of the intent's "section_id", else the current event's section of type
	 * "section_type"; loaded once and kept in the section field. Null when there is none.
	 */
	public Section getSection() {
		// A found section is cached, so later calls skip the database. When nothing is found the
		// lookup runs again on every call.
		if (section == null) {
			String id = getIntent().getStringExtra("section_id");
			String type = getIntent().getStringExtra("section_type");
			AppEvent appEvent = valrerenContext.getCurrentAppEvent();
			// The id wins over the type: with both extras present, only "section_id" is looked up.
			if (id != null) {
				section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(id);
			} else if (type != null && appEvent != null) {
				// A type lookup needs a current event; without one the section stays null.
				section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType(type, appEvent.id);
			}
		}
		return section;
	}

	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	/**
	 * Returns false, after alerting the user, when there is no connection; callers skip their task
	 * then.
	 */
	protected boolean existsConnectionOrAlertUser() {
		if (Tools.existConnection(this)) {
			return true;
		}
		UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button acts as Back only on screens that enable the up arrow; otherwise it
		// falls through to the default handling.
		if (item.getItemId() == android.R.id.home && isDisplayHomeAsUpEnabled()) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
