/*
 * Robolectric tests of the API tasks as started through the ApiTaskFragment of a bare Host
 * activity, against the local ApiServer on port 8089. Host records every onTaskFinished report as
 * an {action, result, exception} triple. run waits until a given number of new reports has arrived
 * and returns the last one. Tests then check both that report and what the local database and
 * saved user hold. Each test starts after a full first launch up to HomeActivity and stops the
 * server afterwards.
 */
package com.valreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.model.User;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.parser.CommentListParser;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The API tasks as the screens start them through their ApiTaskFragment, against the in-process back-end stand-in,
 * after a new user's first launch (bundled install, then the first-open sync with the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {

	/** A screen hosting the ApiTaskFragment that keeps what each task reported (action, result, exception). */
	public static class Host extends ValrerenActionBarActivity {
		/**
		 * Appended in arrival order; run reads it by index, so reports from earlier calls must
		 * stay in place.
		 */
		final List<Object[]> finished = new ArrayList<Object[]>();

		@Override
		public void onTaskFinished(Integer action, Object result, ApiException e) {
			finished.add(new Object[] {action, result, e});
			// Calling super keeps the base activity's own handling of each result.
			super.onTaskFinished(action, result, e);
		}

		/** Runs the calls and returns what was heard of the last of the tasks they start. */
		Object[] run(int tasks, Runnable calls) throws Exception {
			// The target count is taken before the calls start, e.g. with 3 earlier reports and
			// tasks 23 it waits for 26 reports and returns index 25. That entry is the last to
			// arrive, which need not be the last task started.
			final int end = finished.size() + tasks;
			calls.run();
			AppRun.waitUntil(() -> finished.size() >= end);
			return finished.get(end - 1);
		}

		Object[] run(Runnable call) throws Exception {
			return run(1, call);
		}
	}

	/**
	 * Tests that need other data copy this file into target/api-tasks-test instead of editing it.
	 */
	private static final File DATA = new File("stubs/server/data.json");

	private ApiServer server;
	private Host host;
	private ValrerenContext context;

	@Before
	public void firstLaunch() throws Exception {
		server = ApiServer.start(8089, DATA);
		// Runs the app until the home shows, so the bundled install and the first-open sync are
		// done before any test.
		AppRun.launchUntil(HomeActivity.class);
		host = Robolectric.buildActivity(Host.class).setup().get();
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void login() throws Exception {
		// Index 2 holds the exception, and null means the login succeeded.
		assertNull(host.run(() -> host.apiTaskFragment.login("at1@example.com", "carla-pass"))[2]);
	}

	@Test
	public void loginWithTheRightPasswordStoresTheUserAndTheAttendee() throws Exception {
		Object[] done = host.run(() -> host.apiTaskFragment.login("at1@example.com", "carla-pass"));

		assertEquals(5, done[0]);
		assertNull(done[2]);
		User user = AppRun.savedUser();
		assertTrue(user.getLogged());
		assertEquals("at1@example.com", user.getUsername());
		assertEquals("at1", user.getAttendee().getId());
		assertEquals("Carla Mendes", user.getAttendee().name);
	}

	@Test
	public void wrongPasswordGivesAnAlertingApiExceptionAndKeepsTheOldToken() throws Exception {
		// The token from the first launch, which a failed login must not replace.
		String oldToken = context.getApiManager().getToken().getAccessToken();

		ApiException e = (ApiException) host.run(() -> host.apiTaskFragment.login("at1@example.com", "wrong"))[2];

		// The server's refusal text becomes the exception message, flagged for alerting the user.
		assertTrue(e.mustAlertUser());
		assertEquals("Invalid credentials", e.getMessage());
		assertEquals(oldToken, context.getApiManager().getToken().getAccessToken());
		assertFalse(AppRun.savedUser().getLogged());
	}

	@Test
	public void appConfigIsReportedAndStoredOnlyWhenItChanged() throws Exception {
		App app = context.getApp();
		String title = app.title;
		// Changing and saving the title locally makes the server's config differ, so the first
		// task run sees a change.
		app.title = "Old title";
		context.updateApp(app);
		Runnable config = () -> {
			// The config task is queued on the context's task manager and launched from there, not
			// through the fragment.
			context.getManagerTask().addTask(new ApiAppConfigTask(host.apiTaskFragment));
			context.getManagerTask().launch();
		};

		Object[] changed = host.run(config);
		// The first run reports a SynAppConfigEvent and stores the server's title again.
		assertTrue(changed[1] instanceof SynAppConfigEvent);
		assertEquals(title, ((App) context.getDatabaseManager().getAppRepository().findOne()).title);

		// The second run finds nothing changed, so it reports no result and no exception, yet
		// still reports a finish, which run needs in order to return.
		Object[] unchanged = host.run(config);
		assertNull(unchanged[2]);
		assertNull(unchanged[1]);
	}

	@Test
	public void eventSyncInstallsTheNewContent() throws Exception {
		// The back-end now has the event renamed and its last agenda item removed.
		File dir = new File("target/api-tasks-test");
		dir.mkdirs();
		JsonObject sync = JsonParser.parseString(read(new File("src/main/res/raw/valreren_1_en.json"))).getAsJsonObject();
		JsonObject data = sync.getAsJsonObject("content").getAsJsonObject("data");
		data.getAsJsonObject("event").addProperty("name", "Harbour Tech Days 2027 (new dates)");
		// Drops the last agenda item from the served copy, which the test expects to be "a8", so
		// the sync must remove it locally.
		data.getAsJsonArray("agenda_items").remove(data.getAsJsonArray("agenda_items").size() - 1);
		Files.write(new File(dir, "valreren_1_en.json").toPath(), sync.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject conf = JsonParser.parseString(read(DATA)).getAsJsonObject();
		conf.getAsJsonArray("events").get(0).getAsJsonObject().addProperty("sync_file", "valreren_1_%s.json");
		Files.write(new File(dir, "data.json").toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
		// Restarts the server on the same port with the changed file, which points event 1 at the
		// new content.
		server.stop();
		server = ApiServer.start(8089, new File(dir, "data.json"));
		// The restarted stand-in knows no token yet.
		context.getApiManager().deleteToken();
		// Before the sync the item to be removed is still stored.
		assertTrue(context.getDatabaseManager().getAgendaRepository().findOneById("a8") != null);

		Object[] done = host.run(() -> host.apiTaskFragment.sync(context.getCurrentAppEvent()));

		assertEquals(1, done[0]);
		assertEquals("Harbour Tech Days 2027 (new dates)", ((AppEvent) done[1]).name);
		assertEquals("Harbour Tech Days 2027 (new dates)", ((AppEvent) context.getDatabaseManager().getAppEventRepository().findOneById("1")).name);
		// The sync deleted the item missing from the new content and kept the others.
		assertNull(context.getDatabaseManager().getAgendaRepository().findOneById("a8"));
		assertTrue(context.getDatabaseManager().getAgendaRepository().findOneById("a7") != null);
	}

	@Test
	public void createdCommentsAreListedTwentyFiveAPageLatestFirst() throws Exception {
		login();
		final AppEvent event = context.getCurrentAppEvent();

		// The wall has 3 comments dated during the event; 23 made now come before them. Page 1 holds the last 25
		// by date, page 2 the one before.
		Object[] created = host.run(23, () -> {
			// The 23 sends start one after another without waiting; run waits for 23 reports, and
			// the last of them must be "Comment 23".
			for (int i = 1; i <= 23; i++) {
				host.apiTaskFragment.sendComment(event, "Comment " + i, null, null);
			}
		});
		assertEquals("Comment 23", ((CommentCreateParser) created[1]).getComment().body);

		CommentListParser page1 = (CommentListParser) host.run(() -> host.apiTaskFragment.getCommentsList(event, 1, null))[1];
		assertEquals(2, page1.getMetadata().pageCount);
		List<Comment> comments = page1.getComments();
		assertEquals(25, comments.size());
		// 26 comments give 2 pages of 25. Page 1 lists its items by ascending date, so "Comment 2"
		// to "Comment 23" fill indices 0 to 21 and the three wall comments 22 to 24, leaving
		// "Comment 1" alone on page 2.
		assertEquals("Comment 2", comments.get(0).body);
		assertEquals("Comment 23", comments.get(21).body);
		CommentListParser page2 = (CommentListParser) host.run(() -> host.apiTaskFragment.getCommentsList(event, 2, null))[1];
		assertEquals(1, page2.getComments().size());
		assertEquals("Comment 1", page2.getComments().get(0).body);
	}

	@Test
	public void ratingIsMirroredInTheSavedAttendee() throws Exception {
		login();
		AgendaItem keynote = (AgendaItem) context.getDatabaseManager().getAgendaRepository().findOneById("a1");

		Object[] done = host.run(() -> host.apiTaskFragment.createRating(context.getCurrentAppEvent(), keynote, 4f));

		assertTrue(done[1] instanceof CreateRatingEvent);
		// The rating is copied into the saved user's attendee ratings, keyed by the agenda item
		// id.
		assertEquals(Float.valueOf(4f), AppRun.savedUser().getAttendee().ratings.get("a1").value);
	}

	@Test
	public void documentIsDownloadedOnceThenFoundStored() throws Exception {
		String url = "http://localhost:8089/files/1/programme.pdf";
		// The local path is derived from the URL before any download, so the test can check the
		// file itself.
		File stored = context.getDocumentManager().getFilePath(url);
		assertFalse(stored.exists());

		assertNull(host.run(() -> host.apiTaskFragment.downloadDocument(url))[2]);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/1/programme.pdf").toPath()), Files.readAllBytes(stored.toPath()));

		// Overwriting the stored file and downloading again shows that the second call finds the
		// file and does not fetch it again.
		Files.write(stored.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		assertNull(host.run(() -> host.apiTaskFragment.downloadDocument(url))[2]);
		assertEquals("kept", read(stored));
	}

	@Test
	public void documentCutOffMidwayIsReportedAndNotStored() throws Exception {
		// Port 0 lets the system pick a free port for a peer that the test controls.
		try (ServerSocket peer = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket connection = peer.accept()) {
					connection.getInputStream().read(new byte[4096]);
					// After reading the request the peer sends headers and one 10-byte chunk ("a"
					// is hex for 10), then closes without the final zero-length chunk, so the body
					// ends early.
					connection.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			String url = "http://localhost:" + peer.getLocalPort() + "/programme.pdf";

			// The cut body must give an ApiException and leave no document stored for the URL.
			assertTrue(host.run(() -> host.apiTaskFragment.downloadDocument(url))[2] instanceof ApiException);
			assertFalse(context.getDocumentManager().documentExists(url));
		}
	}

	@Test
	public void refusedCallGivesTheServerMessageAsAnAlertingApiException() throws Exception {
		// A code the sample data does not know is refused by the server.
		Object[] done = host.run(() -> host.apiTaskFragment.redeemEvent("NO-SUCH-CODE"));

		// A refused call reports no result, only the exception.
		assertNull(done[1]);
		ApiException e = (ApiException) done[2];
		assertEquals("Invalid code", e.getMessage());
		assertTrue(e.mustAlertUser());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
