/*
 * Builds the form at run time from a JSON array of field names, then sends every non-empty field
 * in one register task. Task results drive what happens next. Without email validation,
 * registering is followed by a login task and then LoginActivity.openNext. With validation, the
 * user is told to check the email, and the same message follows a resend.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.UITools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Attendee registration with the app's attendee_form_fields (name, email, password when it has none).
 * A successful one logs in with the same credentials, or, when the app validates emails, asks to
 * check the email (which can be sent again).
 */
public class RegisterActivity extends ValrerenActionBarActivity {

    /**
     * A LinkedHashMap keeps the configured order, so fields appear on screen and go into the
     * request in that order.
     */
    final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Expected to be a JSON array of field names; null falls back to the default of name,
        // email and password.
        String names = valrerenContext.getApp().attendee_form_fields;
        LinearLayout form = (LinearLayout) findViewById(R.id.form);
        for (String name : new Gson().fromJson(names != null ? names : "[\"name\",\"email\",\"password\"]", String[].class)) {
            EditText field = new EditText(this);
            // The label is the string resource "register_" plus the field name; getIdentifier
            // returns 0 when none exists. For example, a field "company" with no register_company
            // string gets the hint "company".
            int label = getResources().getIdentifier("register_" + name, "string", getPackageName());
            field.setHint(label != 0 ? getString(label) : name);
            // Only password and email get a special text variation; every other field is plain
            // text.
            field.setInputType(InputType.TYPE_CLASS_TEXT | (name.equals("password") ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                    : name.equals("email") ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : 0));
            form.addView(field);
            fields.put(name, field);
        }
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    Register register = new Register();
                    for (String name : fields.keySet()) {
                        // Empty fields are left out of the request, so the server sees only what
                        // was filled in.
                        if (value(name).length() > 0) {
                            register.fields.put(name, value(name));
                        }
                    }
                    apiTaskFragment.register(register);
                }
            }
        });
        View resend = findViewById(R.id.resend_button);
        // Registration without validation never needs a resend, so the button is hidden; a null
        // flag counts as false.
        resend.setVisibility(Boolean.TRUE.equals(valrerenContext.getApp().registrationNeedsEmailValidation) ? View.VISIBLE : View.GONE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    // Reads the email field of this form; without an email field this sends "".
                    apiTaskFragment.resendActivation(value("email"));
                }
            }
        });
    }

    /**
     * The trimmed text of the form field (the password as typed), "" when the form has no such field.
     */
    private String value(String name) {
        EditText field = fields.get(name);
        String text = field == null ? "" : field.getText().toString();
        return name.equals("password") ? text : text.trim();
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case ApiTaskFragment.ACTION_REGISTER:
                if (!Boolean.TRUE.equals(valrerenContext.getApp().registrationNeedsEmailValidation)) {
                    // Logs in with the email and password still in the form. The break sits inside
                    // the if, so with validation on, control falls through to the next case.
                    apiTaskFragment.login(value("email"), value("password"));
                    break;
                }
                // An account to activate first: the same message as after sending the email again.
            case ApiTaskFragment.ACTION_RESEND_ACTIVATION:
                UITools.alertUser(this, getString(R.string.register_check_email), true, null, null);
                break;
            case ApiTaskFragment.ACTION_LOGIN:
                // Runs after the login that followed a registration.
                LoginActivity.openNext(this);
                break;
        }
    }
}
