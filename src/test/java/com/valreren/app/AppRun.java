/*
 * Helpers that drive the app the way a user does, all on Robolectric's main looper. Each helper
 * turns the looper between checks so results posted by background tasks get delivered.
 * nextActivity is the shared step: it takes each intent a screen starts off Robolectric's queue.
 * start, follow and launchUntil then build and set up that activity in its turn.
 */
package com.valreren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valreren.app.activity.SplashActivity;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a user does: the main looper turns while tasks work in the background, and each activity a
 * screen starts is started in its turn.
 */
public class AppRun {

	/** The next activity the screen starts, or null when none is started within the given time. */
	public static Intent nextActivity(Activity activity, long millis) throws InterruptedException {
		// The deadline is wall-clock time, because background threads run in real time while the
		// looper is turned by hand.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric removes the intent from the started-activities queue as it returns it,
			// so a second call does not see the same start again.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	public static Activity start(Intent intent) throws ClassNotFoundException {
		// Only explicit intents can be started here: the class comes from the intent's component
		// name, so an intent without a component, such as ACTION_VIEW, cannot be passed in.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, as the system
		// would on launch.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts each activity the screens start until one stays for the given time. */
	public static Activity follow(Activity activity, long millis) throws Exception {
		Intent next;
		// Each screen may wait up to millis, so a chain of three starts can take roughly three
		// times millis before the last screen is returned.
		while ((next = nextActivity(activity, millis)) != null) {
			activity = start(next);
		}
		return activity;
	}

	/** Launches the app and starts each screen it opens until it opens the given one, whose intent is returned unstarted. */
	public static Intent launchUntil(Class<? extends Activity> screen) throws Exception {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next;
		// Comparison is by class name. Each step may wait up to 20 seconds for the splash or a
		// following screen to start something.
		while (!(next = nextActivity(activity, 20000)).getComponent().getClassName().equals(screen.getName())) {
			activity = start(next);
		}
		return next;
	}

	/** The user as the app stored it. */
	public static User savedUser() {
		// A new UserManager is built on the application on every call, so the value is read from
		// what the app stored, not from a live object.
		return new UserManager(RuntimeEnvironment.getApplication()).getUser();
	}

	/** Turns the main looper until the condition holds (background tasks post their results to it). */
	public static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before the looper turns, so one that already holds returns
		// without running any posted work.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				// After 20 seconds of wall time the test fails with an AssertionError instead of
				// hanging.
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
