/*
 * Looks up an address for a coordinate pair over HTTP. getAboutLocation builds the geocoder
 * request with getParsedAddressUrl, reads the JSON reply, and maps it onto AboutLocation with
 * fastjson.
 */
package com.ixrimex.app.util;

import com.alibaba.fastjson.JSON;
import com.ixrimex.app.bean.AboutLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class CommUtils {
	/**
	 * The location parameter puts latitude first, so getAboutLocation, which takes longitude
	 * first, swaps the order when calling here.
	 */
	public static String getParsedAddressUrl(String lat, String lng) {
		return "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location="
				+ lat
				+ ","
				+ lng
				+ "&mcode=YOUR_MCODE&output=json&pois=1";
	}

	/**
	 * Returns null if opening, reading or parsing fails, because the exception is only printed.
	 */
	public static AboutLocation getAboutLocation(String lng, String lat) {

		AboutLocation aboutLocation = null;
		String url = getParsedAddressUrl(lat, lng);
		BufferedReader reader = null;

		try {
			URL getUrl = new URL(url);

			reader = new BufferedReader(new InputStreamReader(
					getUrl.openStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder("");
			String line = "";
			while ((line = reader.readLine()) != null) {
				// Trimmed lines are joined without separators, which JSON tolerates because
				// whitespace between tokens carries no meaning.
				sb.append(line.trim());
			}
			String addressInfo = sb.toString();

			aboutLocation = JSON.parseObject(addressInfo, AboutLocation.class);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return aboutLocation;
	}
}
