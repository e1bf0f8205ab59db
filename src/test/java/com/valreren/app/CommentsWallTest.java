/*
 * Tests of the comments wall and galleries, run end to end against an HTTP server started in the
 * same process on port 8089. Before each test, a copy of the sample data file is written under
 * target with shifted dates and 23 extra comments, the server is started on it, and the app is
 * launched up to the home. The tests log in through the home's task fragment and open sections by
 * tapping home rows. They wait on screen state with AppRun.waitUntil, because API calls run in
 * background tasks that post to the main looper. The polling test moves Robolectric's clock by
 * hand to each scheduled poll and measures the waits between polls.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The comments wall and the galleries as a user reaches them from the home, against the in-process back-end stand-in.
 * The event's wall holds 23 comments older than the sample's 3: 26 in all, two pages of 25.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsWallTest {

	/**
	 * Started in setup and stopped after each test. A test that replaces it must assign the new
	 * server here so that stopServer stops it.
	 */
	private ApiServer server;
	private Activity home;
	private ValrerenContext context;

	@Before
	public void firstLaunch() throws Exception {
		File dir = new File("target/comments-wall-test");
		dir.mkdirs();
		JsonObject conf = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// The path climbs two levels, the depth of the copy's folder below the project, so that it
		// still reaches the sample's stub files.
		conf.addProperty("files_dir", "../../stubs/server/files");
		// Dated before now (the sample's are during the 2027 event), so that new comments come last.
		for (JsonElement c : conf.getAsJsonArray("comments")) {
			c.getAsJsonObject().addProperty("created_at", c.getAsJsonObject().get("created_at").getAsLong() - 100000000L);
		}
		// The created_at values rise with i, so Early 1 is the oldest comment of all. Of the 26
		// comments, page one holds the 25 newest, starting at Early 2; Early 1 only shows once the
		// older page loads.
		for (int i = 1; i <= 23; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", "early" + i);
			c.addProperty("event_id", "1");
			c.addProperty("attendee_id", "at2");
			c.addProperty("body", "Early " + i);
			c.addProperty("created_at", 1704500000L + i);
			conf.getAsJsonArray("comments").add(c);
		}
		File data = new File(dir, "data.json");
		Files.write(data.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
		// Every URL the tests assert points at this port.
		server = ApiServer.start(8089, data);
		// launchUntil follows the splash until the home is opened, and start then builds the home
		// itself.
		home = AppRun.start(AppRun.launchUntil(HomeActivity.class));
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void login() throws Exception {
		((ValrerenActionBarActivity) home).apiTaskFragment.login("at1@example.com", "carla-pass");
		AppRun.waitUntil(() -> context.getApiManager().isUserLogged());
	}

	/** Taps the home's row of the section and starts the screen it opens. */
	private Activity open(String section) throws Exception {
		ListView sections = home.findViewById(R.id.list);
		for (int i = 0; i < sections.getCount(); i++) {
			// String.equals is true only for a String with the same characters, so the home
			// adapter's items must be the section names themselves.
			if (section.equals(sections.getItemAtPosition(i))) {
				sections.performItemClick(null, i, i);
			}
		}
		// The intent is read without turning the looper, so the row click must start the section's
		// screen directly.
		return AppRun.start(shadowOf(home).getNextStartedActivity());
	}

	private static ListView pageOne(Activity wall) throws Exception {
		ListView list = wall.findViewById(R.id.send_comment_list);
		// 25 rows means page one has fully arrived; the 26th comment belongs to the older page.
		AppRun.waitUntil(() -> list.getCount() == 25);
		return list;
	}

	private static Comment comment(ListView list, int position) {
		// A negative position counts from the end: with 26 rows, -1 becomes 25, the newest comment
		// at the bottom.
		return (Comment) list.getItemAtPosition(position < 0 ? list.getCount() + position : position);
	}

	@Test
	public void wallShowsPageOneLoadsOlderPagesAboveAndSendsText() throws Exception {
		final List<Object> unread = new ArrayList<Object>();
		// An Otto subscriber that records each NewCommentsEvent, so the test can wait for the
		// count that the login check posts.
		Object subscriber = new Object() {
			@Subscribe
			public void on(NewCommentsEvent event) {
				unread.add(event);
			}
		};
		ValrerenApplication.bus.register(subscriber);
		login();
		// The login's check counts the others' comments (24); opening the wall clears the count.
		AppRun.waitUntil(() -> unread.size() == 1);
		assertEquals(24, context.getNbUnReadComments());

		Activity wall = open("Comments wall");
		assertEquals(0, context.getNbUnReadComments());
		ListView list = pageOne(wall);
		assertEquals("Early 2", comment(list, 0).body);
		assertEquals("View from the stage", comment(list, -1).body);

		// After scrolling to the first row, the test turns the looper so the list's scroll
		// handling runs before the button's visibility is read.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View more = wall.findViewById(R.id.more_comment_button);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// 26 is the 25 of page one plus the one older comment. The button then hides, because
		// nothing older is left.
		AppRun.waitUntil(() -> list.getCount() == 26);
		assertEquals("Early 1", comment(list, 0).body);
		assertEquals("Early 2", comment(list, 1).body);
		assertEquals(View.GONE, more.getVisibility());

		// Blank text sends nothing: the next comment is the only one added, at the bottom.
		EditText field = wall.findViewById(R.id.new_comment_text_edit);
		field.setText("  ");
		wall.findViewById(R.id.new_comment_button).performClick();
		field.setText("Hello wall");
		wall.findViewById(R.id.new_comment_button).performClick();
		AppRun.waitUntil(() -> "Hello wall".equals(comment(list, -1).body));
		// The list is at 27 (26 plus the text comment), which shows that the blank press added no
		// row.
		assertEquals(27, list.getCount());
		// The field is emptied after a successful send.
		assertEquals("", field.getText().toString());
	}

	@Test
	public void emptyWallOfASectionWithACustomIconAndNoIconUrlShowsItsNotice() throws Exception {
		// The running server is stopped so a new one can be started on the same port with an empty
		// comments list.
		server.stop();
		JsonObject conf = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		conf.add("comments", new JsonArray());
		conf.addProperty("files_dir", "../../stubs/server/files");
		File data = new File("target/comments-wall-test/empty.json");
		Files.write(data.toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
		server = ApiServer.start(8089, data);
		context.getApiManager().deleteToken();
		// The section is changed in the local database, so the wall reads the custom icon from
		// storage when it opens.
		Section section = (Section) context.getDatabaseManager().getSectionRepository().findOneById("sec11");
		section.icon = "icon_type_custom";
		context.getDatabaseManager().getSectionRepository().createOrUpdate(section);

		Activity wall = open("Comments wall");
		// The empty result comes from a background request, so the notice is awaited instead of
		// checked at once.
		AppRun.waitUntil(() -> wall.findViewById(R.id.no_comments_warning).getVisibility() == View.VISIBLE);
	}

	/** Runs after the tasks started before it, and waits until their results have reached the screens. */
	private static void settle() throws Exception {
		final List<Object> done = new ArrayList<Object>();
		// AsyncTask.execute runs tasks one after another on the serial executor. This empty task
		// therefore finishes after every task queued before it, and its onPostExecute is queued on
		// the main looper behind their results.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done.add(none);
			}
		}.execute();
		AppRun.waitUntil(() -> done.size() == 1);
	}

	/** A comment posted elsewhere, in a later second than the wall's last check (the API counts whole seconds). */
	private void postElsewhere(String body) throws Exception {
		settle();
		// The loop spins until the wall-clock second changes, so the new comment's whole-second
		// time is later than the second of the last poll.
		long second = new Date().getTime() / 1000;
		while (new Date().getTime() / 1000 == second) {
			Thread.sleep(20);
		}
		new ApiCreateCommentTask(null, context.getCurrentAppEvent(), body, null, null).execute();
		// Waits for the create task's request to finish before the next poll is reached.
		settle();
	}

	/**
	 * Scheduled time of the previous poll. It starts at 0, so the first nextPoll result is
	 * meaningless and the test discards it.
	 */
	private long polledAt;

	/** Turns the clock to the wall's next poll (the last thing scheduled), lets it finish and returns the wait since the one before. */
	private long nextPoll() throws Exception {
		// This relies on the wall's next poll being the latest task scheduled on the main looper.
		long at = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
		// Idling for exactly the gap moves the clock to the poll's time and runs everything due up
		// to it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(at - SystemClock.uptimeMillis()));
		// The poll's request runs in the background, and its result must reach the list before the
		// next poll is looked up.
		settle();
		long wait = at - polledAt;
		polledAt = at;
		return wait;
	}

	@Test
	public void pollingWaitDoublesUpToFiveMinutesAndIsOneSecondAfterAPollThatBroughtComments() throws Exception {
		login();
		ListView list = pageOne(open("Comments wall"));
		// This first call only sets polledAt, so its return value is ignored.
		nextPoll();
		assertEquals(4000, nextPoll());
		postElsewhere("News");
		assertEquals(8000, nextPoll());
		assertEquals("News", comment(list, -1).body);
		// A poll's wait is set as it starts, from the poll before it.
		assertEquals(16000, nextPoll());
		// The poll that brought News resets the following wait to one second.
		assertEquals(1000, nextPoll());
		// From 2000 the wait doubles: 2000, 4000 and so on up to 256000. The next doubling, to
		// 512000, is capped at 300000, and later waits stay there.
		for (long wait = 2000; wait < 300000; wait *= 2) {
			assertEquals(wait, nextPoll());
		}
		assertEquals(300000, nextPoll());
		assertEquals(300000, nextPoll());
	}

	@Test
	public void photoCommentPostsThePickedImageAsBase64AndShowsInTheWall() throws Exception {
		login();
		Activity wall = open("Comments wall");
		ListView list = pageOne(wall);
		File picked = new File(wall.getCacheDir(), "picked.png");
		// The file is copied into the wall's cache dir so that a file Uri to it can be returned as
		// the picker's result.
		Files.copy(new File("stubs/server/files/1/gallery-stage.png").toPath(), picked.toPath());

		wall.findViewById(R.id.addImagebutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent picker = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Robolectric does not pass results between activities, so the picked file is handed to
		// the wall by hand.
		shadowOf(wall).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent preview = shadowOf(wall).getNextStartedActivity();
		// The wall reacts to the picked image by starting a screen for the photo comment, which is
		// built here so it can be filled in.
		Activity imageComment = AppRun.start(preview);
		((EditText) imageComment.findViewById(R.id.text)).setText("The stage");
		imageComment.findViewById(R.id.send_button).performClick();
		assertTrue(imageComment.isFinishing());
		// The finished screen's result code and intent are relayed to the wall, as the system
		// would do.
		shadowOf(wall).receiveResult(preview, shadowOf(imageComment).getResultCode(), shadowOf(imageComment).getResultIntent());

		AppRun.waitUntil(() -> "The stage".equals(comment(list, -1).body));
		// The image is fetched back from the server at the comment's URL. Its 64 by 48 size shows
		// that the picked picture's pixels reached the server.
		try (InputStream in = new URL(comment(list, -1).getImageUrl()).openStream()) {
			Bitmap posted = BitmapFactory.decodeStream(in);
			assertEquals(64, posted.getWidth());
			assertEquals(48, posted.getHeight());
		}
	}

	private static Intent tapFirst(Activity gallery) throws Exception {
		// The gallery fragment's root view is itself the grid.
		AdapterView<?> grid = (AdapterView<?>) ((android.support.v4.app.FragmentActivity) gallery).getSupportFragmentManager()
				.findFragmentById(R.id.galleryFragment).getView();
		// Images arrive from the server in the background, so the grid is empty until that result
		// is delivered.
		AppRun.waitUntil(() -> grid.getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Intent full = shadowOf(gallery).getNextStartedActivity();
		// Full-size images from a gallery are loaded with Picasso, as the METHOD extra shows.
		assertEquals(ShowImageActivity.METHOD_PICASSO, full.getIntExtra(ShowImageActivity.METHOD, 0));
		return full;
	}

	@Test
	public void galleriesShowTheirImagesAndATapOpensOneFullSize() throws Exception {
		Intent full = tapFirst(open("Gallery"));
		assertEquals("http://localhost:8089/files/1/gallery-harbour.png", full.getStringExtra(ShowImageActivity.URL));
		assertEquals("The harbour at dawn", full.getStringExtra(ShowImageActivity.EXTRA_TEXT));
		assertEquals(1804575600000L, full.getLongExtra(ShowImageActivity.EXTRA_TIMESTAMP, 0));
		ImageView image = AppRun.start(full).findViewById(R.id.image);
		// Picasso hands its results over in delayed batches: the clock turns while waiting.
		AppRun.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// 64 is the width of the stub gallery images, so a drawable of that width means the
			// real image replaced any placeholder.
			return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
		});

		Activity wall = open("Comments wall");
		// The wall's gallery menu item opens a gallery of the wall's photos, whose first item is
		// the stage picture.
		shadowOf(wall).clickMenuItem(R.id.gallery);
		full = tapFirst(AppRun.start(shadowOf(wall).getNextStartedActivity()));
		assertEquals("View from the stage", full.getStringExtra(ShowImageActivity.EXTRA_TEXT));
		assertTrue(full.getStringExtra(ShowImageActivity.URL).endsWith("/files/1/gallery-stage.png"));
	}
}
