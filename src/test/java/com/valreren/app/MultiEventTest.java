/*
 * Runs a new user's launch of a multi-event app against an ApiServer fed with a rewritten copy of
 * the stub data. firstLaunch marks the app as multievent, moves event 1 a week ahead at version 4,
 * adds a past event 3 dated 300 days back and writes the result to target/multievent/data.json. It
 * then starts the server on the port of the configured API URL and launches until
 * MyEventsActivity. The tests cover the all-events list and its detail, redeeming a code for an
 * unpublished event, the background update service and the five-minute throttle in checkForUpdate,
 * which is reached through reflection.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A new user of a multi-event app: the stand-in's app config says multievent, and it has event 1 in a newer version
 * than the bundled one, event 2 unpublished (redeem code PREVIEW2) and a past event 3.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiEventTest {

	/**
	 * One day in seconds, 86400, because date_from and date_to are epoch seconds; now is taken as
	 * milliseconds divided by 1000.
	 */
	private static final long DAY = 24 * 3600;

	private ApiServer server;
	private Activity myEvents;
	private ValrerenContext context;

	/**
	 * Builds an event body that lasts one day from its start; for example, from = now + 7*DAY
	 * gives date_to = now + 8*DAY.
	 */
	private static JsonObject event(int version, long from) {
		JsonObject event = new JsonObject();
		event.addProperty("version", version);
		event.addProperty("date_from", from);
		event.addProperty("date_to", from + DAY);
		return event;
	}

	@Before
	public void firstLaunch() throws Exception {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject app = new JsonObject();
		app.addProperty("multievent", true);
		data.add("app", app);
		long now = System.currentTimeMillis() / 1000;
		JsonArray events = data.getAsJsonArray("events");
		// Replaces event 1's body with version 4 starting a week from now; the launch stores
		// version 3, as the background test asserts, so the server copy is newer.
		events.get(0).getAsJsonObject().add("event", event(4, now + 7 * DAY));
		JsonObject past = new JsonObject();
		past.addProperty("id", "3");
		past.add("event", event(1, now - 300 * DAY));
		past.getAsJsonObject("event").addProperty("name", "Harbour Tech Days 2025");
		// The past event's photo is an object with no fields.
		past.getAsJsonObject("event").add("photo", new JsonObject());
		events.add(past);
		// Two levels below the project, as stubs/server, so the data file's relative paths hold.
		File file = new File("target/multievent/data.json");
		// The target/multievent directory may not exist yet, and Files.write fails if the parent
		// is missing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The port comes from the app's configured API URL, so the server listens where the app
		// connects.
		server = ApiServer.start(URI.create(ValrerenContext.getInstance().getConfigString("com.valreren.app.CONFIG_API_URL")).getPort(), file);

		// AppRun.launchUntil's result is handed to AppRun.start, and the resulting My events
		// screen is kept for the tests.
		myEvents = AppRun.start(AppRun.launchUntil(MyEventsActivity.class));
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static List<String> titles(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated through getView and its R.id.title text is read, so section
			// header rows such as "Upcoming events" are listed too.
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private Activity next(Activity activity) throws Exception {
		// The limit of 20000 allows for screens that wait on server responses before starting the
		// next activity.
		return AppRun.start(AppRun.nextActivity(activity, 20000));
	}

	private Activity allEvents() throws Exception {
		myEvents.findViewById(R.id.all_events_button).performClick();
		return next(myEvents);
	}

	private int storedVersion(String id) {
		// Reads the stored version of an event; this throws a NullPointerException if no row has
		// that id.
		return ((AppEvent) context.getDatabaseManager().getAppEventRepository().findOneById(id)).version;
	}

	@Test
	public void allEventsListsTheStandInsPublishedEventsUpcomingThenPastAndATapShowsTheDetail() throws Exception {
		assertTrue(context.getApp().multievent);
		assertEquals(Arrays.asList("Harbour Tech Days 2027"), titles(myEvents));
		final Activity all = allEvents();
		// The all-events list fills only after the server replies, so the test polls until it has
		// rows.
		AppRun.waitUntil(() -> ((ListView) all.findViewById(R.id.list)).getAdapter().getCount() > 0);

		assertEquals(Arrays.asList("Upcoming events", "Harbour Tech Days 2027", "Past events", "Harbour Tech Days 2025"), titles(all));

		((ListView) all.findViewById(R.id.list)).performItemClick(null, 3, 3);
		AppRun.waitUntil(() -> "Harbour Tech Days 2025".equals(String.valueOf(all.getTitle())));
		// The past event's detail offers exactly one action.
		assertEquals(1, ((ViewGroup) all.findViewById(R.id.actions)).getChildCount());
	}

	@Test
	public void aRedeemCodeShowsTheUnpublishedEventWhoseDownloadOpensItsHome() throws Exception {
		final Activity all = allEvents();
		((EditText) all.findViewById(R.id.redeem_code)).setText("PREVIEW2");
		all.findViewById(R.id.redeem_button).performClick();
		// The screen's title changes to the unpublished event's name once the server accepts the
		// code.
		AppRun.waitUntil(() -> "Harbour Tech Days 2028".equals(String.valueOf(all.getTitle())));

		((ViewGroup) all.findViewById(R.id.actions)).getChildAt(0).performClick();
		Activity home = next(all);

		assertEquals(HomeActivity.class, home.getClass());
		assertEquals("Harbour Tech Days 2028", home.getTitle());
		assertEquals("2", context.getCurrentAppEvent().id);
		// The redeemed event is stored at version 0.
		assertEquals(0, storedVersion("2"));
		// Opening the event's home finishes the all-events screen.
		assertTrue(all.isFinishing());
	}

	@Test
	public void theBackgroundCheckFindsTheNewerVersionOnTheServerAndSyncsTheEvent() throws Exception {
		((ListView) myEvents.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals(HomeActivity.class, next(myEvents).getClass());
		assertEquals(3, storedVersion("1"));

		// Robolectric records the started service without running it; building the service from
		// that intent and calling startCommand runs the check.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckUpdatesBackgroundService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CheckUpdatesBackgroundService.class, service).create().startCommand(0, 1);

		// The update lands asynchronously, so the test polls until the current event reaches
		// version 4.
		AppRun.waitUntil(() -> context.getCurrentAppEvent().version == 4);
		assertEquals(4, storedVersion("1"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void checkForUpdateQueuesOneCheckPerEventInFiveMinutes() throws Exception {
		context.setCurrentAppEvent((AppEvent) context.getDatabaseManager().getAppEventRepository().findOneById("1"));
		List<Runnable> started = new ArrayList<Runnable>();
		// AsyncTask work is collected into started instead of being run, so started.size() counts
		// the checks that were queued.
		ShadowPausedAsyncTask.overrideExecutor(started::add);

		context.checkForUpdate();
		// A second call within five minutes for the same event queues nothing.
		context.checkForUpdate();
		assertEquals(1, started.size());

		Field field = ValrerenContext.class.getDeclaredField("checkForUpdateEvents");
		field.setAccessible(true);
		HashMap<String, Long> checks = (HashMap<String, Long>) field.get(null);
		// The static map holds each event id's last check time in milliseconds. Moving event 1's
		// entry back by 5*60*1000+1 = 300001 ms puts it just past the five-minute window, so the
		// next call queues a new check.
		checks.put("1", checks.get("1") - 5 * 60 * 1000 - 1);
		context.checkForUpdate();
		assertEquals(2, started.size());
	}
}
