/*
 * Base of every API call in the app. A subclass supplies doAction, the network work that
 * doInBackground runs, and getAction, the id the listener uses to tell results apart.
 * doInBackground catches each failure into the exception field, which onPostExecute then hands to
 * the listener. setProgress forwards install and sync progress to the same listener.
 */
package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;

import java.io.IOException;

/**
 * Runs doAction in the background. The listener, when there is one, hears onTaskStarted before and
 * onTaskFinished(getAction(), result, exception) after, both on the UI thread. Any failure reaches
 * it as an ApiException with a null result.
 */
public abstract class ApiTask extends AsyncTask<Void, Object, Object> {

	protected ApiTaskListener listener;
	/**
	 * Taken when the task object is created, so subclasses can use it in doAction without looking
	 * it up.
	 */
	protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Set only in doInBackground and read in onPostExecute, which runs after the background work
	 * has ended.
	 */
	private ApiException exception;

	public ApiTask(ApiTaskListener listener) {
		this.listener = listener;
	}

	protected abstract Object doAction() throws ApiException, IOException;

	protected abstract Integer getAction();

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onTaskStarted();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			return doAction();
		} catch (ApiException e) {
			// A server ApiException is passed on as it is, keeping its alertUser flag.
			exception = e;
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException with no message still yields a non-null message, "error", and
			// alertUser stays false.
			exception = new ApiException(e.getMessage() != null ? e.getMessage() : "error");
		} catch (RuntimeException e) {
			// A malformed answer must not leave the listener waiting.
			e.printStackTrace();
			exception = new ApiException("error al procesar la respuesta");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onTaskFinished(getAction(), result, exception);
		}
	}

	/**
	 * Progress of a long task (install, sync); safe to call from the background thread.
	 */
	public void setProgress(int totalItems, int actualItem) {
		if (listener != null) {
			listener.setProgress(totalItems, actualItem);
		}
	}

}
