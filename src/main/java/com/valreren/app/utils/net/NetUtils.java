/*
 * Asks the platform's connectivity service, through the context that ValrerenContext holds,
 * whether the active network reports a captive portal.
 */
package com.valreren.app.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.valreren.app.application.ValrerenContext;

public class NetUtils {

	/**
	 * True when the active network is behind a captive portal ("walled garden"), i.e. the system
	 * found it needs a sign-in before it reaches the internet.
	 */
	public static boolean isWalledGardenConnection() {
		Context context = ValrerenContext.getInstance().getContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Network network = connectivityManager.getActiveNetwork();
		// No active network, or no capabilities known for it, counts as not a walled garden, so
		// the method returns false instead of throwing.
		NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
		return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
	}

}
