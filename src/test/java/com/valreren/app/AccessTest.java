/*
 * Robolectric tests of how the start, login and registration screens enforce access. Each test
 * first installs from bundled content. It then rewrites a copy of the back-end's data file to
 * switch the private-app and app-password flags, restarts the local ApiServer and relaunches from
 * SplashActivity, following the started activities through AppRun. submit fills EditTexts in
 * layout order and clicks a button, while alert waits for the latest dialog, reads its message and
 * clears it. The tests cover login, a kept app password, the first-open sync, the captive-portal
 * warning, non-public sections, registration and the external-service login flow.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.stub.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The access rules as a new user meets them: the app installed from its bundled content, then started again against
 * the stand-in with the sample app switched to private / app password (app password "open-sesame"); the start takes
 * the switches from the back-end's app config.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessTest {

	/**
	 * The local back-end on port 8089, replaced by every startServer call and stopped after each
	 * test.
	 */
	private ApiServer server;
	private ValrerenContext context;
	/** The sync file the stand-in serves for event 1, when not the bundled one. */
	private String syncFile;

	/** The stand-in with the sample app switched as the test needs (app password "open-sesame"). */
	private void startServer(boolean privateApp, boolean appPassword) throws Exception {
		// The previous server is stopped first because the new one binds the same port.
		if (server != null) {
			server.stop();
		}
		File dir = new File("target/access-test");
		dir.mkdirs();
		// The shared sample data file is only read; the changed copy goes to target/access-test,
		// so other tests keep the original.
		JsonObject conf = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		conf.addProperty("app_password", "open-sesame");
		if (syncFile != null) {
			conf.getAsJsonArray("events").get(0).getAsJsonObject().addProperty("sync_file", syncFile);
		}
		// Replaces the whole "app" object with exactly these three switches, the external-service
		// integration always on.
		conf.add("app", JsonParser.parseString("{\"private_app\":" + privateApp + ",\"has_app_password\":" + appPassword + ",\"has_linkedin_integration\":true}"));
		Files.write(new File(dir, "data.json").toPath(), conf.toString().getBytes(StandardCharsets.UTF_8));
		server = ApiServer.start(8089, new File(dir, "data.json"));
	}

	@Before
	public void install() throws Exception {
		startServer(false, false);
		// The first launch installs the bundled (public) app; the screen it then opens is not started.
		AppRun.nextActivity(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app again, as a new process would, after the back-end's app config was switched. */
	private Activity launch(boolean privateApp, boolean appPassword) throws Exception {
		startServer(privateApp, appPassword);
		// The restarted server knows none of the earlier tokens, so the stored one is dropped and
		// the start must fetch a new one.
		context.getApiManager().deleteToken();
		// Waits up to 2500 ms for the splash to hand over and uses the screen the start ends on.
		return AppRun.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 2500);
	}

	/** Types the values into the screen's text fields in order, then taps the button. */
	private static void submit(Activity screen, int button, String... values) {
		ViewGroup root = (ViewGroup) screen.findViewById(android.R.id.content);
		// A one-element array serves as a counter shared by the recursive fill calls, so values go
		// to the fields in depth-first layout order.
		int[] next = {0};
		fill(root, values, next);
		screen.findViewById(button).performClick();
	}

	private static void fill(ViewGroup group, String[] values, int[] next) {
		// Stops once every value is used, so any later fields stay untouched; if the layout has
		// fewer fields, the extra values are ignored.
		for (int i = 0; i < group.getChildCount() && next[0] < values.length; i++) {
			View child = group.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setText(values[next[0]++]);
			} else if (child instanceof ViewGroup) {
				fill((ViewGroup) child, values, next);
			}
		}
	}

	private static String alert() throws Exception {
		AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// valueOf turns a null message into "null". Resetting clears the latest dialog, so the
		// next alert call waits for a new one instead of returning this one.
		String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.reset();
		return message;
	}

	@Test
	public void privateAppAsksTheLoginRefusesAWrongPasswordThenOpensTheHome() throws Exception {
		// A private app opens the login screen first.
		Activity login = launch(true, false);
		assertEquals(LoginActivity.class, login.getClass());

		// A wrong password shows the server's message, keeps the login screen open and leaves the
		// user logged out.
		submit(login, R.id.login_button, "at1@example.com", "wrong");
		assertEquals("Invalid credentials", alert());
		assertFalse(login.isFinishing());
		assertFalse(AppRun.savedUser().getLogged());

		submit(login, R.id.login_button, "at1@example.com", "carla-pass");
		assertEquals(HomeActivity.class, AppRun.follow(login, 2500).getClass());
		assertTrue(AppRun.savedUser().getLogged());
	}

	/** The app password as an earlier run kept it. */
	private void storeAppPassword() {
		// Saved through the UserManager, so the relaunch reads it from storage.
		User user = AppRun.savedUser();
		user.setGlobalPassword("open-sesame");
		context.getUserManager().saveUser(user);
	}

	@Test
	public void appPasswordKeptFromAnEarlierRunOpensTheHomeAtStart() throws Exception {
		storeAppPassword();

		// With the app password switched on and a matching kept password, the start goes straight
		// to the home and keeps the value.
		assertEquals(HomeActivity.class, launch(false, true).getClass());
		assertEquals("open-sesame", AppRun.savedUser().getGlobalPassword());
	}

	@Test
	public void appPasswordKeptOnceTheAppAsksNoneIsDroppedAtStart() throws Exception {
		storeAppPassword();

		// Once the config asks no app password, the start clears the kept one. waitUntil is used
		// because the clearing may finish only after the home is shown.
		assertEquals(HomeActivity.class, launch(false, false).getClass());
		AppRun.waitUntil(() -> AppRun.savedUser().getGlobalPassword() == null);
	}

	@Test
	public void appPasswordAtTheFirstOpenIsFollowedByTheFirstOpenSync() throws Exception {
		// The back-end has event 1 in a newer version, renamed; the first open is still to come, as after the install.
		JsonObject sync = JsonParser.parseString(new String(Files.readAllBytes(new File("src/main/res/raw/valreren_1_en.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		// The bundled content is copied under a new name and a higher version into the directory
		// the test's data file lives in.
		JsonObject data = sync.getAsJsonObject("content").getAsJsonObject("data");
		data.getAsJsonObject("event").addProperty("name", "Harbour Tech Days 2027 (live)");
		data.getAsJsonObject("event").addProperty("version", 4);
		Files.write(new File("target/access-test/valreren_1_en.json").toPath(), sync.toString().getBytes(StandardCharsets.UTF_8));
		// Points event 1 at that copy, "%s" taking the language, which gives "valreren_1_en.json".
		syncFile = "valreren_1_%s.json";
		User user = AppRun.savedUser();
		// Marks the saved user as still before the first open, so the relaunch runs the first-open
		// sync once the password is accepted.
		user.setIsApplicationFistOpen(true);
		context.getUserManager().saveUser(user);

		Activity screen = launch(false, true);
		assertEquals(AppPasswordActivity.class, screen.getClass());
		// A wrong app password is refused with the server's message and nothing is stored.
		submit(screen, R.id.send_button, "nope");
		assertEquals("Invalid app password", alert());
		assertNull(AppRun.savedUser().getGlobalPassword());
		submit(screen, R.id.send_button, "open-sesame");

		Activity home = AppRun.follow(screen, 2500);
		assertEquals(HomeActivity.class, home.getClass());
		// The new title shows that the server's newer version was installed, and the first-open
		// flag is cleared afterwards.
		assertEquals("Harbour Tech Days 2027 (live)", home.getTitle());
		assertFalse(AppRun.savedUser().getIsApplicationFistOpen());
	}

	@Test
	public void onAWalledGardenTheStartWarnsAndKeepsTheAppPassword() throws Exception {
		// Robolectric's ConnectivityManager shadow gets capabilities for the active network that
		// include the captive-portal flag, which NetUtils.isWalledGardenConnection then reports as
		// true.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities portal = ShadowNetworkCapabilities.newInstance();
		shadowOf(portal).addCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), portal);
		storeAppPassword();

		// The start still reaches the home, shows the walled-garden warning and leaves the kept
		// app password in place.
		assertEquals(HomeActivity.class, launch(false, true).getClass());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wall_garden_connection), alert());
		assertEquals("open-sesame", AppRun.savedUser().getGlobalPassword());
	}

	@Test
	public void nonPublicSectionSendsAnAnonymousUserToLoginThenBackThroughTheEventUpdate() throws Exception {
		launch(false, false);
		// Marks section "sec1" as non-public directly in the local database, so an anonymous user
		// may not open it.
		Section agenda = (Section) context.getDatabaseManager().getSectionRepository().findOneById("sec1");
		agenda.isPublic = false;
		context.getDatabaseManager().getSectionRepository().createOrUpdate(agenda);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AgendaListActivity.class).putExtra("section_id", "sec1");
		Activity section = Robolectric.buildActivity(AgendaListActivity.class, open).setup().get();

		// The anonymous user is sent to login with the section id in "from_section", and the
		// section screen finishes.
		Intent next = AppRun.nextActivity(section, 2500);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sec1", next.getStringExtra("from_section"));
		assertTrue(section.isFinishing());

		Activity login = AppRun.start(next);
		submit(login, R.id.login_button, "at1@example.com", "carla-pass");
		// After login the app returns to the same section, so the id survives the round trip
		// through LoginActivity.
		section = AppRun.start(AppRun.nextActivity(login, 5000));
		assertEquals("sec1", ((AgendaListActivity) section).getSection().id);

		// Logged, but the event was synced anonymously: it is synced with the user's token, the section stays.
		Activity update = AppRun.start(AppRun.nextActivity(section, 2500));
		assertEquals(EventUpdateActivity.class, update.getClass());
		assertFalse(section.isFinishing());
		AppRun.waitUntil(update::isFinishing);
		// The event sync now counts as made with a logged user's token.
		assertTrue(context.getApiManager().isAppEventSyncLogged());
	}

	@Test
	public void registrationPostsTheAppFormFieldsThenLogsIn() throws Exception {
		Activity login = launch(true, false);
		// The register button on the login screen leads to RegisterActivity.
		login.findViewById(R.id.register_button).performClick();
		Activity register = AppRun.start(AppRun.nextActivity(login, 2500));
		assertEquals(RegisterActivity.class, register.getClass());

		// attendee_form_fields of the sample: name, email, password, company, title.
		submit(register, R.id.register_button, "Nora Vale", "nora@example.com", "nora-pass", "Quay Labs");
		assertEquals(HomeActivity.class, AppRun.follow(register, 2500).getClass());
		User user = AppRun.savedUser();
		assertEquals("nora@example.com", user.getUsername());
		assertEquals("Quay Labs", user.getAttendee().company);
	}

	private OtherServiceActivity openLinkedin(Activity login) throws Exception {
		login.findViewById(R.id.linkedin_button).performClick();
		// Clicks the external-service button and starts the activity that the click requested.
		return (OtherServiceActivity) AppRun.start(AppRun.nextActivity(login, 500));
	}

	@Test
	public void linkedinRedirectWithAWrongStateFinishesWithoutLogin() throws Exception {
		OtherServiceActivity linkedin = openLinkedin(launch(true, false));
		WebView webView = (WebView) linkedin.findViewById(R.id.webView);
		// The web view's first load is the provider's authorization page.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://www.linkedin.com/uas/oauth2/authorization?"));

		// A link with no host, such as a mail link, opens outside the app.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
		// The link leaves as an intent whose data is that URI, and the web screen stays open.
		assertEquals(Uri.parse("mailto:help@example.com"), AppRun.nextActivity(linkedin, 500).getData());
		assertFalse(linkedin.isFinishing());

		// A callback whose state value the screen did not issue must end the flow: the screen
		// finishes, starts nothing, runs no API task and leaves the user logged out.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8089/linkedin/callback?state=forged&code=c1");

		assertTrue(linkedin.isFinishing());
		assertNull(AppRun.nextActivity(linkedin, 500));
		assertFalse(linkedin.apiTaskFragment.isTaskRunning());
		assertFalse(AppRun.savedUser().getLogged());
	}

	@Test
	public void externalProfileLogsInThroughTheBackEndAndTheLoginGoesOn() throws Exception {
		Activity login = launch(true, false);
		OtherServiceActivity linkedin = openLinkedin(login);

		// What LinkedIn's profile call answers; the back-end creates the external attendee and takes its hash.
		linkedin.apiTaskFragment.loginOtherService(new OtherServiceActivity.OtherService() {
			// login answers with fixed profile JSON. The other methods return null or false
			// because the test calls loginOtherService directly and loads no web page.
			public String login() {
				return "{\"id\":\"li-42\",\"formattedName\":\"Lena Ito\",\"positions\":{\"values\":[{\"company\":{\"name\":\"Kai Ltd\"}}]}}";
			}

			public String getType() {
				return "linkedin";
			}

			public String getLoginError() {
				return null;
			}

			public String getLoginUrl() {
				return null;
			}

			public String parseRequestToken(String url) {
				return null;
			}

			public String getAccessTokenUrl() {
				return null;
			}

			public String getUserInfoUrl(String accessToken) {
				return null;
			}

			public boolean isValidRedirectUrl(String url) {
				return false;
			}
		});
		// Waits for the back-end to answer and the screen to finish.
		AppRun.waitUntil(linkedin::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(linkedin).getResultCode());
		assertEquals("Lena Ito", AppRun.savedUser().getAttendee().name);
		assertEquals("Kai Ltd", AppRun.savedUser().getAttendee().company);
		// Its external id, once read, still lets the attendee be serialized; an attendee with none has no hash.
		Attendee external = AppRun.savedUser().getAttendee();
		assertEquals("linkedin", external.getOtherServiceExternalType());
		// Writing the attendee to an ObjectOutputStream throws NotSerializableException if any
		// field it reaches cannot be serialized, which would fail the test.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(external);
		// A normal attendee from the sample data has neither an external type nor a hash.
		Attendee carla = (Attendee) context.getDatabaseManager().getAttendeeRepository().findOneById("at1");
		assertNull(carla.getOtherServiceExternalType());
		assertNull(carla.getOtherServiceHash());
		// Hands the OK result back to the login screen, which then moves on to the home.
		shadowOf(login).receiveResult(linkedin.getIntent(), Activity.RESULT_OK, null);
		assertEquals(HomeActivity.class, AppRun.follow(login, 2500).getClass());
	}
}
