/*
 * Replacement for xUtils' RequestParams (xUtils can't be had here): the header added to every
 * request.
 */
package com.lidroid.xutils.http;

import org.apache.http.Header;

public class RequestParams {
	public static Header customHeader;
}
