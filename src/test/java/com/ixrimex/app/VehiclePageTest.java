/*
 * Opens the page for vehicle 粤A10001 and checks that it starts on the map tab, the third of four,
 * and asks the server once for the terminal's channels. It then clicks each tab and checks that
 * the pager follows and only that tab is marked. Finally it checks that Back finishes the page.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.ixrimex.app.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehiclePageTest extends ServerTest {
	private static final int[] TABS = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4};

	/** Only the given tab shows its selected icon and the theme's green. */
	private static void assertMarked(PageFrameActivity page, int index) {
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = (TextView) page.findViewById(TABS[i]);
			// Index 1 of getCompoundDrawables is the top drawable. Robolectric's shadow gives the
			// resource id it was created from.
			int icon = shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
			// For the third tab, this looks up carvideo2_play_tab_index0_03 when it is selected
			// and carvideo2_play_tab_index_03 when it is not.
			String name = (i == index ? "carvideo2_play_tab_index0_0" : "carvideo2_play_tab_index_0") + (i + 1);
			assertEquals(page.getResources().getIdentifier(name, "drawable", page.getPackageName()), icon);
			assertEquals(page.getResources().getColor(i == index ? R.color.thme_green : R.color.thme_gray), tab.getCurrentTextColor());
		}
	}

	@Test
	public void theVehiclePageOpensOnTheMapTabSwitchesTabsAndLeavesOnBack() throws Exception {
		final PageFrameActivity page = AppHarness.openVehicle(server, "粤A10001");
		final ViewPager pager = (ViewPager) page.findViewById(R.id.vPager);
		AppHarness.waitFor("the map tab", () -> pager.getCurrentItem() == 2 && page.currIndex == 2);
		assertMarked(page, 2);
		AppHarness.waitFor("the channel info", () -> server.requests("term/getiScanRes.hd").size() == 1);
		assertEquals("T10001", server.requests("term/getiScanRes.hd").get(0).get("termSn"));

		// The order jumps from tab 1 to tab 3, then ends back on tab 2, where the page opened.
		for (int i : new int[] {0, 1, 3, 2}) {
			page.findViewById(TABS[i]).performClick();
			AppHarness.waitFor("tab " + i, () -> page.currIndex == pager.getCurrentItem());
			assertEquals(i, pager.getCurrentItem());
			assertMarked(page, i);
		}

		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
