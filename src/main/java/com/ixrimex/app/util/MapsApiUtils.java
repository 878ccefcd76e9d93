package com.ixrimex.app.util;

import com.alibaba.fastjson.JSON;
import com.ixrimex.app.bean.google.GoogleGeocodeJSONBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reverse geocoding through Google's geocoding JSON API, over plain http.
 */
public class MapsApiUtils {
	private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=";
	private static MapsApiUtils instance;

	/**
	 * synchronized, so two threads never build two instances.
	 */
	public static synchronized MapsApiUtils getInstance() {
		if (instance == null) {
			instance = new MapsApiUtils();
		}
		return instance;
	}

	/**
	 * @param latlng "lat,lng"
	 * @return the parsed reply, or null when the request or the parse fails
	 */
	public GoogleGeocodeJSONBean getAddress(String latlng) {
		try {
			// A blocking network call; on the main thread Android throws
			// NetworkOnMainThreadException.
			InputStream in = new URL(GEOCODE_URL + latlng).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// read gives -1 at end of stream, which ends the loop.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// Decodes only after the whole reply is read, so a multibyte character split
				// across reads stays whole.
				return JSON.parseObject(out.toString("UTF-8"), GoogleGeocodeJSONBean.class);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
