/*
 * Callbacks through which an ApiTask reports its start, progress, messages and end; the end
 * carries the task's action id, result and exception.
 */
package com.valreren.app.api.listener;

import com.valreren.app.api.exception.ApiException;

/**
 * onTaskStarted and onTaskFinished run on the UI thread; setMessage and setProgress may come from
 * the task's background thread.
 */
public interface ApiTaskListener {

	void onTaskStarted();

	void onTaskFinished(Integer action, Object result, ApiException e);

	void setMessage(String message);

	void setProgress(int totalItems, int actualItem);

}
