/*
 * Opens the sample event's section screens as a user would: it launches from SplashActivity to the
 * home screen, taps rows found by their displayed text, long-presses rows and invokes action bar
 * items by title. rows() and texts() flatten each list row into its visible TextView texts, each
 * followed by "|", and position() and tap() find rows in that form. Other tests check agenda
 * grouping in days in different time zones, favourite overlaps, the two-pane layout and reading an
 * attendee from a cursor. The default time zone is restored after each test, since
 * TimeZone.setDefault is JVM-wide.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ActionMenuView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.activity.AgendaItemDetailActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.fragment.AgendaItemDetailFragment;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.repository.AgendaRepository;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The section screens of the sample event, opened from its home as a user opens them. */
@RunWith(RobolectricTestRunner.class)
public class SectionScreensTest {

	/**
	 * Captured per test instance, before any test changes the default.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static Activity section(String name) throws Exception {
		// Each section screen starts from a fresh launch, with a limit of 2500, and then taps the
		// named home row.
		Activity home = AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
		return tap(home, name);
	}

	private static void idle() {
		// Runs the work posted to the main looper, such as dialog and list updates triggered by a
		// click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row rather than reuse one.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of the list's rows as shown, one string a row. */
	private static List<String> rows(Activity activity) {
		ListView list = list(activity);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(row(list, i)));
		}
		return rows;
	}

	/**
	 * Walks the view tree depth-first, appending each visible TextView's text plus "|" and
	 * skipping invisible subtrees. For example, a row with a name and a subtitle becomes "Farid
	 * Haddad|Tide Media - Journalist|".
	 */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private static int position(Activity activity, String text) {
		List<String> rows = rows(activity);
		for (int i = 0; i < rows.size(); i++) {
			// Matches text when it is a row's first field or any whole later field, so a prefix of
			// a field does not match.
			if (rows.get(i).startsWith(text + "|") || rows.get(i).contains("|" + text + "|")) {
				return i;
			}
		}
		// Fails with the list's rows so the test output shows what was on screen.
		throw new AssertionError(text + " not in " + rows);
	}

	/** Taps the row showing the text and returns the screen it opens. */
	private static Activity tap(Activity activity, String text) throws Exception {
		ListView list = list(activity);
		int position = position(activity, text);
		// The row view is passed along and the position doubles as the id.
		list.performItemClick(row(list, position), position, position);
		// Waits up to 1000 for the tapped row to start an activity, then starts it.
		return AppRun.start(AppRun.nextActivity(activity, 1000));
	}

	private static void longPress(Activity activity, String text) {
		ListView list = list(activity);
		int position = position(activity, text);
		// Calls the list's long-click listener directly, which throws a NullPointerException if
		// the list has none.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		idle();
	}

	/** Picks the action bar's (or the selection bar's) item with that title, sub-menus included. */
	private static void menu(Activity activity, String title) {
		idle();
		MenuItem item = find(activity.getWindow().getDecorView(), title);
		if (item == null) {
			throw new AssertionError("no menu item " + title);
		}
		((MenuItemImpl) item).invoke();
		idle();
	}

	private static MenuItem find(View view, String title) {
		// An ActionMenuView's menu also holds the overflow items, so the search reaches those and
		// their sub-menus.
		if (view instanceof ActionMenuView) {
			return find(((ActionMenuView) view).getMenu(), title);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			MenuItem item = find(((ViewGroup) view).getChildAt(i), title);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(String.valueOf(item.getTitle()))) {
				return item;
			}
			// Sub-menus are searched depth-first before the next item is examined.
			MenuItem sub = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (sub != null) {
				return sub;
			}
		}
		return null;
	}

	private static FavouriteManager favourites() {
		return ValrerenContext.getInstance().getFavouriteManager();
	}

	private static AgendaItem session(String utc) {
		AgendaItem item = new AgendaItem();
		// Only the start time is set, which is all groupInDays needs.
		item.dateFrom = new Date(Instant.parse(utc).toEpochMilli());
		return item;
	}

	@Test
	public void longPressOnAnOverlappingSessionWarnsAndOnlyTheConfirmationAddsIt() throws Exception {
		Activity agenda = section("Agenda");
		longPress(agenda, "Workshop: mobile data");
		// The workshop overlaps nothing, so the long press adds it straight away with no dialog.
		assertTrue(favourites().isFavourite("agenda_item", "a2"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The panel overlaps the workshop added just before, so a warning appears and nothing is
		// added until it is confirmed.
		longPress(agenda, "Panel: cities and ports");
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This session overlaps another one in your Agenda. Add it anyway?", shadowOf(warning).getMessage().toString());
		assertFalse(favourites().isFavourite("agenda_item", "a3"));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(favourites().isFavourite("agenda_item", "a3"));
		View panel = row(list(agenda), position(agenda, "Panel: cities and ports"));
		// titleImage is visible on rows that are favourites.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.titleImage).getVisibility());
	}

	@Test
	public void dayMenuKeepsTheSessionsFromThatLocalMidnightUpToTheNext() throws Exception {
		// In Anchorage (UTC-9) the first sessions of the 9th and the 10th start at local midnight.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Anchorage"));
		Activity agenda = section("Agenda");
		// "Days" opens a dialog listing "All days" and then one row for each local day that has
		// sessions.
		menu(agenda, "Days");
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		ListView dayList = days.getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < dayList.getAdapter().getCount(); i++) {
			labels.add(texts(row(dayList, i)));
		}
		assertEquals(Arrays.asList("All days|", "09/03/2027|", "10/03/2027|", "11/03/2027|"), labels);
		// A row the list recycles shows its own day.
		assertEquals("09/03/2027|", texts(dayList.getAdapter().getView(1, row(dayList, 0), dayList)));

		// Item 1 is the first day.
		shadowOf(days).clickOnItem(1);
		idle();
		List<String> rows = rows(agenda);
		// The nine rows are that day's header and its hour headers and sessions, with the first
		// hour header at local 00:00.
		assertEquals(rows.toString(), 9, rows.size());
		assertEquals("00:00|", rows.get(1));
		assertTrue(rows.get(2), rows.get(2).startsWith("Opening keynote|"));
		assertTrue(rows.get(8), rows.get(8).startsWith("Lunch|"));
	}

	@Test
	public void agendaListShownAgainKeepsOneSetOfAgendaButtons() throws Exception {
		FragmentActivity agenda = (FragmentActivity) section("Agenda");
		Fragment list = agenda.getSupportFragmentManager().findFragmentById(R.id.list_container);
		// Detaching and attaching the fragment recreates its view, and bottomActions must still
		// hold exactly one child afterwards.
		agenda.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
		agenda.getSupportFragmentManager().beginTransaction().attach(list).commitNow();

		assertEquals(1, ((ViewGroup) agenda.findViewById(R.id.bottomActions)).getChildCount());
	}

	@Test
	public void sessionDetailShowsItsTimeSpeakersAndRoomAndOpensItsComments() throws Exception {
		User user = ValrerenContext.getInstance().getUserManager().getUser();
		user.setLogged(true);
		// The user is marked as logged in and saved before the launch.
		ValrerenContext.getInstance().getUserManager().saveUser(user);
		Activity detail = tap(section("Agenda"), "Panel: cities and ports");

		assertEquals(AgendaItemDetailActivity.class, detail.getClass());
		assertEquals("Panel: cities and ports", detail.getTitle());
		// The time is formatted in the default time zone.
		assertEquals("Panel: cities and ports|09/03/2027 11:00 - 12:00|", texts(detail.findViewById(R.id.headerPart)));
		assertEquals("Ana Ferreira|CTO, Northwind Labs|Ben Okafor|Researcher|", texts(detail.findViewById(R.id.widget_speakers)));
		assertEquals("Main hall|1 Harbour Road, Porto|", texts(detail.findViewById(R.id.widget_maps)));
		detail.findViewById(R.id.comments_container).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(CommentsWallActivity.class.getName(), comments.getComponent().getClassName());
		// The comments wall is opened for the session through the agenda_id extra.
		assertEquals("a3", comments.getStringExtra("agenda_id"));
	}

	@Test
	public void attendeesSortedByCompanyShowOneHeaderPerCompany() throws Exception {
		Activity attendees = section("Attendees");
		menu(attendees, "By company");

		// Each company has a header row, and the first attendee's row text includes it.
		assertEquals(Arrays.asList("Quay Systems|Carla Mendes|Quay Systems - Engineer|",
				"Elena Sorensen|Quay Systems - Product manager|",
				"Tide Media|Farid Haddad|Tide Media - Journalist|"), rows(attendees));
	}

	@Test
	public void anAttendeeReadFromItsDatabaseRowIsTheOneStored() throws Exception {
		AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
		DatabaseManager database = ValrerenContext.getInstance().getDatabaseManager();
		Attendee read = new Attendee();
		// The row is read straight from the attendee table and parsed through parseFromCursor;
		// try-with-resources closes the cursor.
		try (Cursor row = database.getReadableDatabase().rawQuery("SELECT * FROM attendee WHERE _id = ?", new String[] {"at4"})) {
			row.moveToFirst();
			read.parseFromCursor(row);
		}

		Attendee stored = database.getAttendeeRepository().findOneById("at4");
		assertEquals(stored, read);
		// updatedAt is asserted on its own in addition to equals.
		assertEquals(stored.updatedAt, read.updatedAt);
		assertTrue(read.hasLogged);
	}

	@Test
	public void anAttendeesTagOpensTheAttendeesWithThatTag() throws Exception {
		Activity detail = tap(section("Attendees"), "Farid Haddad");
		assertEquals("Farid Haddad", detail.getTitle());
		// The messaging action is hidden on this attendee's detail.
		assertEquals(View.GONE, detail.findViewById(R.id.part_action_type_1_container).getVisibility());
		ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tags);
		assertEquals("Press|", texts(tags));
		// Tapping the tag opens the attendees list filtered by that tag.
		tags.getChildAt(0).performClick();

		Activity press = AppRun.start(AppRun.nextActivity(detail, 1000));
		assertEquals(Arrays.asList("Elena Sorensen|Quay Systems - Product manager|", "Farid Haddad|Tide Media - Journalist|"), rows(press));
	}

	@Test
	public void exhibitorsShowTheirCategoryColourAndTheSelectedOnesBecomeFavourites() throws Exception {
		Activity exhibitors = section("Exhibitors");
		assertEquals(Arrays.asList("Lumen Robotics|", "Port Analytics|"), rows(exhibitors));
		View lumen = row(list(exhibitors), 0);
		// The category colour is compared as an ARGB int taken from the ColorDrawable background.
		assertEquals(0xff8e24aa, ((ColorDrawable) lumen.findViewById(R.id.color).getBackground()).getColor());
		// The search item is found in the action bar by its title, and its action view is the
		// SearchView.
		SearchView search = (SearchView) MenuItemCompat.getActionView(find(exhibitors.getWindow().getDecorView(), "Search"));
		search.setQuery("analytics", false);
		assertEquals(Arrays.asList("Port Analytics|"), rows(exhibitors));

		longPress(exhibitors, "Port Analytics");
		// The item is invoked from the selection bar that the long press opened, and only the
		// selected exhibitor becomes a favourite.
		menu(exhibitors, "Add to favourites");
		assertTrue(favourites().isFavourite("exhibitor", "e2"));
		assertFalse(favourites().isFavourite("exhibitor", "e1"));
	}

	@Test
	public void removingASelectedFavouriteDropsItAndItsEmptyHeader() throws Exception {
		// Each call passes the object id, its type and event "1".
		favourites().toggleFavourite("a1", "agenda_item", "1");
		favourites().toggleFavourite("e1", "exhibitor", "1");
		favourites().toggleFavourite("at4", "attendee", "1");
		Activity screen = section("My favourites");
		// The six rows are three section headers, each followed by its one favourite.
		assertEquals(6, rows(screen).size());

		longPress(screen, "Opening keynote");
		menu(screen, "Remove from favourites");
		assertFalse(favourites().isFavourite("agenda_item", "a1"));
		List<String> rows = rows(screen);
		// Removing the only agenda favourite also drops the agenda header, which leaves four rows.
		assertEquals(4, rows.size());
		assertEquals("Exhibitors|", rows.get(0));
		assertTrue(rows.get(1), rows.get(1).startsWith("Lumen Robotics|"));
		assertEquals("Attendees|", rows.get(2));
		assertTrue(rows.get(3), rows.get(3).startsWith("Farid Haddad|"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void inTwoPanesASessionOpensBesideTheListWhileHeadersAndScreensWithNoDetailPaneDoNot() throws Exception {
		Activity home = AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
		FragmentActivity agenda = (FragmentActivity) tap(home, "Agenda");
		ListView list = list(agenda);
		// Row 0 is a header, so tapping it opens no detail fragment.
		list.performItemClick(row(list, 0), 0, 0);
		idle();
		assertNull(agenda.getSupportFragmentManager().findFragmentById(R.id.detail_fragment));
		int keynote = position(agenda, "Opening keynote");
		list.performItemClick(row(list, keynote), keynote, keynote);
		idle();
		assertTrue(agenda.getSupportFragmentManager().findFragmentById(R.id.detail_fragment) instanceof AgendaItemDetailFragment);

		Activity exhibitors = tap(home, "Exhibitors");
		list(exhibitors).performItemClick(row(list(exhibitors), 0), 0, 0);
		// Exhibitors have no detail pane, so tapping a row starts no activity within 200.
		assertNull(AppRun.nextActivity(exhibitors, 200));
	}

	@Test
	public void groupInDaysOrdersByStartAndOpensEachLocalDayAndEachStartTimeOnce() {
		// Tokyo is UTC+9.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		// 15:00 UTC is 00:00 of the next local day, 14:30 UTC is 23:30 of the first local day and
		// 00:00 UTC is 09:00 of the first local day.
		AgendaItem midnight = session("2027-03-09T15:00:00Z");
		AgendaItem alsoMidnight = session("2027-03-09T15:00:00Z");
		AgendaItem late = session("2027-03-09T14:30:00Z");
		AgendaItem morning = session("2027-03-09T00:00:00Z");

		List<DatableComparator> items = ValrerenContext.getInstance().getAgendaItemManager()
				.groupInDays(new ArrayList<AgendaItem>(Arrays.asList(midnight, late, alsoMidnight, morning)));

		// The first day has hour headers 09:00 and 23:30, each with one session. The second day
		// has one 00:00 hour header over both sessions that share that start, since each start
		// time opens only once.
		String[] kinds = {"AgendaDayHeader", "AgendaHourHeader", "AgendaItem", "AgendaHourHeader", "AgendaItem",
				"AgendaDayHeader", "AgendaHourHeader", "AgendaItem", "AgendaItem"};
		assertEquals(kinds.length, items.size());
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(kinds[i], items.get(i).getClass().getSimpleName());
		}
		// Sessions come out in start order, and the two with equal starts keep their input order.
		assertEquals(Arrays.asList(morning, late, midnight, alsoMidnight), Arrays.asList(items.get(2), items.get(4), items.get(7), items.get(8)));
		// The first day header carries local midnight, which is 15:00 UTC on the UTC day before.
		assertEquals(Instant.parse("2027-03-08T15:00:00Z").toEpochMilli(), items.get(0).getDateToCompare().getTime());
		// The second day header's date equals its midnight session's start.
		assertEquals(midnight.dateFrom, items.get(5).getDateToCompare());
	}

	@Test
	public void aSessionOverlapsAFavouriteOnlyWhenTheyShareTime() throws Exception {
		AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
		AgendaRepository agenda = ValrerenContext.getInstance().getDatabaseManager().getAgendaRepository();
		// Only the workshop, a2, is a favourite.
		favourites().toggleFavourite("a2", "agenda_item", "1");

		assertTrue(favourites().isAgendaItemOverlap(agenda.findOneById("a3")));
		// Lunch starts at 12:30, when the workshop ends.
		assertFalse(favourites().isAgendaItemOverlap(agenda.findOneById("a4")));
		// A session never overlaps itself.
		assertFalse(favourites().isAgendaItemOverlap(agenda.findOneById("a2")));
	}
}
