/*
 * Tests of the content screens reached from the sample event's home, each started from home rows
 * after a launch against the local server. rows() renders every adapter row through getView and
 * keeps the texts of visible views, and tapRow clicks the row showing a given text. The opens()
 * and tap() helpers check and return what each click starts. Some tests first change stored
 * sponsors, items or the app record so the screens read the altered data when they open.
 */
package com.valreren.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.activity.AgendaItemDetailActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.ShowDocumentActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Sponsor;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Sponsors, generic items, notifications, documents, maps, images and web pages, run from the sample event's home. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

	private ApiServer server;
	private Activity home;
	private ValrerenContext context;

	@Before
	public void launch() throws Exception {
		server = ApiServer.start(8089, new File("stubs/server/data.json"));
		home = AppRun.start(AppRun.launchUntil(HomeActivity.class));
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The visible texts of each row of the screen's list. */
	private static List<List<String>> rows(Activity screen) {
		// getView is called with no convert view, so each row is built fresh, exactly as it would
		// be rendered.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, null)));
		}
		return rows;
	}

	private static int row(Activity screen, String text) {
		// List.contains compares whole texts, so looking up "Read" does not match a row showing
		// "Unread".
		List<List<String>> rows = rows(screen);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the list row showing the text and returns what it starts. */
	private static Intent tapRow(Activity screen, String text) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list);
		int position = row(screen, text);
		// A freshly built row view is passed with the click, and the position also serves as the
		// row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// The start is awaited for at most one second.
		return AppRun.nextActivity(screen, 1000);
	}

	private static Intent opens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent tap(Activity screen, View view) throws Exception {
		assertTrue(view.performClick());
		return AppRun.nextActivity(screen, 1000);
	}

	private Activity openSection(String name) throws Exception {
		return AppRun.start(tapRow(home, name));
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE contributes nothing, and neither do its children: the loop
		// condition stops before the first child.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	private static View first(Activity screen, int group) {
		// Widget containers are filled at runtime, so their first child is the first item shown.
		return ((ViewGroup) screen.findViewById(group)).getChildAt(0);
	}

	private static String loadedUrl(Activity screen) {
		// Robolectric's shadow records the last URL passed to the WebView's load call.
		return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private void retag(String id, String tags) {
		SponsorRepository sponsors = context.getDatabaseManager().getSponsorRepository();
		Sponsor sponsor = sponsors.findOneById(id);
		// Tags are stored as a JSON array string, and "[]" leaves the sponsor untagged.
		sponsor.tags = tags;
		sponsors.createOrUpdate(sponsor);
	}

	@Test
	public void sponsorsAreGroupedUnderTheirFirstTagUntaggedLastAndOpenTheirDetail() throws Exception {
		// A(Gold), B(none), C(Silver), D(Gold) list as A, D, C, B under the headers Gold and Silver.
		retag("sp2", "[]");
		retag("sp4", "[\"tag3\"]");

		Activity list = openSection("Sponsors");

		// A group's header is drawn inside the first row of that group, not as a row of its own,
		// so four sponsors make four rows.
		assertEquals("[[Gold, Northwind Labs], [Harbour Bakery], [Silver, Tide Media], [Quay Systems]]", rows(list).toString());
		Activity sponsor = AppRun.start(opens(SponsorDetailActivity.class, tapRow(list, "Tide Media")));
		assertEquals("Tide Media", sponsor.getTitle());
		// The detail lists the sponsor's name, text, a Tags label and its tag names.
		assertEquals("[Tide Media, News from the coast., Tags, Silver]", texts(sponsor.findViewById(R.id.detail_container)).toString());
	}

	@Test
	public void genericItemsShowTheirPhotoTheirDocumentsAndTheirVideos() throws Exception {
		Activity list = openSection("Practical info");

		Activity description = AppRun.start(opens(GenericItemDetailActivity.class, tapRow(list, "About the venue")));
		assertTrue(texts(description.findViewById(R.id.description)).contains("The old customs house, 1 Harbour Road."));
		Intent image = opens(ShowImageActivity.class, tap(description, description.findViewById(R.id.photo)));
		// The photo opens the image screen on the photo's URL.
		assertEquals("https://cdn.example.com/1/venue.png", image.getStringExtra("url"));

		Activity documents = AppRun.start(tapRow(list, "Travel guide"));
		// The item's files are not stored documents: a tap opens the file's URL.
		assertEquals(Uri.parse("https://cdn.example.com/1/travel.pdf"), tap(documents, first(documents, R.id.widget_documents)).getData());

		Activity videos = AppRun.start(tapRow(list, "Welcome video"));
		// Videos open through the link's URI and not through a screen of the app.
		assertEquals(Uri.parse("https://video.example.com/welcome"), tap(videos, first(videos, R.id.widget_videos)).getData());
	}

	@Test
	public void descriptionItemWithNoPhotoShowsItsTextAndNoImageToOpen() throws Exception {
		BaseRepository<GenericItem> items = context.getDatabaseManager().getGenericItemRepository();
		GenericItem venue = items.findOneById("g1");
		JsonObject data = JsonParser.parseString(venue.itemData).getAsJsonObject();
		// The photo key is removed from the item's stored JSON and written back with a raw SQL
		// update on the genericitem row.
		data.remove("photo");
		items.getDao().updateRaw("UPDATE genericitem SET itemData = ? WHERE _id = ?", data.toString(), "g1");

		Activity description = AppRun.start(tapRow(openSection("Practical info"), "About the venue"));
		assertTrue(texts(description.findViewById(R.id.description)).contains("The old customs house, 1 Harbour Road."));
		// performClick returns false when the view has no click listener, so a missing photo
		// leaves nothing to open.
		assertFalse(description.findViewById(R.id.photo).performClick());
	}

	@Test
	public void linkItemOpensTheBrowserOnItsUrlAndFinishesItsHost() throws Exception {
		Activity list = openSection("Practical info");
		// The controller is kept so the activity can still be checked after it finishes itself
		// during setup.
		ActivityController<GenericItemDetailActivity> link = Robolectric.buildActivity(GenericItemDetailActivity.class, tapRow(list, "City transport")).setup();

		Intent browser = opens(EmbedBrowserActivity.class, AppRun.nextActivity(link.get(), 1000));
		// The link item starts the browser and then finishes its own detail screen.
		assertTrue(link.get().isFinishing());
		assertEquals("https://transport.example.com", loadedUrl(AppRun.start(browser)));
	}

	@Test
	public void notificationShowsItsAgendaItemAndMovesToTheReadGroup() throws Exception {
		// A controller is used so the list can be paused and resumed later, which makes it reload.
		ActivityController<NotificationListActivity> list = Robolectric.buildActivity(NotificationListActivity.class, tapRow(home, "News")).setup();
		// Unread notifications come first under their header.
		assertEquals(0, row(list.get(), "Unread"));

		Activity detail = AppRun.start(tapRow(list.get(), "The opening keynote starts at 9"));
		assertEquals("Opening keynote", texts(first(detail, R.id.widget_agendas)).get(0));
		Intent agenda = opens(AgendaItemDetailActivity.class, tap(detail, first(detail, R.id.widget_agendas)));
		assertEquals("a1", agenda.getStringExtra("id"));

		list.pause().resume();
		int count = rows(list.get()).size();
		// Once read, the notification moves to the last row, below the Read header one row above
		// it.
		assertEquals(count - 2, row(list.get(), "Read"));
		assertEquals(count - 1, row(list.get(), "The opening keynote starts at 9"));
	}

	@Test
	public void votingTrackNotificationOpensItsPage() throws Exception {
		Activity list = openSection("News");
		Activity detail = AppRun.start(tapRow(list, "Rate the sensors workshop"));

		Intent voting = opens(VotingTrackActivity.class, tap(detail, first(detail, R.id.voting_track_items)));

		assertEquals("https://vote.example.com/vt1", loadedUrl(AppRun.start(voting)));
	}

	@Test
	public void downloadableDocumentIsDownloadedThenOpenedFromItsStoredFile() throws Exception {
		Activity document = AppRun.start(tapRow(openSection("Documents"), "Programme"));

		// With downloads on, the button downloads the file and opens the stored copy with
		// ACTION_VIEW.
		Intent open = tap(document, document.findViewById(R.id.downloadDocument));

		assertEquals(Intent.ACTION_VIEW, open.getAction());
		File stored = new File(open.getData().getPath());
		assertEquals(context.getDocumentManager().getFilePath("http://localhost:8089/files/1/programme.pdf"), stored);
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/1/programme.pdf").toPath()), Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void documentNotDownloadableOpensInTheDocumentViewer() throws Exception {
		App app = context.getApp();
		app.documentsDownloadable = false;
		// The changed flag is saved through the context so the document screen reads it when it
		// opens.
		context.updateApp(app);
		Activity document = AppRun.start(tapRow(openSection("Documents"), "Programme"));

		Intent viewer = opens(ShowDocumentActivity.class, tap(document, document.findViewById(R.id.downloadDocument)));

		assertEquals("http://localhost:8089/files/1/programme.pdf", loadedUrl(AppRun.start(viewer)));
	}

	@Test
	public void tagOfADocumentOpensTheDocumentsListOnThatTag() throws Exception {
		Activity document = AppRun.start(tapRow(openSection("Documents"), "Programme"));

		Intent tagged = opens(DocumentListActivity.class, tap(document, first(document, R.id.tags)));

		// The list opened by the tag holds only the document that carries it.
		assertEquals("[[Programme]]", rows(AppRun.start(tagged)).toString());
	}

	@Test
	public void mapWithALocationShowsItsMarkerAndOneWithoutShowsItsImage() throws Exception {
		Activity maps = openSection("Maps");
		Activity hall = AppRun.start(tapRow(maps, "Main hall"));

		assertEquals(View.VISIBLE, hall.findViewById(R.id.map).getVisibility());
		assertEquals("Northwind Labs", texts(first(hall, R.id.widget_sponsors)).get(0));
		Intent marker = tap(hall, first(hall, R.id.map));
		// The geo URI gives the coordinates with six decimals both as the point and in the query,
		// followed by the place's label.
		assertEquals("geo:41.141300,-8.611000?q=41.141300,-8.611000(1 Harbour Road, Porto)", marker.getData().toString());

		Activity level = AppRun.start(tapRow(maps, "Level 1"));
		// A map without a location hides the map view and shows its image, which opens the image
		// screen.
		assertEquals(View.GONE, level.findViewById(R.id.map).getVisibility());
		Intent image = tap(level, level.findViewById(R.id.image));
		assertEquals("https://cdn.example.com/1/level1.png", image.getStringExtra("url"));
	}

	@Test
	public void imageScreenShowsTheStoredImageOrThePicassoOneWithItsDateAndCaption() throws Exception {
		// With no METHOD extra, the screen takes its default path for a stored image.
		Intent stored = new Intent(home, ShowImageActivity.class);
		stored.putExtra(ShowImageActivity.URL, "https://cdn.example.com/1/venue.png");
		final Activity event = AppRun.start(stored);
		AppRun.waitUntil(() -> ((ImageView) event.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);

		Intent gallery = new Intent(home, ShowImageActivity.class);
		gallery.putExtra(ShowImageActivity.URL, Uri.fromFile(new File("stubs/server/files/1/gallery-stage.png").getAbsoluteFile()).toString());
		gallery.putExtra(ShowImageActivity.METHOD, ShowImageActivity.METHOD_PICASSO);
		gallery.putExtra(ShowImageActivity.EXTRA_TIMESTAMP, 1804582800000L);
		gallery.putExtra(ShowImageActivity.EXTRA_TEXT, "The stage");
		// The count taken before the screen exists lets the test check later that the screen's own
		// threads have ended.
		int picassoThreads = picassoThreads();
		ActivityController<ShowImageActivity> shown = Robolectric.buildActivity(ShowImageActivity.class, gallery).setup();
		Activity screen = shown.get();
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		// Picasso hands its results to the main thread after a delay: the clock has to move.
		for (int i = 0; i < 200 && image.getDrawable().getIntrinsicWidth() != 64; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(64, image.getDrawable().getIntrinsicWidth());
		// Only the start is checked: the date is written as month name, two-digit day and year,
		// and the text after that is not compared.
		assertTrue(((TextView) screen.findViewById(R.id.date)).getText().toString().startsWith("March 09, 2027"));
		assertEquals("The stage", ((TextView) screen.findViewById(R.id.text)).getText().toString());

		// The screen's own Picasso stops its threads with the screen.
		shown.pause().stop().destroy();
		// The screen's threads may take a moment to end after destroy, so the count is awaited
		// instead of read once.
		AppRun.waitUntil(() -> picassoThreads() <= picassoThreads);
	}

	private static int picassoThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Picasso's worker threads are found by their "Picasso-" name prefix; only live ones
			// are counted.
			if (thread.isAlive() && thread.getName().startsWith("Picasso-")) {
				count++;
			}
		}
		return count;
	}
}
