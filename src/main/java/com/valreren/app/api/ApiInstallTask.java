/*
 * Runs the one-time app installation unless the preferences say it was already done. After
 * installApp returns, the installed flag and database version are set and the preferences are
 * saved, so a failing install leaves the flag unset and is tried again next time.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.config.AppPreferences;

public class ApiInstallTask extends ApiTask {

	ValrerenApplication valrerenApplication;

	public ApiInstallTask(ApiTaskListener listener, ValrerenApplication valrerenApplication) {

		super(listener);
		this.valrerenApplication = valrerenApplication;

	}

	@Override
	protected Object doAction() throws ApiException {

		AppPreferences appPref = valrerenContext.getAppPref();

		if (!appPref.config.installed) {
			// The task passes itself to installApp.
			valrerenApplication.installApp(this);
			appPref.config.installed = true;
			// Records 29 as the database version together with the installed flag.
			appPref.config.databaseVersion = 29;
			// Both fields are persisted in a single save, after the install has finished.
			appPref.save();
		}

		return null;
	}

	@Override
	protected Integer getAction() {
		return ApiTaskFragment.ACTION_APP_INSTALL;
	}

}
