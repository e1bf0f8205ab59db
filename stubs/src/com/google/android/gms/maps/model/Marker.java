// Stand-in for Google Maps' Marker: a marker added to the map stand-in.
package com.google.android.gms.maps.model;

/**
 * No getters or setters, unlike the real Marker.
 */
public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
