/*
 * Exercises the organisation tree on MainPageActivity. It covers expanding and collapsing groups,
 * online, off and sleep icons, the radio1 tab, the text filter, pull to refresh and opening a
 * vehicle. Before each test the tree is opened, and the test waits until both tab labels and the
 * two top groups match. Rows are read through the adapter rather than from laid-out children, so
 * rows off screen count too. The second test leaves the page and comes back, and expects the tree
 * to stay without a second fetch.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.Node;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDeviceListTest extends ServerTest {
	private MainPageActivity main;
	private ListView list;

	@Before
	public void openTheList() throws Exception {
		main = AppHarness.openTree(server);
		list = (ListView) main.findViewById(R.id.code_list);
		// Waiting on the tab labels and the rows together ensures that both the counts and the
		// tree have loaded before any test taps.
		AppHarness.waitFor("the whole tree", () -> tab(R.id.radio0).equals("所有/6") && tab(R.id.radio1).equals("在线/5")
				&& rows().equals(Arrays.asList("二分队(3/3)", "一分队(2/3)")));
	}

	private String tab(int id) {
		return ((RadioButton) main.findViewById(id)).getText().toString();
	}

	/** The names the rows show, from the top. */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		// Header and footer views are skipped. A null convertView makes the adapter build each row
		// fresh. Group rows show their name in id_treenode_name and vehicle rows show theirs in
		// tx1.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(((Node) list.getItemAtPosition(i)).isParent() ? R.id.id_treenode_name : R.id.tx1);
			names.add(name.getText().toString());
		}
		return names;
	}

	private int rowOf(String name) {
		return list.getHeaderViewsCount() + rows().indexOf(name);
	}

	private void tap(String name) {
		int position = rowOf(name);
		// No real row view is passed. Idling the main looper runs the work the click posted, so
		// the expanded or collapsed tree is in place before the next check.
		list.performItemClick(null, position, position);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	private int onlineIcon(String vehicle) {
		View row = list.getAdapter().getView(rowOf(vehicle), null, list);
		Drawable icon = ((ImageView) row.findViewById(R.id.im1)).getDrawable();
		// getCreatedFromResId gives the drawable resource the icon was built from, so it can be
		// compared with R.drawable ids.
		return shadowOf(icon).getCreatedFromResId();
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Seven moves, 50 px apart, carry the touch from y 50 down to 400, a 350 px drag.
		for (int y = 100; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void theTreeExpandsFiltersRefreshesAndOpensAVehicle() throws Exception {
		tap("一分队(2/3)");
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)", "一组(1/2)", "粤A10001"), rows());
		tap("一组(1/2)");
		assertEquals(R.drawable.online_on, onlineIcon("粤A10002"));
		assertEquals(R.drawable.online_off, onlineIcon("粤A10003"));
		tap("一分队(2/3)");
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)"), rows());
		tap("二分队(3/3)");
		// The sleep icon for 粤B20001 is waited for rather than asserted, because it appears only
		// after the tree first shows.
		AppHarness.waitFor("the ACC-off vehicle to sleep", () -> onlineIcon("粤B20001") == R.drawable.sleep);

		main.findViewById(R.id.radio1).performClick();
		tap("一分队(2/3)");
		tap("一组(1/2)");
		// Under radio1, 粤A10003 (drawn with online_off above) is absent, and 粤A10002 comes before
		// 粤A10001.
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)", "一组(1/2)", "粤A10002", "粤A10001"), rows());
		AppHarness.type(main.findViewById(R.id.filter_edit), "A1000");
		// A filter lists the matching vehicles flat, with no group rows. Under radio1 two vehicles
		// match; under radio0 the offline one joins, making three.
		assertEquals(Arrays.asList("粤A10001", "粤A10002"), rows());
		AppHarness.type(main.findViewById(R.id.filter_edit), "");
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)"), rows());
		main.findViewById(R.id.radio0).performClick();
		AppHarness.type(main.findViewById(R.id.filter_edit), "A1000");
		assertEquals(Arrays.asList("粤A10001", "粤A10002", "粤A10003"), rows());

		pullDown();
		// Idling 1.6 s of looper time lets delayed work posted by the refresh run. The count of
		// two tree requests is the first load plus this refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		AppHarness.waitForTree(server, 10, 10);
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)"), rows());
		assertEquals(2, server.requests("organization/findOrgSimpleTree.hd").size());
		assertEquals("所有/6", tab(R.id.radio0));
		assertEquals("在线/5", tab(R.id.radio1));

		tap("二分队(3/3)");
		tap("粤B20001");
		// The vehicle tap starts an activity whose "data" extra is the tapped CarInfo.
		CarInfo opened = (CarInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("data");
		assertEquals("粤B20001", opened.vin);
		assertTrue(opened.term.termSn.equals("T20001"));
	}

	@Test
	public void comingBackToTheListKeepsTheTreeEvenWhenTheLastOrganisationHasNoVehicles() throws Exception {
		AppHarness.leaveAndReturn(main);
		// The real sleep gives any background reload time to run, so the count of one below shows
		// that no second tree fetch happened.
		Thread.sleep(500);
		AppHarness.waitForTree(server, 5, 5);
		assertEquals(1, server.requests("organization/findOrgSimpleTree.hd").size());
		assertEquals(Arrays.asList("二分队(3/3)", "一分队(2/3)"), rows());
	}
}
