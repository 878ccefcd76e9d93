/*
 * Replacement for the PLA list's MultiColumnPullToRefreshListView (the PLA library can't be had
 * here): shows its adapter's rows in two columns, each row in the shorter column, and calls
 * OnRefreshListener.onRefresh() when pulled down at the top and released.
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnPullToRefreshListView extends PLA_AdapterView<ListAdapter> {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int COLUMNS = 2;
	private final LinearLayout[] columns = new LinearLayout[COLUMNS];
	private final int pullDistance;
	private final List<View> rows = new ArrayList<View>();
	private ListAdapter adapter;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			layoutRows();
		}

		@Override
		public void onInvalidated() {
			layoutRows();
		}
	};

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		layoutRows();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private void layoutRows() {
		int[] heights = new int[COLUMNS];
		for (LinearLayout column : columns) {
			column.removeAllViews();
		}
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			int c = heights[0] <= heights[1] ? 0 : 1;
			final View row = adapter.getView(i, i < rows.size() ? rows.get(i) : null, columns[c]);
			if (i < rows.size()) {
				rows.set(i, row);
			} else {
				rows.add(row);
			}
			final int position = i;
			final long id = adapter.getItemId(i);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					performItemClick(row, position, id);
				}
			});
			columns[c].addView(row);
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += Math.max(row.getMeasuredHeight(), 1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getScrollY() == 0 ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && getScrollY() == 0 && ev.getRawY() - downY >= pullDistance && !refreshing) {
				refreshing = true;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
