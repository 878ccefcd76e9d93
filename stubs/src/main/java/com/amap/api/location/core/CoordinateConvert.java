/*
 * Replacement for AMap's old location core CoordinateConvert (that library can't be had here):
 * converts a GPS position to AMap's frame with map2d's CoordinateConverter.
 */
package com.amap.api.location.core;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;

public class CoordinateConvert {
	public static GeoPoint fromGpsToAMap(double lat, double lng) {
		LatLng converted = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
				.coord(new LatLng(lat, lng)).convert();
		return new GeoPoint((int) Math.round(converted.latitude * 1E6), (int) Math.round(converted.longitude * 1E6));
	}
}
