package com.ixrimex.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the name the layouts use.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
	/**
	 * The two-argument constructor is the one layout inflation calls.
	 */
	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
