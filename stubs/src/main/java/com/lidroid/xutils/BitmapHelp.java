/*
 * Replacement for xUtils' BitmapHelp (xUtils can't be had here): one BitmapUtils for the app.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
