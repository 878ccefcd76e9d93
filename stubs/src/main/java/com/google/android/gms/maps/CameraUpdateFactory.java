/*
 * Stand-in for Google Maps' CameraUpdateFactory: moves to a point and zoom, or to the centre of
 * bounds at the widest zoom (web Mercator, 256-pixel tiles) that fits them inside the padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(latLng, zoom);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition current, int width, int height) {
				double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
				double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
				// Zero size still yields a zoom here; Google Maps throws before layout.
				double w = Math.max(width - 2 * padding, 1) / 256.0;
				double h = Math.max(height - 2 * padding, 1) / 256.0;
				double zoom = Math.min(Math.log(w / Math.max(lngSpan, 1e-9)), Math.log(h / Math.max(latSpan, 1e-9))) / Math.log(2);
				return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(21, zoom)));
			}
		};
	}

	private static double mercatorY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 * Math.log((1 + s) / (1 - s));
	}
}
