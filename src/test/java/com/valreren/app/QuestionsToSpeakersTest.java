/*
 * Opens "Ask the speakers" from the home screen after a first launch against the ApiServer stub.
 * It checks which agenda items are listed, which depends on each item's questions window, and how
 * the search filters that list and shows an empty message. It also sends a question to a chosen
 * speaker and sees it listed. window() rewrites items in the agenda repository before the screen
 * is opened. rows() and items() turn the list adapter's items into titles, dropping header rows.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Questions to speakers as a new user reaches them from the home after the first launch, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsToSpeakersTest {

	private ApiServer server;
	private Activity home;

	@Before
	public void firstLaunch() throws Exception {
		// Port 8089 must match the API URL the app is configured with.
		server = ApiServer.start(8089, new File("stubs/server/data.json"));
		home = AppRun.start(AppRun.launchUntil(HomeActivity.class));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The rows by title (agenda items), section name or "" (day and hour headers). */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Agenda items map to their title, String items to themselves and anything else, such
			// as day or hour headers, to "".
			rows.add(item instanceof AgendaItem ? ((AgendaItem) item).title : item instanceof String ? (String) item : "");
		}
		return rows;
	}

	private static Activity tap(Activity activity, String row) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// indexOf returns -1 if the row is missing, and the click then targets no valid row, so
		// the next activity wait finds nothing.
		list.performItemClick(null, rows(list).indexOf(row), 0);
		// Waits up to 5000 for the tapped row to start an activity, then starts it.
		return AppRun.start(AppRun.nextActivity(activity, 5000));
	}

	private static List<String> items(Activity screen) {
		List<String> items = rows((ListView) screen.findViewById(R.id.list));
		// removeAll drops every "" entry, so only item titles and section names remain.
		items.removeAll(Arrays.asList(""));
		return items;
	}

	private static void window(String id, long from, long to) {
		AgendaRepository agenda = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository();
		AgendaItem item = agenda.findOneById(id);
		item.questionsDateFrom = new Date(from);
		item.questionsDateTo = new Date(to);
		// createOrUpdate writes the changed window back, so a screen opened afterwards reads it.
		agenda.createOrUpdate(item);
	}

	@Test
	public void onlyItemsWhoseQuestionWindowIsOpenAreListed() throws Exception {
		// hour is 3600000 ms.
		long now = System.currentTimeMillis(), hour = 3600000;
		// a1's window opens an hour from now and a5's closed an hour ago, so neither is listed.
		// a3's window is open now.
		window("a1", now + hour, now + 2 * hour);
		window("a3", now - hour, now + hour);
		window("a5", now - 2 * hour, now - hour);

		Activity screen = tap(home, "Ask the speakers");
		assertEquals(Arrays.asList("Panel: cities and ports", "Closing session"), items(screen));

		SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(screen).getOptionsMenu().findItem(R.id.menu_search));
		// Setting the query without submitting filters at once, and "closing" matches "Closing
		// session" despite the difference in case.
		search.setQuery("closing", false);
		assertEquals(Arrays.asList("Closing session"), items(screen));
		search.setQuery("keynote", false);
		TextView message = (TextView) screen.findViewById(R.id.no_items_message);
		// With no match, the list is empty and both the message and the icon are shown.
		assertEquals(0, items(screen).size());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No session is taking questions right now.", message.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_items_icon).getVisibility());
	}

	@Test
	public void sentQuestionIsListedAddressedToTheChosenSpeaker() throws Exception {
		Activity screen = tap(tap(home, "Ask the speakers"), "Panel: cities and ports");
		assertEquals(AgendaQuestionsActivity.class, screen.getClass());
		final ListView list = (ListView) screen.findViewById(R.id.list);
		Spinner speaker = (Spinner) screen.findViewById(R.id.speaker);
		// Index 2 of the speaker spinner is the second speaker of a3.
		assertEquals("Ben Okafor", speaker.getAdapter().getItem(2));

		speaker.setSelection(2);
		((TextView) screen.findViewById(R.id.full_name)).setText("Tess Lund");
		((TextView) screen.findViewById(R.id.question)).setText("How big are the ports?");
		screen.findViewById(R.id.send_button).performClick();
		// The question is sent to the server first, so the test polls until the list holds its
		// single row.
		AppRun.waitUntil(() -> list.getAdapter().getCount() == 1);

		// The row is inflated through getView to read the name, the addressee and the body as
		// displayed.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Tess Lund", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("Ben Okafor", ((TextView) row.findViewById(R.id.nameTo)).getText().toString());
		assertEquals("How big are the ports?", ((TextView) row.findViewById(R.id.body)).getText().toString());
	}
}
