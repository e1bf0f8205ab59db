// Stand-in for Google Maps' SupportMapFragment (Play services can't be had here; a map is a renderer and a
// device service). It shows a plain view; a tap on it is a tap on the map's first marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(170, 210, 160));
		view.setMinimumHeight(200);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.clickFirstMarker();
			}
		});
		return view;
	}

	/**
	 * Never null here; the real getMap can return null when the map is unavailable.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
