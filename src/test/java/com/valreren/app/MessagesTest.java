/*
 * Exercises attendee messaging, ratings, profile, attendance, surveys, push registration and
 * notification checks through the ApiTaskFragment against the ApiServer stub. firstLaunch starts
 * the stub on port 8089 from stubs/server/data.json, launches the app until HomeActivity is
 * reached and builds an ApiTasksTest.Host whose apiTaskFragment runs each call with no screen
 * involved. host.run returns an array whose element 2 is the call's failure, so null means success
 * and a non-null value is cast to Exception to read its message. Logins switch the current user
 * between attendees at1 and at2. stopServer frees the port after every test.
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
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.api.ApiConst;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Survey;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.profile.Register;
import com.valreren.stub.ApiServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Messages to attendees and the ApiTaskFragment calls no screen makes, run against the in-process back-end stand-in
 * after a new user's first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * The stub back end serving the app's API calls during one test.
	 */
	private ApiServer server;
	/**
	 * An activity hosting the ApiTaskFragment, used to run API calls directly.
	 */
	private ApiTasksTest.Host host;
	/**
	 * The app-wide singleton, read once the first launch has created the database and preferences.
	 */
	private ValrerenContext context;

	@Before
	public void firstLaunch() throws Exception {
		// Port 8089 must be the one the app's configured API URL points at; MultiEventTest reads
		// that port from the configuration instead.
		server = ApiServer.start(8089, new File("stubs/server/data.json"));
		AppRun.launchUntil(HomeActivity.class);
		// Built after the launch, so the host runs its calls against the already initialised app
		// state.
		host = Robolectric.buildActivity(ApiTasksTest.Host.class).setup().get();
		context = ValrerenContext.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void login(String email, String password) throws Exception {
		// Element 2 of the run result is the failure, and asserting null makes any login error
		// fail the test at this point.
		assertNull(host.run(() -> host.apiTaskFragment.login(email, password))[2]);
	}

	private MessageThread storedThread(String id) {
		return context.getDatabaseManager().getMessageThreadRepository().findOneById(id);
	}

	private List<Message> storedMessages(String threadId) throws Exception {
		// Returns the rows in the order the DAO gives them; the reply test reads index 1 as the
		// newer message.
		return context.getDatabaseManager().getMessageRepository().getDao().queryForEq(Message.KEY_THREAD_ID, threadId);
	}

	@Test
	public void messageFromTheAttendeeDetailReachesTheRecipientsThreads() throws Exception {
		login("at1@example.com", "carla-pass");
		// Opens the detail screen for attendee at2, selected by the "id" extra, while logged in as
		// at1.
		Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), AttendeeDetailActivity.class).putExtra("id", "at2"));
		// The shadow only records the started activity, so the intent is read back and then
		// started by hand through AppRun.start.
		detail.findViewById(R.id.part_action_type_1_container).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageCreateActivity.class.getName(), next.getComponent().getClassName());

		Activity create = AppRun.start(next);
		assertEquals("Dev Patel", create.getTitle());
		((EditText) create.findViewById(R.id.subject)).setText("Demo");
		((EditText) create.findViewById(R.id.body)).setText("See you at the demo booth?");
		create.findViewById(R.id.send_button).performClick();
		// Sending finishes the screen once the request completes, so the test polls isFinishing
		// rather than checking immediately.
		AppRun.waitUntil(create::isFinishing);

		assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
		// The thread is found by its subject because the new thread's id is not known to the test
		// beforehand.
		MessageThread sent = context.getDatabaseManager().getMessageThreadRepository().getDao().queryForEq("subject", "Demo").get(0);
		assertEquals("at2", sent.attendeeId);
		assertEquals("See you at the demo booth?", storedMessages(sent.id).get(0).body);
		// The recipient's app, logged in, lists it unread among its threads.
		login("at2@example.com", "dev-pass");
		OAuth2Client client = context.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();
		JsonArray threads = JsonParser.parseString(token.postResource(client, token, ApiConst.URL_MESSAGE_THREADS, context.getBasicData(null)))
				.getAsJsonObject().getAsJsonArray("content");
		JsonObject received = null;
		for (int i = 0; i < threads.size(); i++) {
			// The loop keeps the last thread whose id matches. If none matches, received stays
			// null and the next line fails with a NullPointerException.
			received = sent.id.equals(threads.get(i).getAsJsonObject().get("id").getAsString()) ? threads.get(i).getAsJsonObject() : received;
		}
		assertEquals("Demo", received.get("subject").getAsString());
		// For the recipient, attendee_id names the sender, at1, and not the recipient.
		assertEquals("at1", received.get("attendee_id").getAsString());
		assertFalse(received.get("read").getAsBoolean());
		assertEquals("See you at the demo booth?", received.getAsJsonArray("messages").get(0).getAsJsonObject().get("body").getAsString());
	}

	@Test
	public void markingReadAndReplyingUpdateTheStoredThread() throws Exception {
		login("at2@example.com", "dev-pass");
		// An unsaved thread carrying only id "1" is enough; the stored row is filled in from the
		// response.
		MessageThread lunch = new MessageThread();
		lunch.id = "1";

		assertNull(host.run(() -> host.apiTaskFragment.markMessageThreadAsRead(lunch))[2]);
		// After the call, the stored thread is read, belongs to at1 and holds the one message
		// already in the stub data.
		assertTrue(storedThread("1").read);
		assertEquals("at1", storedThread("1").attendeeId);
		assertEquals(1, storedMessages("1").size());

		// The reply goes on the stored thread as the mark-as-read call left it.
		assertNull(host.run(() -> host.apiTaskFragment.sendMessage(context.getCurrentAppEvent(), "Yes, at one.", storedThread("1")))[2]);
		List<Message> messages = storedMessages("1");
		assertEquals(2, messages.size());
		// The reply is appended after the existing message and attributed to the logged-in sender,
		// at2.
		assertEquals("Yes, at one.", messages.get(1).body);
		assertEquals("at2", messages.get(1).senderId);
	}

	@Test
	public void messagesNeedTheAppToAllowThemALoggedUserAndAnotherAttendee() throws Exception {
		UserManager users = context.getUserManager();
		Attendee carla = context.getDatabaseManager().getAttendeeRepository().findOneById("at1");
		Attendee dev = context.getDatabaseManager().getAttendeeRepository().findOneById("at2");
		// No user is logged in yet, so sending is refused even to another attendee.
		assertFalse(users.canSendMessage(dev));

		login("at1@example.com", "carla-pass");
		assertTrue(users.canSendMessage(dev));
		// A logged-in attendee cannot message themselves.
		assertFalse(users.canSendMessage(carla));
		App app = context.getApp();
		app.allowMessages = false;
		// updateApp stores the changed flag, and canSendMessage then refuses even a valid
		// recipient.
		context.updateApp(app);
		assertFalse(users.canSendMessage(dev));
	}

	@Test
	public void ratingTheSameObjectAgainReplacesTheEarlierRating() throws Exception {
		login("at1@example.com", "carla-pass");
		AppEvent event = context.getCurrentAppEvent();
		AgendaItem keynote = (AgendaItem) context.getDatabaseManager().getAgendaRepository().findOneById("a1");

		assertNull(host.run(() -> host.apiTaskFragment.createRating(event, keynote, 4f))[2]);
		// Rating a1 a second time must replace the first rating, so the saved attendee holds one
		// entry, keyed by the item id.
		assertNull(host.run(() -> host.apiTaskFragment.createRating(event, keynote, 2f))[2]);
		assertEquals(1, AppRun.savedUser().getAttendee().ratings.size());

		// The stand-in kept only the second one too: a new login brings the ratings back from it.
		login("at1@example.com", "carla-pass");
		// The ratings here come from the stub's login response, which shows the server also kept a
		// single rating, with value 2.
		assertEquals(1, AppRun.savedUser().getAttendee().ratings.size());
		assertEquals(Float.valueOf(2f), AppRun.savedUser().getAttendee().ratings.get("a1").value);
	}

	@Test
	public void callsWithNoScreenDoTheirRequestsAndStoreWhatTheyReturn() throws Exception {
		login("at1@example.com", "carla-pass");
		AppEvent event = context.getCurrentAppEvent();
		// A Register carrying only the company field, which the update copies into the saved
		// attendee.
		Register profile = new Register();
		profile.fields.put("company", "Harbour Labs");
		assertNull(host.run(() -> host.apiTaskFragment.profileUpdate(profile))[2]);
		assertEquals("Harbour Labs", AppRun.savedUser().getAttendee().company);
		// Unattending and then attending toggle event "1" out of and back into the attendee's
		// events to assist.
		assertNull(host.run(() -> host.apiTaskFragment.eventUnAttend(event))[2]);
		assertFalse(AppRun.savedUser().getAttendee().getEventsToAssist().contains("1"));
		assertNull(host.run(() -> host.apiTaskFragment.eventAttend(event))[2]);
		assertTrue(AppRun.savedUser().getAttendee().getEventsToAssist().contains("1"));
		// The attendee sync writes the updated company into the local attendee table as well.
		assertNull(host.run(() -> host.apiTaskFragment.syncAttendees(event, true))[2]);
		assertEquals("Harbour Labs", context.getDatabaseManager().getAttendeeRepository().findOneById("at1").company);

		Survey survey = new Survey();
		survey.id = "su1";
		// Answers are keyed by question id, here q1 with the value 5.
		survey.answers.put("q1", 5);
		assertNull(host.run(() -> host.apiTaskFragment.sendSurvey(event, survey))[2]);
		// The second send of the same survey fails, and the server's message is carried as the
		// Exception's message.
		assertEquals("Survey already filled", ((Exception) host.run(() -> host.apiTaskFragment.sendSurvey(event, survey))[2]).getMessage());
		// This app's registrations need no e-mail validation.
		assertEquals("Account already activated", ((Exception) host.run(() -> host.apiTaskFragment.resendActivation("at1@example.com"))[2]).getMessage());

		// Unregistering names the device by its id, which the phone gives.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Registration takes the GCM registration id, and unregistering takes only the event id.
		assertNull(host.run(() -> host.apiTaskFragment.registerAppEvent(event, context.getGcmManager().getRegistrationId()))[2]);
		assertNull(host.run(() -> host.apiTaskFragment.unRegisterAppEvent(event.id))[2]);

		// A notification the app lacks brings the event's content again.
		Notification missing = context.getDatabaseManager().getNotificationRepository().findOneById("n2");
		// Deleting n2 locally leaves a notification the server has but the app lacks.
		context.getDatabaseManager().getNotificationRepository().getDao().delete(missing);
		host.apiTaskFragment.checkNotifications(event);
		// checkNotifications works in the background, so the test polls until n2 is stored again.
		AppRun.waitUntil(() -> context.getDatabaseManager().getNotificationRepository().findOneById("n2") != null);
	}
}
