/*
 * Stand-in for Google Maps' Marker: a marker of the stand-in map.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	private float anchorU = 0.5f, anchorV = 1f;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	/**
	 * Stored but unused here, whereas Google Maps places the icon by it.
	 */
	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}
}
