/*
 * Copies the configured default language from ValrerenContext into the app preferences and saves
 * them at once.
 */
package com.valreren.app.parser;

import com.valreren.app.api.ApiConst;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;

/**
 * Reads the local app configuration from the manifest meta-data into the preferences.
 */
public class AppConfigLocalParser {

	public void parser() {
		ValrerenContext valrerenContext = ValrerenContext.getInstance();
		AppPreferences appPref = valrerenContext.getAppPref();
		appPref.config.global.defaultLaguage = valrerenContext.getConfigString(ApiConst.CONFIG_DEFAULT_LANGUAGE);
		appPref.save();
	}
}
