/*
 * Checks off the main thread whether the connection is a walled garden and, if so, posts
 * CheckWallGardenEvent on the application bus. Otherwise, when the app config has no app password
 * but the OAuth client still holds a global password, it deletes the token, clears the user's
 * stored global password, saves the user and posts GlobalPasswordChangeEvent. It always returns
 * null.
 */
package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.utils.net.NetUtils;

public class CheckWallGardenTask extends AsyncTask<Void, Void, Void>
{
	@Override
	protected Void doInBackground(Void ... voids)
	{

		if (NetUtils.isWalledGardenConnection())
		{
			ValrerenApplication.bus.post(new CheckWallGardenEvent());
		}
		else
		{
			// A global password still stored once the app no longer asks for one is dropped
			OAuth2Client client = ValrerenContext.getInstance().getApiManager().getClient();
			if (!ValrerenContext.getInstance().getApp().hasAppPassword && client.getGlobalPassword() != null)
			{

				// The token goes before the password is cleared and saved.
				ValrerenContext.getInstance().getApiManager().deleteToken();

				 // Remove password to app
				User user = ValrerenContext.getInstance().getUserManager().getUser();
				user.setGlobalPassword(null);
				ValrerenContext.getInstance().getUserManager().saveUser(user);
				ValrerenApplication.bus.post(new GlobalPasswordChangeEvent());
			}
		}
		return null;
	}
}
