/*
 * Compares the server's content version of an event with the stored one. When the server's version
 * is newer and no sync is running, it queues an ApiSyncTask with no listener and launches the
 * queue. The check posts the event's basic data under the global access token and reads
 * content.version from the JSON answer. The boolean result reaches the listener.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

/**
 * Asks for the version of the event's content; a newer one than the stored event is synced at
 * once. The result tells whether a sync was queued.
 */
public class ApiSynCheckEventTask extends ApiTask {

	AppEvent appEvent;

	public ApiSynCheckEventTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		OAuth2Client client = valrerenContext.getApiManager().getClient();
		Token token = client.getGlobalAccessToken();

		String content = token.postResource(client, token, String.format(ApiConst.URL_SYNC_CHECK_EVENT, appEvent.id),
				valrerenContext.getBasicData(appEvent));

		// The answer is read as a generic map; the version sits inside its "content" object and
		// may come back null.
		Integer version = BaseParser.getIntValue(new Gson().fromJson(content, Map.class).get("content"), "version");
		// A stored event with no version counts as 0, so any positive server version starts a
		// sync.
		int storedVersion = appEvent.version == null ? 0 : appEvent.version;
		// Example: server version 5 against stored 4, with no sync running, gives true; a null
		// server version, an equal version 4, or a sync in progress gives false.
		boolean update = version != null && version > storedVersion && !ValrerenContext.getIsUpdating();
		if (update) {
			// The queued sync has no listener; its effect shows only in the stored and current
			// event.
			valrerenContext.getManagerTask().addTask(new ApiSyncTask(null, appEvent));
			valrerenContext.getManagerTask().launch();
		}

		return update;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SYNC_CHECK_EVENT;
	}

}
