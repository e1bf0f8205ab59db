/*
 * A plain holder of form values; the map starts empty and callers put in one entry per form field.
 */
package com.valreren.app.profile;

import java.util.HashMap;

/**
 * Values of the registration or profile form, keyed by the field names of the app's
 * attendee_form_fields (e.g. name, email, password). They are posted as attendee[key].
 */
public class Register {

	public HashMap<String, Object> fields = new HashMap<String, Object>();

}
