package com.valreren.app.utils;

import android.app.Activity;
import android.content.Intent;

import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.App;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;

/**
 * Sends the current screen elsewhere when the app password, login or section access rules are not
 * met.
 */
public class Bootstrap {
	/**
	 * The login, register and app password screens, and the other-service sign-in the login screen
	 * opens, are skipped so that they never redirect to themselves.
	 */
	public static void init(final Activity context) {
		// Verificamos en que clase nos estamos iniciando y la contraseÃ±a general
		if (	!(context instanceof LoginActivity) && 
				!(context instanceof RegisterActivity) && 
				!(context instanceof AppPasswordActivity) &&
				!(context instanceof OtherServiceActivity)
			) {
			ValrerenContext valrerenContext = ValrerenContext.getInstance();
			App app = valrerenContext.getApp();
			User user = valrerenContext.getUserManager().getUser();
			// The app password check runs before the login check. A null global password means it
			// has not been entered yet.
			if ( app.hasAppPassword && (user.getGlobalPassword() == null)) {
				Intent i = new Intent(context, AppPasswordActivity.class);
				context.startActivity(i);
				context.finish();
			} else if (app.privateApp && !valrerenContext.getApiManager().isUserLogged()) {
				Intent i = new Intent(context, LoginActivity.class);
				context.startActivity(i);
				context.finish();
			} else {
				// Every other activity passed here must be an ValrerenActionBarActivity, or this
				// cast throws ClassCastException.
				Section section = ((ValrerenActionBarActivity) context).getSection();
				if(section != null && !section.isPublic) {
					if (!valrerenContext.getApiManager().isUserLogged()) {
						Intent i = new Intent(context, LoginActivity.class);
						// The section id goes along as "from_section" so the target screen knows
						// which section was requested.
						i.putExtra("from_section", ((ValrerenActionBarActivity) context).getSection().id);
						context.startActivity(i);
						context.finish();
					} else if (!valrerenContext.getApiManager().isAppEventSyncLogged()) {
						Intent i = new Intent(context, EventUpdateActivity.class);
						i.putExtra("from_section", ((ValrerenActionBarActivity) context).getSection().id);
						// Unlike the other branches, this one does not finish the current
						// activity, so it stays on the back stack.
						context.startActivity(i);
					}	
				}
			}
		}
	}
}
