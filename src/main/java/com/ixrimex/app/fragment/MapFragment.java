/*
 * Shows one vehicle as a marker on an AMap 2D map and keeps it updated with the car's reported
 * position. updateCarInfo starts a one-shot thread that calls getCarLL. That method asks
 * IscanMcSdk for the car location and fills the speed and time tips. It moves the marker and
 * camera to the converted coordinates, then starts a five-second polling thread after the first
 * usable fix. Each fix also starts a worker thread that looks up a street address from the
 * position converted by bd_encrypt. The worker posts the address to the Handler, which writes it
 * and the online state into the custom info window.
 */
package com.ixrimex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.AboutLocation;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.ixrimex.app.util.CommUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment implements
		AMap.OnMapLoadedListener, View.OnClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

	private static final String LTAG = MapFragment.class.getSimpleName();
	/**
	 * Placeholder text for the marker snippet before any address is known; getInfoWindow hides the
	 * window while the position part still equals it.
	 */
	private static final String DEFAULT_EMPTXT = "loading...";
	/**
	 * Marker position used from creation until the first valid fix arrives.
	 */
	private static final double DEFAULT_LAT = 30.607408;
	private static final double DEFAULT_LON = 114.424238;
	/**
	 * Scale factor inside the sine and cosine correction terms of bd_encrypt and bd_decrypt.
	 */
	private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
	/**
	 * Static, so a zoom chosen by the user is shared by every instance and reused by the next
	 * moveCamera.
	 */
	private static float zoomLevel = 18;//地图级别

	@ViewInject(R.id.map)
	private MapView mapView;
	private AMap aMap;
	private View view;
	public TextView addr;
	protected String address;
	/**
	 * Set through setHasClose and read through hasClose; nothing else in this class reads it.
	 */
	private boolean hasClose = false;
	// 是否是第一次初始化
	protected boolean firstTap = true;
	private MarkerOptions markerOption;
	private Marker marker;
	@ViewInject(R.id.tips)
	private LinearLayout tips;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.speed)
	private TextView speed;
	@ViewInject(R.id.time)
	private TextView time;
	/**
	 * Must be non-null before getCarLL runs, because getCarLL reads carinfo.id unguarded.
	 */
	private CarInfo carinfo;
	private CarChannelList carChannelList;
	/**
	 * Shared by getInfoWindow, updateContent and updateTitle; getInfoWindow replaces it with a
	 * fresh inflation on every call.
	 */
	private View infoWindow = null;
	/**
	 * Online/offline label set in getCarLL and copied into each address message for the Handler.
	 */
	private String state = "";
	/**
	 * Set to true only inside pollThread's loop, so getCarLL starts the poller on the first valid
	 * fix and not again.
	 */
	private boolean cycleThreadFlag = false;

	private IscanMcSdk iscanMcSdk=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused. On a later call it is detached from its old parent
		// first, if it still has one, because a View can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mappoi, null);
			ViewUtils.inject(this,view);
			iscanMcSdk = new IscanMcSdk(getActivity());
			view.findViewById(R.id.btn).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (act.getSupportFragmentManager()
									.getBackStackEntryCount() == 0) {
								act.finish();
							} else {
								getFragmentManager().popBackStack();
							}
						}
					});
			// The "data" argument supplies the CarInfo whose vin becomes the title; without
			// arguments the title keeps its layout text.
			Bundle b = getArguments();
			if (b != null) {
				carinfo = (CarInfo) b.getSerializable("data");
				title.setText(carinfo.vin);
			}
			mapView = (MapView) view.findViewById(R.id.map);
			// The map view must receive the saved state here so that AMap can restore itself.
			mapView.onCreate(savedInstanceState);// 此方法必须重写
			if (aMap == null) {
				aMap = mapView.getMap();
				aMap.setOnMapLoadedListener(this);
				aMap.setInfoWindowAdapter(this);
				aMap.setOnCameraChangeListener(this);
				markerOption = new MarkerOptions();
				markerOption.position(new LatLng(DEFAULT_LAT, DEFAULT_LON));
				// Snippet format is "state:position", which getInfoWindow splits on ':'; the
				// marker title is read from the title view, so the vin must be set first.
				markerOption.title(title.getText().toString()).snippet(
						DEFAULT_EMPTXT + ":" + DEFAULT_EMPTXT);
				markerOption.draggable(false);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.move_east));
				marker = aMap.addMarker(markerOption);
				marker.showInfoWindow();
			}

		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 国测局转百度经纬度
	 * @param gg_lat 高德坐标纬度
	 * @param gg_lon 高德坐标经度
	 * @return
	 */
	private LatLng transferLocationFromGdToBd(double gg_lat, double gg_lon) {
		// Wraps bd_encrypt's [lat, lon] array into a LatLng in the same order.
		LatLng latLng = null;
		double[] result = bd_encrypt(gg_lat,gg_lon);
		if (result != null) {
			latLng = new LatLng(result[0], result[1]);
		}
		return latLng;
	}
	
	/**
	 * 百度转国测局经纬度
	 * @param bd_lat 百度坐标纬度
	 * @param bd_lon 百度坐标经度
	 * @return
	 */
	private LatLng transferLocationFromBdToGd(double bd_lat, double bd_lon) {
		LatLng latLng = null;
		double[] result = bd_decrypt(bd_lat,bd_lon);
		if (result != null) {
			latLng = new LatLng(result[0], result[1]);
		}
		return latLng;
	}
	
	/**
	 * 根据车信息查询
	 * @param carinfo
	 * @param channel
	 */
	public void updateCarInfo(CarInfo carinfo, CarChannelList channel) {
		// A second call on the same instance throws IllegalThreadStateException, because a Thread
		// can be started only once.
		this.carinfo = carinfo;
		carChannelList = channel;
		thread.start();
	}

	/**
	 * 获取最新数据
	 */
	public void getCarLL() {
		// Only the first element of the returned JSON array is used; an empty array changes
		// nothing.
		iscanMcSdk.getCarLocation(carinfo.id, new IscanMcSdkListener() {
			@Override
			public void onSuccess(final Object o) {// 返回结果是json格式
				try {
					JSONArray json = (JSONArray) o;
					final int len = json.length();
					if (len > 0) {
						JSONObject obj = json.getJSONObject(0);
						String lngt = obj.getString("longitude");// 经度
						String latt = obj.getString("latitude");// 纬度
						String direction = obj.getString("direction");// @角度
						String t = obj.getString("time");
						String s = obj.getString("speed");
						// JSONObject.getString returns the text "null" for JSON null, which is why
						// fields are compared with "null" below.
						if (carinfo != null && carinfo.term != null) {
							if ("1".equals(carinfo.term.online)) {
								state = act.getResources().getString(
										R.string.zaixian);
							} else {
								state = act.getResources().getString(
										R.string.lixian);
							}
						}
						if (t != null) {
							tips.setVisibility(View.VISIBLE);
							// The final two characters of the time string are dropped before
							// display.
							if(t!=null && !"null".equals(t)){
								time.setText(act.getResources().getString(
										R.string.shijian)
										+ "："
										+ t.substring(0, t.length() - 2));
							}
							if(s!=null && !"null".equals(s)){
								speed.setText(act.getResources().getString(
										R.string.sudu)
										+ "："
										+ s
										+ "km/h");
							}
						}

						// A reported position of exactly (0, 0) is treated as no fix, and nothing
						// below runs for it.
						if (lngt != null
								&& latt != null
								&& !"null".equals(lngt)
								&& !"null".equals(latt)
								&& (!(Double.parseDouble(latt) == 0 && Double
										.parseDouble(lngt) == 0))
								&& aMap != null) {
							if (!cycleThreadFlag) {
								pollThread.start();
							}
							int iIndex = 0;
							int resid = 0;
							if (direction != null && !"null".equals(direction)) {
								// Adding 22 rounds to the nearest 45° sector and the mask keeps
								// the index in 0..7; for example 350° gives 372/45 = 8, masked to
								// 0 (north), and 100° gives 122/45 = 2 (east).
								iIndex = (((int) Float.parseFloat(direction) + 22) / 45) & 0x7;// 方向索引0-7
							}
							// 角度依次是
							// 正北0,北偏东45度1,正东2,南偏东45度3,正南4,南偏西45度5,正西6,北偏西45度7
							switch (iIndex) {
							case 0:
								resid = R.drawable.move_north;
								break;
							case 1:
								resid = R.drawable.move_northeast;
								break;
							case 2:
								resid = R.drawable.move_east;
								break;
							case 3:
								resid = R.drawable.move_southeast;
								break;
							case 4:
								resid = R.drawable.move_south;
								break;
							case 5:
								resid = R.drawable.move_southwest;
								break;
							case 6:
								resid = R.drawable.move_west;
								break;
							case 7:
								resid = R.drawable.move_northwest;
								break;
							default:
								resid = R.drawable.move_north;
								break;
							}
							
							// 高德坐标转换，服务器端返回的GPS坐标，转换成高德坐标
							GeoPoint pos = CoordinateConvert.fromGpsToAMap(Double.parseDouble(latt),Double.parseDouble(lngt));
							// The GPS values are converted to AMap coordinates; GeoPoint holds
							// microdegrees, so 30607408 × 1E-6 becomes 30.607408.
							if(pos != null){
								final LatLng newLoc = new LatLng(pos.getLatitudeE6() * 1E-6, pos.getLongitudeE6() * 1E-6);
								
								// The address lookup below is given this bd_encrypt result, not
								// the AMap position shown on the map.
								final LatLng bdLoc = transferLocationFromGdToBd(newLoc.latitude,newLoc.longitude);
								
								marker.setPosition(newLoc);
								marker.setIcon(BitmapDescriptorFactory
										.fromResource(resid));
								// The camera keeps the last zoom the user chose, read from
								// zoomLevel.
								aMap.moveCamera(CameraUpdateFactory
										.newLatLngZoom(newLoc, zoomLevel));

								// The address lookup runs on its own thread; its result reaches
								// the UI only through handler as message 1.
								new Thread() {
									public void run() {
										AboutLocation loc = CommUtils
												.getAboutLocation(
														String.valueOf(bdLoc.longitude),
														String.valueOf(bdLoc.latitude));
										Message message = new Message();
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("state", state);
										bundle.putSerializable("pos", loc);
										message.setData(bundle);

										handler.sendMessage(message);
									}
								}.start();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object obj) {
			}
		});
	}

	/**
	 * One-shot thread started by updateCarInfo; it makes the first getCarLL request.
	 */
	Thread thread = new Thread() {
		@Override
		public void run() {
			getCarLL();
		}
	};

	/**
	 * Repeats getCarLL every five seconds until interrupted; onDestroy interrupts it.
	 */
	Thread pollThread = new Thread() {

		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				cycleThreadFlag = true;
				try {
					sleep(1000 * 5);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Re-setting the interrupt flag lets the while test end the loop, but getCarLL
					// still runs once more first.
					this.interrupt();
				}
				getCarLL();
			}
		}
	};
	/**
	 * Receives address messages from the lookup threads and writes the state and formatted address
	 * into the info window.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String state = msg.getData().getString("state");
			AboutLocation obj = (AboutLocation) msg.getData().getSerializable(
					"pos");
			String posdes = "";
			// A missing lookup result leaves the address empty, and updateContent then leaves the
			// window's visibility as it is.
			if (obj != null && obj.getResult() != null) {
				posdes = obj.getResult().getFormatted_address();
			}
			updateContent(state, posdes);
			// Redraws the map so the changed info window content can appear.
			aMap.invalidate();
		}
	};

	public void setHasClose() {
		this.hasClose = true;
	}

	public boolean hasClose() {
		return hasClose;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops both request threads before the map view is destroyed.
		if (thread != null) {
			thread.interrupt();
		}
		if (pollThread != null) {
			pollThread.interrupt();
		}
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Sets only the title text, inflating the shared info window first if none exists yet.
	 */
	private void updateTitle(String title) {
		if (infoWindow == null) {
			infoWindow = act.getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
		}
		TextView state = (TextView) infoWindow.findViewById(R.id.title);
		state.setText(title);
	}

	private void updateContent(String state, String pos) {
		if (infoWindow == null) {
			infoWindow = act.getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
		}
		TextView stateui = (TextView) infoWindow.findViewById(R.id.state);
		stateui.setText(state);
		TextView posui = (TextView) infoWindow.findViewById(R.id.pos);
		posui.setText(pos);
		// The window is made visible only for a non-empty address, undoing the INVISIBLE set by
		// getInfoWindow for the placeholder.
		if (pos != null && pos.length() > 0) {
			infoWindow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Builds the info window from the marker's title and its "state:position" snippet.
		infoWindow = act.getLayoutInflater().inflate(
				R.layout.custom_info_window, null);
		String title = marker.getTitle();

		TextView titleUi = ((TextView) infoWindow.findViewById(R.id.title));
		titleUi.setText(title);// 车牌号

		String snippet = marker.getSnippet();
		if (snippet != null && snippet.indexOf(":") != -1) {
			TextView state = ((TextView) infoWindow.findViewById(R.id.state));
			state.setText(snippet.split(":")[0]);// 在线or离线
			TextView pos = ((TextView) infoWindow.findViewById(R.id.pos));
			// For the initial snippet "loading...:loading..." the position part equals
			// DEFAULT_EMPTXT, so the window is hidden until an address arrives.
			String posStr = snippet.split(":")[1];
			if (posStr == null || posStr.length() == 0
					|| posStr.equals(DEFAULT_EMPTXT)) {
				infoWindow.setVisibility(View.INVISIBLE);
			}
			pos.setText(posStr);// 实际位置
		}
		return infoWindow;
	}

	@Override
	public void onMapLoaded() {
	}
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Works in polar form: it takes the radius and angle of (lon, lat), adds small sine and cosine
	 * corrections, then adds fixed offsets and returns [lat, lon].
	 */
	public static double[] bd_encrypt(double gg_lat, double gg_lon) {
		double[] location = new double[2];
		double x = gg_lon, y = gg_lat;
		double z = Math
				.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math
				.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		location[0] = bd_lat;
		location[1] = bd_lon;
		return location;
	}

	/**
	 * Performs bd_encrypt's steps in reverse order: it removes the offsets first, then subtracts
	 * the corrections, and returns [lat, lon].
	 */
	public static double[] bd_decrypt(double bd_lat, double bd_lon) {
		double[] location = new double[2];
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		location[0] = gg_lat;
		location[1] = gg_lon;
		return location;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		// Saves the zoom from a finished camera move so the next moveCamera keeps it.
		zoomLevel = arg0.zoom;
		
	}

}
