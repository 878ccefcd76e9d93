/*
 * List view with a pull-down header and an optional load-more footer. Move events at the top of
 * the list grow the header by the finger's travel divided by 1.8. A release at or past 60dp locks
 * the header open and calls onRefresh. A shorter release collapses it. A tap on the footer calls
 * onLoadMore. Each busy flag blocks repeats until the matching stop call.
 */
package com.ixrimex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrimex.app.R;

/**
 * A ListView with a pull-down header: pulled at the top far enough and released, it calls
 * IXListViewListener.onRefresh() until stopRefresh(); with pull-load enabled, a footer row calls
 * onLoadMore() until stopLoadMore().
 */
public class XListView extends ListView {
	private static final int HINT_NORMAL = R.string.xlistview_header_hint_normal;
	private static final int HINT_READY = R.string.xlistview_header_hint_ready;
	private static final int HINT_LOADING = R.string.xlistview_header_hint_loading;
	private static final int FOOTER_NORMAL = R.string.xlistview_footer_hint_normal;
	/**
	 * Drag resistance: the header grows by the finger's travel divided by this.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Header height, in pixels, at which a release starts a refresh.
	 */
	private int mHeaderReadyHeight;
	private TextView mFooterView;
	private boolean mPullLoading;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	/**
	 * -1 marks that no starting Y has been recorded for the current gesture.
	 */
	private float mLastY = -1;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60dp in pixels, such as 120 at density 2.
		mHeaderReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		// A list row's height of 0 means "unmeasured", so the header's own content carries the height.
		LinearLayout header = new LinearLayout(context);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText(HINT_NORMAL);
		mHeaderTime = new TextView(context);
		mHeaderView.addView(mHeaderHint);
		mHeaderView.addView(mHeaderTime);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, so it counts in getHeaderViewsCount, which row-index
		// maths such as TreeListViewAdapter's subtracts.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText(FOOTER_NORMAL);
		// Hidden until setPullLoadEnable(true).
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(HINT_NORMAL);
		// Collapses the header that the release had held at the ready height.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(FOOTER_NORMAL);
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Clamped at 0, so an upward drag closes the header but never gives it a negative height.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Stops repeat onLoadMore calls while one is running; stopLoadMore clears the flag.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setText(HINT_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded down starts from this point, giving a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only at the top and when no refresh is running. Once the header is open,
			// upward moves shrink it. A 90 px downward drag adds 50 px.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderHint.setText(getHeaderHeight() >= mHeaderReadyHeight ? HINT_READY : HINT_NORMAL);
				// Consumed, so the list does not scroll while the header moves.
				return true;
			}
			break;
		default:
			// Up, cancel and any other action end the gesture, so the next move records a fresh
			// start.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Past the threshold, the header is locked at the ready height, and
				// mPullRefreshing blocks further pulls until stopRefresh.
				if (getHeaderHeight() >= mHeaderReadyHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText(HINT_LOADING);
					setHeaderHeight(mHeaderReadyHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				// The release is consumed so it does not reach the list's own handling.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
