// Stand-in for Google Maps' GoogleMap: keeps the camera position and the markers it is given and hands a marker
// click to the listener. Nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private boolean myLocationEnabled;
	private OnMarkerClickListener onMarkerClickListener;

	/**
	 * Only stores the flag, with no location permission check, unlike the real map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * Not a GoogleMap method; a false result here triggers no default marker behavior.
	 */
	boolean clickFirstMarker() {
		return onMarkerClickListener != null && !markers.isEmpty() && onMarkerClickListener.onMarkerClick(markers.get(0));
	}
}
