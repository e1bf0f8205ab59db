/*
 * Syncs one event in full while raising the global updating flag that ApiSynCheckEventTask reads,
 * so no second sync is queued meanwhile. The content is fetched with the event's basic data and
 * installed through the app-event manager, with this task passed in for progress. The parsed event
 * is then stored with the old preview code, marked as synced for the current login state and made
 * the current event. The stored event is the result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.SyncParser;

import java.io.IOException;

/**
 * Downloads the whole content of an event and installs it over the stored one, the way the first
 * launch installs the bundled event. The synced event becomes the current one.
 */
public class ApiSyncTask extends ApiTask {

	AppEvent appEvent;

	public ApiSyncTask(ApiTaskListener listener, AppEvent appEvent) {
		super(listener);
		this.appEvent = appEvent;
	}

	@Override
	protected Object doAction() throws ApiException, IOException {

		// Raised before any network call so that a check running meanwhile sees the sync as
		// already in progress.
		ValrerenContext.setIsUpdating(true);
		try {
			ApiManager apiManager = valrerenContext.getApiManager();
			OAuth2Client client = apiManager.getClient();
			Token token = client.getGlobalAccessToken();

			// getBasicData sends the preview code of an unpublished (version 0) event.
			String content = token.postResource(client, token, String.format(ApiConst.URL_SYNC_EVENT, appEvent.id),
					valrerenContext.getBasicData(appEvent));

			SyncParser syncParser = new SyncParser(content);
			// Passing this task lets the install report progress through setProgress to the
			// listener, if there is one.
			valrerenContext.getAppEventManager().installAppEvent(syncParser, false, this);

			AppEvent event = syncParser.content.data.event;
			// Copied from the event that was passed in, so the preview code survives the overwrite
			// and later getBasicData calls can still send it.
			event.previewCode = appEvent.previewCode;
			valrerenContext.getDatabaseManager().getAppEventRepository().createOrUpdate(event);
			// Records whether the user was logged in when this event was synced.
			apiManager.setAppEventSyncLogged(event.id, apiManager.isUserLogged());
			valrerenContext.setCurrentAppEvent(event);
			// Called only after the event is stored and current, so the next update check starts
			// from the new content.
			valrerenContext.resetCheckForUpdates(event.id);

			return event;
		} finally {
			// Runs on success and on any exception, so a failed sync doesn't block later checks.
			ValrerenContext.setIsUpdating(false);
		}
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_SYNC;
	}

}
