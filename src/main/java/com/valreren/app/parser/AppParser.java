/*
 * Maps the content object of a server reply onto a new App, once BaseParser.parser has found
 * status code 200; until then app stays null. Each flag goes through normalizeData, so a missing
 * or null boolean becomes false, while missing strings stay null.
 */
package com.valreren.app.parser;

import com.valreren.app.model.App;

import java.util.Map;

public class AppParser extends BaseParser {

	public App app;
	
	public AppParser(String json) {
		super(json);
	}

	@Override
	protected void parseContent(Object contentObject) {
		parseApp(contentObject);
	}

	private void parseApp(Object appObject) {

		// A fresh App is made on every call, so parsing again replaces the previous result.
		app = new App();
		
		app.title = (String) getValue(appObject, "title");
		app.description = (String) getValue(appObject, "description");
		app.icon = (String) getValue(appObject, "icon");
		app.splash = (String) getValue(appObject, "splash");
		app.allowUserRegistration = normalizeData((Boolean) getValue(appObject, "allow_user_registration"));
		app.allowMessages = normalizeData((Boolean) getValue(appObject, "allow_messages"));
		app.documentsDownloadable = normalizeData((Boolean) getValue(appObject, "documents_downloadable"));
		app.privateApp = normalizeData((Boolean) getValue(appObject, "private_app"));
		app.multievent = normalizeData((Boolean) getValue(appObject, "multievent"));
		app.timezone = (String) getValue(appObject, "timezone");
		app.hasLinkedinIntegration = normalizeData((Boolean) getValue(appObject, "has_linkedin_integration"));

		app.hasTermOfUse = normalizeData((Boolean) getValue(appObject, "has_term_of_use"));
		app.termOfUse = (String) getValue(appObject, "term_of_use");
		app.registrationNeedsEmailValidation = normalizeData((Boolean) getValue(appObject, "registration_needs_email_validation"));
		app.usersAttendToEventWhenRegistering = normalizeData((Boolean) getValue(appObject, "users_attend_to_event_when_registering"));
		app.showLabelsInCarousel = normalizeData((Boolean) getValue(appObject, "show_labels_in_carousel"));
		// The form fields are kept as JSON text rather than parsed; an absent key gives the string
		// "null" from Gson.
		app.attendee_form_fields = getValueJson(((Map) appObject), "attendee_form_fields");
		app.hasAppPassword = normalizeData((Boolean) getValue(appObject, "has_app_password"));
	}	
}
