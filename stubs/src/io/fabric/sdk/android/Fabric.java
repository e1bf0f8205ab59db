// Stand-in for Fabric (crash reporting service, can't be had here): starts nothing, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * Ignores the context and kits; the real one starts each kit.
	 */
	public static Fabric with(Context context, Kit... kits) {
		return new Fabric();
	}
}
