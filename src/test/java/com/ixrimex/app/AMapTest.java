/*
 * Under a zh-CN locale, opens a vehicle's page against the inherited server and checks the map.
 * The map must show one marker at the AMap-converted GPS position, a heading icon, the plate, the
 * online state, time and speed, and the address. It then changes the server's position and waits
 * for the next poll to move the marker, update the address and change the icon.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.ixrimex.app.fragment.MapFragment;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A phone whose locale's country is CN gets AMap's map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class AMapTest extends ServerTest {
	private PageFrameActivity page;
	private MapView map;

	@Before
	public void openTheMap() throws Exception {
		// Logs in, opens the tree down to this plate, taps it and starts its page.
		page = AppHarness.openVehicle(server, "粤A10002");
		map = (MapView) page.findViewById(R.id.map);
	}

	private Marker marker() {
		// Null until the map has placed a marker.
		List<Marker> markers = map.getMap().getMapScreenMarkers();
		return markers.isEmpty() ? null : markers.get(0);
	}

	/** The vehicle's GPS position converted for AMap, in degrees. */
	private static double[] amap(double lat, double lng) {
		GeoPoint p = CoordinateConvert.fromGpsToAMap(lat, lng);
		// GeoPoint holds millionths of a degree; multiplying by 1E-6 gives degrees.
		return new double[] {p.getLatitudeE6() * 1E-6, p.getLongitudeE6() * 1E-6};
	}

	/** The address the Baidu-style geocoder stand-in gives for the AMap position taken to Baidu's frame. */
	private static String address(double[] amap) {
		// The expected address text is derived from the position taken into Baidu's frame, to
		// three decimals.
		double[] bd = MapFragment.bd_encrypt(amap[0], amap[1]);
		// Locale.ROOT keeps '.' as the decimal separator whatever the device locale.
		return String.format(Locale.ROOT, "测试路%.3f号(%.3f)", bd[0], bd[1]);
	}

	/** AMap keeps six decimals. */
	private static boolean near(double a, double b) {
		return Math.abs(a - b) < 1e-6;
	}

	private boolean showing(String text) {
		return !AppHarness.withText(map, text).isEmpty();
	}

	private boolean headsTo(int icon) {
		// Compares the marker's first icon with the resource bitmap pixel by pixel.
		return marker().getIcons().get(0).getBitmap().sameAs(BitmapDescriptorFactory.fromResource(icon).getBitmap());
	}

	@Test
	public void theAMapShowsTheConvertedPositionWithHeadingAndAddressAndFollowsTheNextPoll() throws Exception {
		final double[] at = amap(23.1350, 113.3000);
		// waitFor runs the main looper and retries for up to 10 seconds.
		AppHarness.waitFor("the marker and its address", () -> marker() != null && near(marker().getPosition().latitude, at[0]) && showing(address(at)));
		assertTrue(near(marker().getPosition().longitude, at[1]));
		assertTrue(headsTo(R.drawable.move_southeast));
		// The negative check shows that the bitmap comparison tells the icons apart.
		assertFalse(headsTo(R.drawable.move_northeast));
		assertTrue(showing("粤A10002") && showing(page.getString(R.string.zaixian)));
		String time = ((TextView) page.findViewById(R.id.time)).getText().toString();
		// Expects a yyyy-MM-dd HH:mm:ss time after the label and a full-width colon.
		assertTrue(time, time.matches(page.getString(R.string.shijian) + "：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(page.getString(R.string.sudu) + "：30km/h", ((TextView) page.findViewById(R.id.speed)).getText().toString());

		server.setPosition("102", 23.2000, 113.4000, 270, 1);
		final double[] next = amap(23.2000, 113.4000);
		// Only the next poll can move the marker, so this waits instead of asserting at once.
		AppHarness.waitFor("the next poll to move the marker", () -> near(marker().getPosition().latitude, next[0]) && showing(address(next)));
		assertTrue(headsTo(R.drawable.move_west));
	}
}
