/*
 * Runs the app's first launch under Robolectric, starting at SplashActivity and following each
 * started activity until the home screen remains. It then checks what the launch stored: the app
 * and event rows, the values written into AppPreferences and the section names the home lists.
 * Both tests go through launch(). The second test first saves preferences that mark the app as
 * installed, so the launch takes the path for an existing install rather than a fresh one. A test
 * may change the JVM-wide default locale, so restoreLocale puts the captured one back after every
 * test; otherwise the change would leak into later tests.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	/**
	 * Captured when JUnit creates the instance, which happens once per test and before any test
	 * body changes the default.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private static Activity launch() throws Exception {
		// The splash screen is fully set up and handed to AppRun.follow with a limit of 2500, and
		// the activity it ends on is returned; the callers expect HomeActivity.
		return AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
	}

	/**
	 * Collects the home list adapter's items through String.valueOf, so each entry is the item's
	 * toString and a null item becomes "null".
	 */
	private static List<String> sectionNames(Activity home) {
		ListAdapter adapter = ((ListView) home.findViewById(R.id.list)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(String.valueOf(adapter.getItem(i)));
		}
		return names;
	}

	@Test
	public void freshInstallStoresTheBundledEventAndTheHomeListsItsSections() throws Exception {
		Activity home = launch();

		assertEquals(HomeActivity.class, home.getClass());
		ValrerenContext context = ValrerenContext.getInstance();
		// A fresh install stores one App row, whose multievent flag is false for this bundled
		// configuration.
		assertFalse(((App) context.getDatabaseManager().getAppRepository().findOne()).multievent);
		AppEvent event = (AppEvent) context.getDatabaseManager().getAppEventRepository().findOne();
		assertEquals("1", event.id);
		assertEquals("Harbour Tech Days 2027", home.getTitle());
		assertTrue(context.getAppPref().config.installed);
		// 29 is the database version the launch records; the upgrade test expects the same number
		// after copying the bundled database.
		assertEquals(Integer.valueOf(29), context.getAppPref().config.databaseVersion);
		assertEquals("en", context.getAppPref().config.global.defaultLaguage);
		List<String> names = sectionNames(home);
		// The bundled event has 13 sections, and the first is Agenda.
		assertEquals(13, names.size());
		assertEquals("Agenda", names.get(0));
		assertTrue(names.contains("Comments wall"));
	}

	@Test
	public void upgradeWithoutDatabaseVersionCopiesTheBundledDatabaseFallingBackToTheDefaultLanguage() throws Exception {
		// There is no valreren_db_fr: the raw lookup falls back to the configured default language.
		Locale.setDefault(Locale.FRENCH);
		ValrerenContext context = ValrerenContext.getInstance();
		AppPreferences preferences = context.getAppPref();
		// Saving installed=true with the default language "en" before the launch makes the splash
		// treat this as an existing install with no database version recorded. save() must run
		// before launch(), because the splash reads the preferences as it starts.
		preferences.config.installed = true;
		preferences.config.global.defaultLaguage = "en";
		preferences.save();

		Activity home = launch();

		assertEquals(HomeActivity.class, home.getClass());
		// The launch fills in the missing database version after copying the bundled database.
		assertEquals(Integer.valueOf(29), preferences.config.databaseVersion);
		assertEquals(13, sectionNames(home).size());
		AppEvent event = (AppEvent) context.getDatabaseManager().getAppEventRepository().findOne();
		// The event image exists on disk only if the bundled files were copied along with the
		// database; the PhotoManager locates the file by hashing the image URL together with the
		// event.
		assertTrue(context.getPhotoManager().getFileHashed("https://cdn.example.com/1/event.png", event).exists());
	}
}
