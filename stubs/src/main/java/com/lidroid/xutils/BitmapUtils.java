/*
 * Replacement for xUtils' BitmapUtils (xUtils can't be had here): keeps the images to show while
 * loading and when loading fails.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}
}
