/*
 * Snaps scrolling to whole pages one view width wide. After a release it picks the nearest page,
 * clamps it to the page count, and smooth-scrolls there.
 */
package com.ixrimex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that pages one view width at a time: a swipe settles on the nearest
 * page.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {
	private int pageCount = 1;
	private int currentPage = 0;

	public HorizontalScrollViewEx(Context context) {
		super(context);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps at least one page and pulls the current page back into range when the count shrinks.
	 */
	public void initPage(int count) {
		pageCount = Math.max(count, 1);
		currentPage = Math.min(currentPage, pageCount - 1);
	}

	public void smoothScrollToCurrent() {
		smoothScrollTo(currentPage * getWidth(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getAction();
		// Skipped before layout, when the width is 0, which would otherwise divide by zero below.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			// Rounds to the nearest page: width 300 and scrollX 460 give (460 + 150) / 300 = page
			// 2.
			int page = (getScrollX() + getWidth() / 2) / getWidth();
			currentPage = Math.max(0, Math.min(page, pageCount - 1));
			smoothScrollToCurrent();
			// HorizontalScrollView has already handled the release; the smooth scroll started here
			// sets where it ends.
			return true;
		}
		return handled;
	}
}
