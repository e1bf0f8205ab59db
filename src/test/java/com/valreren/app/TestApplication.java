/*
 * Clears every static, non-final field of ValrerenContext by reflection, then sets a fresh
 * MainThreadBus as bus before the normal start-up in super.onCreate().
 */
package com.valreren.app;

import com.valreren.app.application.MainThreadBus;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The app's own Application, started as a new process would start it: Robolectric keeps static fields between
 * tests, so ValrerenContext's process-wide state is cleared first.
 */
public class TestApplication extends ValrerenApplication {

	@Override
	public void onCreate() {
		try {
			for (Field field : ValrerenContext.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					// Only fields typed Boolean become FALSE and fields typed HashMap get a new
					// empty map; every other type is set to null.
					field.set(null, type == Boolean.class ? Boolean.FALSE : type == HashMap.class ? new HashMap<>() : null);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		bus = new MainThreadBus();
		super.onCreate();
	}
}
