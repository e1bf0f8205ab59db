/*
 * Holds the constants shared by the API tasks: settings key strings and the server paths the tasks
 * request. Paths with %s are templates filled with String.format, in the order of the
 * placeholders.
 */
package com.valreren.app.api;

public class ApiConst {

	/**
	 * These key constants each hold a string in the app's package namespace; none of them is a URL
	 * or a path.
	 */
	public static final String CLIENT_ID = "com.valreren.app.CLIENT_ID";

	public static final String CLIENT_SECRET = "com.valreren.app.CLIENT_SECRET";
	public static final String CONFIG_API_URL = "com.valreren.app.CONFIG_API_URL";
	public static final String CONFIG_DEFAULT_LANGUAGE = "com.valreren.app.CONFIG_DEFAULT_LANGUAGE";

	public static final String CONFIG_DEBUG = "com.valreren.app.CONFIG_DEBUG";
	public static final String SPONSOR_SHOW_LABEL_IN_CARRUSEL = "com.valreren.app.SPONSOR_SHOW_LABEL_IN_CARRUSEL";
	public static final String INSTALL_DB = "com.valreren.app.INSTALL_DB";

	public static final String FLURRY_API_KEY = "com.valreren.app.FLURRY_API_KEY";
	public static final String GCM_SENDER_ID = "com.valreren.app.GCM_SENDER_ID";
	public static final String LINKEDIN_CLIENT_ID = "com.valreren.app.LINKEDIN_CLIENT_ID";
	public static final String LINKEDIN_CLIENT_SECRET = "com.valreren.app.LINKEDIN_CLIENT_SECRET";
	public static final String LINKEDIN_URL_REDIRECT = "com.valreren.app.LINKEDIN_URL_REDIRECT";
	public static final String DATABASE_NAME = "com.valreren.app.DATABASE_NAME";
	public static final String DATABASE_EVENT_ID = "com.valreren.app.DATABASE_EVENT_ID";

	public static final String MENU_ICON_COLORED = "com.valreren.app.MENU_ICON_COLORED";
	public static final String EDIT_USER_PROFILE = "com.valreren.app.EDIT_USER_PROFILE";

	/**
	 * The paths from here on are relative and start with "/"; URL_APP_CONFIG needs no arguments.
	 */
	public static final String URL_APP_CONFIG = "/api/sync/app-config";
	/**
	 * Ends in "/" and has no placeholder, unlike the other event paths.
	 */
	public static final String URL_EVENT = "/api/event/";
	/**
	 * The single %s is replaced by the argument given to String.format.
	 */
	public static final String URL_EVENT_REDEEM_CODE = "/api/event/redeem-code/%s";

	public static final String URL_EVENT_ATTEND = "/api/event/attend/%s";
	public static final String URL_EVENT_UNATTEND = "/api/event/unattend/%s";
	public static final String URL_EVENT_INFO = "/api/event/info/%s";
	/**
	 * Two placeholders, the first before "agenda" and the second after it, e.g. "a" and "b" give
	 * /api/a/agenda/b/questions/.
	 */
	public static final String URL_GET_AGENDA_QUESTIONS = "/api/%s/agenda/%s/questions/";
	public static final String URL_SEND_AGENDA_QUESTION = "/api/%s/agenda/%s/question/create";
	/**
	 * Sync and check share the form /api/sync/<verb>/%s with one argument.
	 */
	public static final String URL_SYNC_EVENT = "/api/sync/sync/%s";
	public static final String URL_SYNC_CHECK_EVENT = "/api/sync/check/%s";
	public static final String URL_DEVICE_REGISTER = "/api/device/register";
	public static final String URL_DEVICE_REGISTER_APP_EVENT = "/api/device/register-app-event/%s";
	public static final String URL_DEVICE_UNREGISTER_APP_EVENT = "/api/device/unregister-app-event/%s";
	/**
	 * No placeholder; anything the request needs goes in the posted data, not the path.
	 */
	public static final String URL_DURVEY_FILL = "/api/survey/fill";
	public static final String URL_REGISTER = "/api/attendee/create";
	public static final String URL_REGISTER_EXTERNAL = "/api/attendee/create-external";
	public static final String URL_UPDATE_PROFILE = "/api/attendee/profile/update";
	public static final String URL_ATTENDEE_LIST = "/api/attendee/%s/list";
	public static final String URL_ATTENDEE_PROFILE = "/api/attendee/profile";
	public static final String URL_GLOBAL_NOTIFICATION_CHECK = "/api/notification/check";
	/**
	 * The comment paths take the event id first; the _AGENDA forms add the agenda id as a second
	 * argument, e.g. URL_COMMENT_CREATE_AGENDA with "7" and "3" gives /api/comment/7/create/3.
	 */
	public static final String URL_COMMENT_LIST = "/api/comment/%s/list";
	public static final String URL_COMMENT_LIST_AGENDA = "/api/comment/%s/list/%s";
	public static final String URL_COMMENT_CREATE = "/api/comment/%s/create";
	public static final String URL_COMMENT_NB_UNREAD = "/api/comment/%s/nb-unread";
	/**
	 * Uses an underscore in new_comments, while nb-unread uses a hyphen; the path must match
	 * character for character.
	 */
	public static final String URL_COMMENT_NEW_COMMENTS = "/api/comment/%s/new_comments";
	public static final String URL_COMMENT_CREATE_AGENDA = "/api/comment/%s/create/%s";
	public static final String URL_RATING_CREATE = "/api/rating/%s/create";
	public static final String URL_NOTIFICATION_CHECK = "/api/notification/check/%s";
	/**
	 * Formatted by ApiCommentsImageTask with the event id, or with event and agenda id for the
	 * _AGENDA form.
	 */
	public static final String URL_COMMENT_IMAGE = "/api/comment/%s/images";
	public static final String URL_COMMENT_IMAGE_AGENDA = "/api/comment/%s/images/%s";
	/**
	 * Two arguments, e.g. "a" and "b" give /api/a/gallery/b/images.
	 */
	public static final String URL_GALLERY_IMAGES = "/api/%s/gallery/%s/images";
	public static final String URL_MESSAGE_CREATE = "/api/message/create";
	public static final String URL_MESSAGE_THREADS = "/api/message/threads";
	/**
	 * Reply and mark-read take one argument after the verb.
	 */
	public static final String URL_MESSAGE_REPLY = "/api/message/reply/%s";
	public static final String URL_MESSAGE_MARK_READ = "/api/message/mark-read/%s";

	public static final String URL_RESEND_ACTIVATION = "/api/attendee/resend-registration-email";
	/**
	 * The only path here without the /api prefix.
	 */
	public static final String URL_RESET_PASSWORD = "/reset-password";

}
