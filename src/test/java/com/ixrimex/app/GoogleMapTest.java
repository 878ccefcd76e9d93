/*
 * Opens vehicle 粤A10002 and checks its Google map: the marker's position and direction icon, the
 * info window's plate, state and address, and the time and speed lines. It then moves the vehicle
 * on the server and waits for the next poll to follow. The test wraps this in a ProxySelector that
 * records which threads ask maps.googleapis.com, so it can assert that geocoding ran off the main
 * thread. The previous selector is restored in finally, even when an assertion fails.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest extends ServerTest {
	private PageFrameActivity page;
	private GoogleMap map;

	@Before
	public void openTheMap() throws Exception {
		page = AppHarness.openVehicle(server, "粤A10002");
		SupportMapFragment fragment = (SupportMapFragment) page.getSupportFragmentManager().findFragmentById(R.id.map);
		map = fragment.getMap();
	}

	private Marker marker() {
		// Returns null until a marker has been placed, so the wait conditions can poll before the
		// map is ready.
		return map.getMarkers().isEmpty() ? null : map.getMarkers().get(0);
	}

	/** The address the geocoder stand-in gives for the position converted for AMap. */
	private static String address(double lat, double lng) {
		// The expected address uses the position after conversion to AMap coordinates, formatted
		// to three decimals. Locale.ROOT keeps "." as the decimal mark whatever the default locale
		// is.
		GeoPoint p = CoordinateConvert.fromGpsToAMap(lat, lng);
		return String.format(Locale.ROOT, "测试路%.3f号(%.3f)", p.getLatitudeE6() * 1e-6, p.getLongitudeE6() * 1e-6);
	}

	private String shown(int id) {
		// The info window's text views are looked up inside the map fragment's own view.
		View window = ((View) page.getSupportFragmentManager().findFragmentById(R.id.map).getView()).findViewById(id);
		return ((TextView) window).getText().toString();
	}

	@Test
	public void theMapShowsTimeSpeedMarkerAndAddressAndFollowsTheNextPoll() throws Exception {
		// Where each address is asked for from: the network is no place for the main thread.
		final List<Thread> geocoding = new CopyOnWriteArrayList<Thread>();
		final ProxySelector proxies = ProxySelector.getDefault();
		// Java's URL connections ask the default ProxySelector for each URI they open, so select
		// sees every geocoding request. Both methods defer to the previous selector, so
		// connections behave as before.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if ("maps.googleapis.com".equals(uri.getHost())) {
					geocoding.add(Thread.currentThread());
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			showsAndFollows();
		} finally {
			ProxySelector.setDefault(proxies);
		}
		// The list must be non-empty, so the main-thread check below cannot pass with no geocoding
		// at all.
		assertFalse(geocoding.isEmpty());
		assertFalse(geocoding.contains(Looper.getMainLooper().getThread()));
	}

	private void showsAndFollows() throws Exception {
		AppHarness.waitFor("the marker and its address", () -> marker() != null && shown(R.id.addr).equals(address(23.1350, 113.3000)));
		assertEquals(23.1350, marker().getPosition().latitude, 1e-9);
		assertEquals(113.3000, marker().getPosition().longitude, 1e-9);
		// The first position must show move_southeast. After the server moves the vehicle, the
		// icon must change to move_west.
		assertEquals(R.drawable.move_southeast, marker().getIcon().getResourceId());
		assertEquals("粤A10002", shown(R.id.carnum));
		assertEquals(page.getString(R.string.zaixian), shown(R.id.carstate));
		String time = ((TextView) page.findViewById(R.id.time)).getText().toString();
		// The time line is the shijian label, a full-width colon, and a yyyy-MM-dd HH:mm:ss
		// timestamp.
		assertTrue(time, time.matches(page.getString(R.string.shijian) + "：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(page.getString(R.string.sudu) + "：30km/h", ((TextView) page.findViewById(R.id.speed)).getText().toString());

		server.setPosition("102", 23.2000, 113.4000, 270, 1);
		AppHarness.waitFor("the next poll to move the marker", () -> marker().getPosition().latitude == 23.2
				&& shown(R.id.addr).equals(address(23.2, 113.4)));
		assertEquals(R.drawable.move_west, marker().getIcon().getResourceId());
	}
}
