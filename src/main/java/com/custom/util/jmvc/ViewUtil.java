/*
 * Converts dip sizes to pixels by screen density.
 */
package com.custom.util.jmvc;

import android.content.Context;

/**
 * 描述：尺寸换算
 */
public class ViewUtil {
	public static int Dip2Pixels(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dip at density 1.5 gives 15.
		return (int) (dip * density + 0.5f);
	}
}
