/*
 * Geocoding reply fields are public and named after the reply's keys.
 */
package com.ixrimex.app.bean.google;

/**
 * Google's geocoding JSON reply: {"results":[{"formatted_address":"..."}],"status":"OK"}.
 */
public class GoogleGeocodeJSONBean {
	/**
	 * Stays null until filled.
	 */
	public Result[] results;
	public String status;

	public static class Result {
		public String formatted_address;

		public String getFormatted_address() {
			return formatted_address;
		}
	}
}
