/*
 * Collects ApiTasks from any thread and starts them together when launch is called. addTask and
 * the copy-and-clear step in executePending share the object's lock, so a task added during a
 * launch is kept for the next one. execute always runs on the main looper, as AsyncTask requires.
 */
package com.valreren.app.backgroundtask.manager;

import android.os.Handler;
import android.os.Looper;

import com.valreren.app.api.ApiTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue of API tasks. launch starts the queued tasks on the UI thread, whichever thread calls it,
 * and AsyncTask's serial executor runs them one at a time in the order they were added.
 */
public class ManagerTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ApiTask> tasks = new ArrayList<ApiTask>();

	public synchronized void addTask(ApiTask task) {
		tasks.add(task);
	}

	public void launch() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			executePending();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					executePending();
				}
			});
		}
	}

	private void executePending() {
		List<ApiTask> pending;
		synchronized (this) {
			// Copying before clearing lets execute run outside the lock and starts each queued
			// task only once.
			pending = new ArrayList<ApiTask>(tasks);
			tasks.clear();
		}
		for (ApiTask task : pending) {
			task.execute();
		}
	}

}
