/*
 * Serializable holder for a reverse-geocoding reply, keeping only the status and the formatted
 * address.
 */
package com.ixrimex.app.bean;

import java.io.Serializable;

/**
 * The reverse geocoder's reply: {"status":0,"result":{"formatted_address":"..."}}.
 */
public class AboutLocation implements Serializable {
	private int status;
	private Result result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * A static nested class, so it can be built without an outer instance. It must be Serializable
	 * because serializing a non-null result includes it.
	 */
	public static class Result implements Serializable {
		private String formatted_address;

		public String getFormatted_address() {
			return formatted_address;
		}

		public void setFormatted_address(String formatted_address) {
			this.formatted_address = formatted_address;
		}
	}
}
