/*
 * Replacement for xUtils' DefaultDownloader (xUtils can't be had here): the header added to every
 * image download.
 */
package com.lidroid.xutils.bitmap.download;

import org.apache.http.Header;

public class DefaultDownloader {
	public static Header customHeader;
}
