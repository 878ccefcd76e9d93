/*
 * Checks a vehicle's picture tab against the fleet server. When the tab opens, the list is empty.
 * Pressing capture sends one snapshot request per channel, carrying the saved settings. Pictures
 * then fill two columns, newest first, and the page's polling adds a second batch. A downward drag
 * asks the server for the list again. A tip can be dismissed for good, and tapping a cell opens
 * the full-screen viewer. The second test seeds sixty same-day pictures and expects every one to
 * show.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.ixrimex.server.FleetServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapturedImagesTest extends ServerTest {

	@Before
	public void setUp() throws Exception {
		// The values "2" and "1" are read back below as the numbers and interval of each snapshot
		// request. commit writes them synchronously, so they are stored before the page opens.
		AppHarness.context().getSharedPreferences("SettingFragment", Context.MODE_PRIVATE).edit()
				.putString("numbers", "2").putString("interval", "1").commit();
	}

	private static PageFrameActivity openImages(FleetServer server) throws Exception {
		// R.id.img_2 is the tab to open. The snapshot requests for this vehicle are expected to
		// carry terminal T10001.
		return AppHarness.openVehicleTab(server, "粤A10001", R.id.img_2);
	}

	/** The picture cells, the first column's from the top, then the second's. */
	private static List<ViewGroup> cells(MultiColumnPullToRefreshListView list) {
		List<ViewGroup> cells = new ArrayList<ViewGroup>();
		// The list's first child holds the columns. Each column's children are cells, so the
		// result runs down column one and then down column two.
		ViewGroup columns = (ViewGroup) list.getChildAt(0);
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				cells.add((ViewGroup) column.getChildAt(i));
			}
		}
		return cells;
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void capturesAppearNewestFirstInTwoColumnsAndOpenFullScreen() throws Exception {
		final PageFrameActivity page = openImages(server);
		final MultiColumnPullToRefreshListView list = (MultiColumnPullToRefreshListView) page.findViewById(R.id.list);
		assertTrue(page.findViewById(R.id.noimg).isShown());
		assertEquals(0, cells(list).size());

		page.findViewById(R.id.btn2).performClick();
		// The wait ends only at exactly four requests, one per channel of this vehicle. Each
		// request must carry the values stored in setUp.
		AppHarness.waitFor("a capture per channel", () -> server.requests("term/snapshot.hd").size() == 4);
		for (Map<String, String> capture : server.requests("term/snapshot.hd")) {
			assertEquals("2", capture.get("numbers"));
			assertEquals("1", capture.get("interval"));
			assertEquals("T10001", capture.get("termSn"));
		}
		// The check is ">= 4" rather than "== 4" because the poll may already have added the next
		// batch by the time this runs.
		AppHarness.waitFor("the first pictures", () -> cells(list).size() >= 4);
		assertTrue(page.findViewById(R.id.noimg).getVisibility() == View.GONE);
		// Eight cells means a second batch of four has arrived without any further tap.
		AppHarness.waitFor("the poll to bring the second pictures", () -> cells(list).size() == 8);

		List<String> times = new ArrayList<String>();
		for (ViewGroup cell : cells(list)) {
			times.add(text(cell, R.id.createdate));
		}
		ViewGroup columns = (ViewGroup) list.getChildAt(0);
		assertEquals(4, ((ViewGroup) columns.getChildAt(0)).getChildCount());
		assertEquals(4, ((ViewGroup) columns.getChildAt(1)).getChildCount());
		// Only indices 0 to 3, the first column, are checked for descending order. Index 7 is the
		// bottom of the second column. Comparing strings orders times correctly because they share
		// the fixed-width "yyyy-MM-dd HH:mm:ss" layout.
		for (int i = 1; i < 4; i++) {
			assertTrue(times.get(i - 1).compareTo(times.get(i)) >= 0);
		}
		assertTrue(times.get(0).compareTo(times.get(7)) > 0);

		// The request count is taken before the drag, so the wait below ends only on a new list
		// request.
		int before = server.requests("pic/findImgInfoList.hd").size();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, a move to 200 and up at 300 make a 290 px downward drag from the top of
		// the list, which starts the pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
		AppHarness.waitFor("the pull to refresh", () -> server.requests("pic/findImgInfoList.hd").size() > before);

		View tip = page.findViewById(R.id.image_broswer_tip);
		assertTrue(tip.isShown());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		// Opening the tab a second time must still leave the tip hidden, so dismissing it has to
		// persist across page openings.
		assertEquals(View.GONE, openImages(server).findViewById(R.id.image_broswer_tip).getVisibility());

		ViewGroup newest = cells(list).get(0);
		newest.performClick();
		ImageViewerActivity viewer = AppHarness.follow(page);
		// The viewer's URL must start with the server's HTTP address, the "/fleet/../pic/101_"
		// path and the tapped cell's channel number.
		assertTrue(viewer.getIntent().getStringExtra("url").startsWith("http://127.0.0.1:" + server.httpPort()
				+ "/fleet/../pic/101_" + text(newest, R.id.channelno) + "_"));
		final ImageView photo = (ImageView) viewer.findViewById(R.id.iv_photo);
		AppHarness.waitFor("the picture", () -> photo.getDrawable() != null);
	}

	@Test
	public void todaysPicturesBeyondTheFirstPageOfFiftyShowToo() throws Exception {
		// Times run from 00:00:00 to 00:00:59 today, since %02d pads i. All sixty showing proves
		// that pages past the first fifty are fetched.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < 60; i++) {
			server.addImage("101", "1", String.format("%s 00:00:%02d", today, i));
		}
		final MultiColumnPullToRefreshListView list = (MultiColumnPullToRefreshListView) openImages(server).findViewById(R.id.list);
		AppHarness.waitFor("all 60 pictures", () -> cells(list).size() == 60);
	}
}
