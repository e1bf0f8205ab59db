/*
 * Entry screen that prepares the app and then routes to the first real screen. onCreate reuses or
 * adds a headless ApiTaskFragment, which reports back through onTaskFinished. On each resume, an
 * uninstalled app runs the install task first, and a successful install starts the app config
 * sync; an installed app copies the bundled database if no version is recorded, waits a second and
 * syncs. The config task's reply, success or failure, calls launchApp, which picks the next screen
 * and finishes the splash.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends FragmentActivity implements
		ApiTaskFragmentListener {
	ValrerenContext valrerenContext = ValrerenContext.getInstance();

	protected static final String TAG_TASK_FRAGMENT = "task_fragment";// Fragment
																		// that
																		// can
																		// show
																		// for
																		// Api
																		// calls.
	protected ApiTaskFragment apiTaskFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Crash reporting starts only when the debug config flag is off.
		if (!valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG")) {
			Fabric.with(this, new Crashlytics());
		}
		FragmentManager fm = getSupportFragmentManager();
		
		// Looked up by tag so the fragment kept across a configuration change is reused instead of
		// a second one being added.
		apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
		
		if (apiTaskFragment == null) {
			apiTaskFragment = new ApiTaskFragment();
			// Tasks started from the splash run without a progress dialog.
			apiTaskFragment.setShowDialog(false);
			fm.beginTransaction()
					.add(apiTaskFragment,TAG_TASK_FRAGMENT).commit();
		}
	
	}
	
	// The back-end's app config (multievent, private app...) is stored before the first screen is chosen.
	private void syncAppConfig() {
		valrerenContext.getManagerTask().addTask(new ApiAppConfigTask(apiTaskFragment));
		valrerenContext.getManagerTask().launch();
	}

	private void launchApp() {
		
		Intent intent;	
		// Multi-event apps go to the user's events when some are downloaded, otherwise to the full
		// events list; CLEAR_TOP closes screens above an existing instance of the target in the
		// task.
		if (valrerenContext.isMultiEvent()) {
			if(valrerenContext.getAppEventManager().hasEventsDownloaded()){
				intent = new Intent(this, MyEventsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}else{
				intent = new Intent(this, AllEventsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		} else {
			UserManager userManager = valrerenContext.getUserManager();
			Boolean privateApp = valrerenContext.getApp().privateApp;
			User user = userManager.getUser();
			
			// The one-time sync screen is chosen only for a non-private app on its first open with
			// a connection, and a null privateApp counts as non-private; the flag is saved at once
			// so later launches go home.
			if((privateApp == null || !privateApp) && user.getIsApplicationFistOpen() && Tools.existConnection(this)){
				//If it's not a private application and this is the first time the user has opened the application
				intent = new Intent(this, SyncAppActivity.class);
				user.setIsApplicationFistOpen(false);
				userManager.saveUser(user);			
			}else{
				intent = new Intent(this, HomeActivity.class);
			}	
						
			//When cliked a notification in taskbar
			Notification notification = Notification.getNotificationFromIntent(getIntent());
			// A notification carried by the launching intent is copied onto the next screen's
			// intent so that screen receives it.
			if (!notification.isEmpty()) {
				notification.populateIntent(intent);
			}
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
		
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		
		AppPreferences appPref = valrerenContext.getAppPref();
		if(!appPref.config.installed){
			apiTaskFragment.installApp();
		}else{
			
			// Storing a version after the copy keeps later resumes from copying the database
			// again.
			if(appPref.config.databaseVersion == null){
				((ValrerenApplication)getApplication()).copyDataBase();
				appPref.config.databaseVersion = 29;
				appPref.save();
			}
			new AsyncTask<Void, Void, Void>() {
		
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Holds the splash for about one second before the config request starts.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					syncAppConfig();
				}
				
			}.execute();
		}
		
	}

	@Override
	public void onTaskFinished(Integer apiTaskId, Object result, ApiException e) {
		// Without the app config (offline) the stored one is used.
		if (apiTaskId == ApiTaskFragment.ACTION_APP_CONFIG) {
			launchApp();
		}
		// Failed tasks and other ids leave the splash on screen.
		if (e == null) {
			// Only a successful install moves on to the config sync.
			switch (apiTaskId) {
			case ApiTaskFragment.ACTION_APP_INSTALL:
				syncAppConfig();
				break;
			default:
				break;
			}
		}
		
	}


	@Override
	public ApiTaskFragment getApiTaskFragment() {
		return apiTaskFragment;
	}

}
