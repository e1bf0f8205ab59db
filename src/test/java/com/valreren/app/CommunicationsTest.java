/*
 * Tests of the communications section, opened from the home in setup after a launch against the
 * local server. Each category level is a fragment that the activity swaps under one tag, so
 * level() turns the looper and reads the list of whichever fragment is on show. Rows are found by
 * the String value of the adapter items. The tests cover moving between levels, search, a
 * communication's detail, and a document that is downloaded once and then reused.
 */
package com.valreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.CommunicationDetailActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.ShowDocumentActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The communications section as a new user goes through it: opened from the home after the first launch. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationsTest {

	private ApiServer server;
	private CommunicationActivity screen;

	@Before
	public void openSection() throws Exception {
		server = ApiServer.start(8089, new File("stubs/server/data.json"));
		Activity home = AppRun.start(AppRun.launchUntil(HomeActivity.class));
		// tap reads the home's rows, clicks the Communications row and starts whatever the home
		// opens within 5 seconds.
		screen = (CommunicationActivity) tap(home, (ListView) home.findViewById(R.id.list), "Communications");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Activity tap(Activity activity, ListView list, String row) throws Exception {
		// The position is the index of the row's text among the adapter items' String values. A
		// text that is not present gives -1.
		list.performItemClick(null, rows(list).indexOf(row), 0);
		// The detail or section screen may be started after a looper turn, so nextActivity is used
		// instead of reading the queue once.
		return AppRun.start(AppRun.nextActivity(activity, 5000));
	}

	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	/** The list of the category level on show. */
	private ListView level() {
		// Turning the looper first runs any fragment transaction left pending by the last click,
		// so the lookup finds the new level's fragment.
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's framework FragmentManager holds the level fragments, and each fragment's
		// root view is the ListView.
		return (ListView) screen.getFragmentManager().findFragmentByTag(CommunicationActivity.TAG_COMMUNICATION_FRAGMENT).getView();
	}

	private void open(String row) {
		ListView list = level();
		// The click returns without waiting; the next call to level() turns the looper so the new
		// level is shown.
		list.performItemClick(null, rows(list).indexOf(row), 0);
	}

	@Test
	public void categoriesOpenLevelByLevelAndBackClimbsOneLevelThenLeaves() throws Exception {
		assertEquals(Arrays.asList("Press releases", "Organisers", "Welcome letter"), rows(level()));
		open("Press releases");
		assertEquals(Arrays.asList("2027", "Call for volunteers"), rows(level()));
		open("2027");
		assertEquals(Arrays.asList("Programme announced"), rows(level()));

		// Below the top level the home button is an up arrow.
		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertEquals(Arrays.asList("2027", "Call for volunteers"), rows(level()));
		// Back pops one level while below the top; at the top level it finishes the activity, as
		// the second press shows.
		screen.onBackPressed();
		assertEquals(Arrays.asList("Press releases", "Organisers", "Welcome letter"), rows(level()));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void searchNarrowsTheLevelOnShow() throws Exception {
		SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_search));
		// The upper-case query matches "Welcome letter", so the filter ignores case. Passing false
		// does not submit, so the list follows the typed text alone.
		search.setQuery("LETTER", false);
		assertEquals(Arrays.asList("Welcome letter"), rows(level()));
		search.setQuery("", false);
		// Clearing the query brings back all three top-level rows.
		assertEquals(3, rows(level()).size());
	}

	@Test
	public void communicationOpensItsDetail() throws Exception {
		Activity detail = tap(screen, level(), "Welcome letter");

		assertEquals(CommunicationDetailActivity.class, detail.getClass());
		assertEquals("Welcome letter", detail.getTitle());
		assertEquals("From the organisers", ((TextView) detail.findViewById(R.id.subtitle)).getText().toString());
		assertEquals("Welcome to Harbour Tech Days!", ((TextView) detail.findViewById(R.id.text)).getText().toString().trim());
		// Unlike Programme announced in the last test, whose button opens a document, this
		// communication's button stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void documentIsDownloadedOnceThenOpenedFromTheStoredFile() throws Exception {
		// The stored path is worked out from the document URL before any download, so it can be
		// compared with what the app opens.
		File stored = ValrerenContext.getInstance().getDocumentManager().getFilePath("http://localhost:8089/files/1/programme.pdf");
		open("Press releases");
		open("2027");
		ListView list = level();

		// A long press on the communication opens its document: downloaded, then handed to a viewer.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Up to 20 seconds for the download and the viewer start that follows it.
		Intent view = AppRun.nextActivity(screen, 20000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(stored), view.getData());
		// The stored file holds the server file's exact bytes.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/1/programme.pdf").toPath()), Files.readAllBytes(stored.toPath()));

		// From the detail the stored file is used; with no viewer installed it shows in the app.
		Files.write(stored.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		// With activity checks on, Robolectric throws when no activity resolves an intent, so the
		// ACTION_VIEW has no viewer and the app's fallback screen is used.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity detail = tap(screen, list, "Programme announced");
		detail.findViewById(R.id.button).performClick();
		Intent shown = AppRun.nextActivity(detail, 20000);
		assertEquals(ShowDocumentActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("http://localhost:8089/files/1/programme.pdf", shown.getStringExtra("url"));
		// The file still holds "kept", which shows that the detail reused the stored file instead
		// of downloading it again.
		assertEquals("kept", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));
	}
}
