// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Fewer options than the real class, and no getters.
 */
public class MarkerOptions {

	String title;
	String snippet;
	LatLng position;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}
}
