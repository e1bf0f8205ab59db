/*
 * Checks the calling thread's looper. Posts made on the main thread go straight to Otto; others
 * are wrapped in a Runnable on a main-looper handler and delivered later.
 */
package com.valreren.app.application;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus whose events are always delivered on the main thread, whichever thread posts them.
 */
public class MainThreadBus extends Bus {

	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The outer class's super.post is named so that the Runnable reaches Bus.post
					// and not this override.
					MainThreadBus.super.post(event);
				}
			});
		}
	}

}
