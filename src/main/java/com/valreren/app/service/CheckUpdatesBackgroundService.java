/*
 * Runs a check loop that reschedules itself on the main thread. onStartCommand restarts the loop,
 * each run posts the next run a minute later, and onDestroy removes the pending run so the loop
 * stops with the service.
 */
package com.valreren.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

/**
 * While the app is on screen, asks every minute whether the current event has new content
 * (checkForUpdate itself keeps each event to one check per five minutes) or new notifications.
 */
public class CheckUpdatesBackgroundService extends Service {

	private static final long INTERVAL = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			// When no activity is visible, the work is skipped but the run is still rescheduled,
			// so checks resume once the app is back on screen.
			if (ValrerenApplication.isActivityVisible()) {
				ValrerenContext valrerenContext = ValrerenContext.getInstance();
				valrerenContext.getManagerTask();
				valrerenContext.checkForUpdate();
				AppEvent appEvent = valrerenContext.getCurrentAppEvent();
				if (appEvent != null) {
					// The notification check is queued only when there is a current event, and
					// launch is called right after queuing it.
					valrerenContext.getManagerTask().addTask(new ApiCheckNotificationsTask(null, appEvent));
					valrerenContext.getManagerTask().launch();
				}
			}
			handler.postDelayed(check, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing any pending run first means repeated start commands keep a single loop instead
		// of starting parallel ones.
		handler.removeCallbacks(check);
		handler.post(check);
		// START_STICKY asks the system to recreate the service after it is killed, which restarts
		// the loop.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A start-only service that does not support binding.
		return null;
	}

}
