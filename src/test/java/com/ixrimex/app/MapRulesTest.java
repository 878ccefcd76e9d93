/*
 * Checks how the map tab turns a vehicle's position report into a marker: the icon comes from the
 * heading, and the signs of the coordinates come from the status. Each case moves vehicle 101 on
 * the FleetServer and asks the GoogleMapFragment for its position again. It then reads the first
 * marker back off the map.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixrimex.app.adapter.CustomFragmentPagerAdapter;
import com.ixrimex.app.fragment.GoogleMapFragment;
import com.ixrimex.app.view.ViewPager;
import com.ixrimex.server.FleetServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	private FleetServer server;

	@After
	public void stopServer() {
		AppHarness.stop(server);
	}

	@Test
	public void headingsRoundToTheNearestOfEightIconsAndStatusBitsThreeAndTwoSignTheCoordinates() throws Exception {
		server = AppHarness.startServer();
		AppHarness.saveServerSetting(server);
		PageFrameActivity page = AppHarness.openVehicle(server, "粤A10001");
		ViewPager pager = (ViewPager) page.findViewById(R.id.vPager);
		GoogleMapFragment fragment = (GoogleMapFragment) ((CustomFragmentPagerAdapter) pager.getAdapter()).getItem(2);
		final GoogleMap map = ((SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		AppHarness.waitFor("the first report", () -> !map.getMarkers().isEmpty());
		// direction, status, icon, expected latitude and longitude for a report of (10 + i, 100 + i)
		Object[][] cases = {
				{22, 1, R.drawable.move_north, 10.0, 100.0},
				{23, 1, R.drawable.move_northeast, 11.0, 101.0},
				{135, 1, R.drawable.move_southeast, 12.0, 102.0},
				{202, 1, R.drawable.move_south, 13.0, 103.0},
				{203, 1, R.drawable.move_southwest, 14.0, 104.0},
				{337, 1, R.drawable.move_northwest, 15.0, 105.0},
				{338, 1, R.drawable.move_north, 16.0, 106.0},
				{90, 12, R.drawable.move_east, -17.0, -107.0},
				{90, 9, R.drawable.move_east, 18.0, -108.0},
				{90, 5, R.drawable.move_east, -19.0, 109.0},
		};
		// Headings fall into eight 45° sectors centred on the compass points: 22 stays north and
		// 23 turns northeast, 337 is northwest and 338 wraps back to north. Status bit 2 negates
		// the latitude and bit 3 the longitude. So 12 (1100) negates both, 9 (1001) only the
		// longitude and 5 (0101) only the latitude.
		for (int i = 0; i < cases.length; i++) {
			final Object[] c = cases[i];
			server.setPosition("101", 10 + i, 100 + i, (Integer) c[0], (Integer) c[1]);
			fragment.getCarLL();
			// Every case has its own latitude, so waiting for it separates this report's marker
			// from the previous one before the longitude and icon are checked.
			AppHarness.waitFor("report " + i, () -> !map.getMarkers().isEmpty()
					&& map.getMarkers().get(0).getPosition().latitude == (Double) c[3]);
			Marker marker = map.getMarkers().get(0);
			assertEquals("report " + i, (double) (Double) c[4], marker.getPosition().longitude, 1e-9);
			assertEquals("report " + i, c[2], marker.getIcon().getResourceId());
		}
	}
}
