package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.profile.Register;
import com.valreren.app.utils.UITools;

/**
 * Attendee registration (name, email, password). A successful one logs in with the same
 * credentials, or, when the app validates emails, asks to check the email (which can be sent again).
 */
public class RegisterActivity extends ValrerenActionBarActivity {

    EditText name;
    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    Register register = new Register();
                    register.fields.put("name", name.getText().toString().trim());
                    register.fields.put("email", getEmail());
                    register.fields.put("password", password.getText().toString());
                    apiTaskFragment.register(register);
                }
            }
        });
        View resend = findViewById(R.id.resend_button);
        resend.setVisibility(Boolean.TRUE.equals(valrerenContext.getApp().registrationNeedsEmailValidation) ? View.VISIBLE : View.GONE);
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existsConnectionOrAlertUser()) {
                    apiTaskFragment.resendActivation(getEmail());
                }
            }
        });
    }

    private String getEmail() {
        return email.getText().toString().trim();
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        switch (action) {
            case 6:
                if (Boolean.TRUE.equals(valrerenContext.getApp().registrationNeedsEmailValidation)) {
                    UITools.alertUser(this, getString(R.string.register_check_email), true, null, null);
                } else {
                    apiTaskFragment.login(getEmail(), password.getText().toString());
                }
                break;
            case 5:
                LoginActivity.openNext(this);
                break;
        }
    }
}
