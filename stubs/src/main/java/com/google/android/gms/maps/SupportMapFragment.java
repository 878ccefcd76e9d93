/*
 * Stand-in for Google Maps' SupportMapFragment (Google Play services can't be had here): a
 * support fragment whose view is a plain panel, and whose getMap() is the stand-in map on it.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private FrameLayout mapView;
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) {
			mapView = new FrameLayout(inflater.getContext());
			mapView.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		}
		return mapView;
	}

	public GoogleMap getMap() {
		if (map == null && mapView != null) {
			map = new GoogleMap(mapView);
		}
		return map;
	}
}
