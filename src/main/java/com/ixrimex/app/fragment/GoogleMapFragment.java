/*
 * Shows one vehicle's latest position on a Google map and refreshes it every five seconds.
 * updateCarInfo stores the car and starts a polling thread. Each pass calls getCarLL, whose SDK
 * callback hands the first location record to the handler. The handler reads coordinates, heading,
 * time and speed, updates the tip bar and calls addOverLayer. addOverLayer replaces the single
 * marker with an arrow icon for the heading, recenters the camera at the remembered zoom, and
 * fills the info window, fetching a street address on a separate thread. setUpMapIfNeeded wires
 * the map lazily, and setHasClose stops further marker updates.
 */
package com.ixrimex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.location.core.CoordinateConvert;
import com.amap.api.location.core.GeoPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.google.GoogleGeocodeJSONBean;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.ixrimex.app.util.MapsApiUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener,
        SeekBar.OnSeekBarChangeListener, GoogleMap.OnCameraChangeListener {
    private static final String LTAG = GoogleMapFragment.class.getSimpleName();

    public TextView  addr;


    private GoogleMap       mMap;
    SupportMapFragment map;
    private static final    LatLng BRISBANE =new LatLng(-27.47093, 153.0235);
    private static final     LatLng MELBOURNE  =new LatLng(-37.81319, 144.96298);
    private static final    LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
    private static final  LatLng ADELAIDE =new LatLng(-34.92873, 138.59995);
    private static final   LatLng PERTH  =new LatLng(-31.952854, 115.857342);
    private Marker marker;
    @ViewInject(R.id.speed)
    private TextView speed;
    @ViewInject(R.id.time)
    private TextView time;
    @ViewInject(R.id.tips)
    private LinearLayout tips;
    private boolean hasClose = false;
    private CarInfo carinfo;
    private CarChannelList carChannelList;
    protected String address;
    protected boolean firstTap = false;
    private CustomInfoWindowAdapter customInfoWindowAdapter;

    private View view;
    private IscanMcSdk iscanMcSdk = null;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the fragment, and all view and map updates from polling go through it. A missing key makes
     * getString or getInt throw, and the catch below drops the whole update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {


                // msg.obj is the first element of the location array forwarded by getCarLL.
                JSONObject obj = (JSONObject) msg.obj;

                String lngt = obj.getString("longitude");
                String latt = obj.getString("latitude");
                String  direction = obj.getString("direction");
                String t = obj.getString("time");
                String  s = obj.getString("speed");
                int status = obj.getInt("status");
                // Bit 3 of the status set negates the longitude and bit 2 set negates the
                // latitude. Example: status 12 is binary 1100, so both coordinates become
                // negative; status 5 is 101, so only the latitude does.
                if (get(status, 3) != 0) {
                    lngt = "-" + lngt;

                }
                if (get(status, 2) != 0) {
                    latt = "-" + latt;

                }

                // Stays empty when no car info has been given. Otherwise an online value of "1"
                // selects R.string.zaixian and anything else R.string.lixian, and the chosen text
                // ends up in the info window.
                String state = "";
                if(carinfo!=null && carinfo.term!=null)
                {
                    if("1".equals(carinfo.term.online))
                    {
                        state = act.getResources().getString(R.string.zaixian);
                    }else
                    {
                        state = act.getResources().getString(R.string.lixian);

                    }
                }
                if (t != null) {
                    tips.setVisibility(View.VISIBLE);
                    // org.json returns a JSON null as the text "null", hence these checks. The
                    // last two characters of the time are dropped. A time shorter than two
                    // characters throws, and the catch then skips the rest of this update, marker
                    // included.
                    if (t != null && !"null".equals(t))
                        time.setText(act.getResources().getString(R.string.shijian) + "：" + t.substring(0, t.length() - 2));
                    if (s != null && !"null".equals(s))
                        speed.setText(act.getResources().getString(R.string.sudu) + "："
                                + s + "km/h");
                }
                // Coordinates stay strings here and are parsed in addOverLayer.
                if (lngt != null && latt != null && !"null".equals(lngt) && !"null".equals(latt)) {
                    addOverLayer(lngt, latt,direction,state);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 得到车辆的坐标
     */
    Thread thread = new Thread() {
        @Override
        public void run() {
            // The loop ends once onDestroy sets the interrupt flag. An interrupt during sleep
            // clears the flag and throws, so interrupt() sets it again to let the loop exit
            // instead of polling on.
            while (!Thread.currentThread().isInterrupted()) {
                getCarLL();
                try {
                    sleep(1000 * 5);// 多少秒去获取一次车辆位置信息
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    interrupt();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before updateCarInfo starts the polling thread that uses it.
        iscanMcSdk = new IscanMcSdk(getActivity());
    }

    @Override
    public void addChildView(ViewGroup contentLayout) {
        // The inflated layout holds the map fragment, which setUpMapIfNeeded finds by R.id.map
        // through the activity's fragment manager.
        view = mInflater.inflate(R.layout.fragment_mappoi2, null);
        contentLayout.addView(view, layoutParamsFF);
        setUpMapIfNeeded();
    }

    @Override
    public void addChildViewAfter() {
        setTitleText(R.string.ditu);
        // When arguments are present, the car's vin from "data" replaces the default title.
        // addOverLayer later reads this title back as the marker title.
        Bundle b = getArguments();
        if(b!=null){
            setTitleText(((CarInfo)b.getSerializable("data")).vin);
        }
        View leftView = mInflater.inflate(R.layout.btn_back_view_bg, null);
        leftView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing on the back stack this fragment is the only screen, so the activity
                // is closed; otherwise only this fragment is popped.
                if (act.getSupportFragmentManager().getBackStackEntryCount() == 0)
                    act.finish();
                else
                    getFragmentManager().popBackStack();
            }
        });
        addLeftView(leftView);
        setTitleLayoutGravity(Gravity.CENTER, Gravity.CENTER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getMap can return null before the map is ready, so setup is retried on each resume until
        // it succeeds. The null check on mMap keeps setup to a single run.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            mMap = ((SupportMapFragment) act.getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(true);
        customInfoWindowAdapter = new CustomInfoWindowAdapter();
        mMap.setInfoWindowAdapter(customInfoWindowAdapter);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraChangeListener(this);
        // newLatLngBounds needs the map view to be laid out first, so the camera move waits for
        // the first global layout. The listener removes itself, so the framing of the five cities
        // with 50 pixels of padding happens once.
        final View mapView = act.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    LatLngBounds bounds = new LatLngBounds.Builder()
                            .include(PERTH)
                            .include(SYDNEY)
                            .include(ADELAIDE)
                            .include(BRISBANE)
                            .include(MELBOURNE).build();
                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                }
            });
        }

    }

    /**
     * 清除坐标点，添加图标
     *
     * @param ll       : 坐标点
     * @param title:   标题
     * @param resid:图标
     */
    private void addMarkersToMap(LatLng ll, String title, int resid) {
        if (checkReady()) {
            // Clearing removes every marker, so only the latest position is shown and the marker
            // field refers to the one current marker. If the map is not ready, nothing is drawn
            // and marker keeps its old value.
            mMap.clear();
            marker = mMap.addMarker(new MarkerOptions()
                    .position(ll)
                    .title(title)
                    .snippet("")
                    .icon(BitmapDescriptorFactory.fromResource(resid)));
        }

    }

    private void addOverLayer(String lng, String lat,String direction,final String state
    ) {

        // After setHasClose the marker and camera are no longer updated, though the handler still
        // refreshes the tip bar.
        if (!hasClose) {
            // The converted point is used only for the address lookup; the marker itself is placed
            // at the unconverted ll.
            GeoPoint pos = CoordinateConvert.fromGpsToAMap(Double.parseDouble(lat),
                    Double.parseDouble(lng));
            // E6 values are microdegrees, so multiplying by 0.000001 gives degrees, e.g. 31230416
            // becomes 31.230416.
            final LatLng newLoc = new LatLng(pos.getLatitudeE6()*0.000001,pos.getLongitudeE6()*0.000001);

            try {
                final String carnum =  getTitleTextButton().getText().toString();
                // Rounds the heading to the nearest 45-degree compass point. Adding 22 centers
                // each sector on its point, and & 0x7 wraps 8 back to 0. Example: 100 gives 122/45
                // = 2 (east); 350 gives 372/45 = 8, and 8 & 7 = 0 (north). The int cast truncates
                // a fractional heading first, and the index always falls in 0 to 7.
                int iIndex = ((int) Float.parseFloat(direction) + 22) / 45
                        & 0x7;
                int resid;
                switch (iIndex) {
                    case 0: // N
                        resid = R.drawable.move_north;
                        break;
                    case 1: // NE
                        resid = R.drawable.move_northeast;
                        break;
                    case 2: // E
                        resid = R.drawable.move_east;
                        break;
                    case 3: // SE
                        resid = R.drawable.move_southeast;
                        break;
                    case 4: // S
                        resid = R.drawable.move_south;
                        break;
                    case 5: // SW
                        resid = R.drawable.move_southwest;
                        break;
                    case 6: // W
                        resid = R.drawable.move_west;
                        break;
                    case 7: // NW
                        resid = R.drawable.move_northwest;
                        break;
                    default:
                        resid = R.drawable.move_north;
                        break;
                }

                final LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                // The adapter is created in setUpMap, so nothing is drawn until the map has been
                // set up.
                if(customInfoWindowAdapter!=null) {

                    addMarkersToMap(ll, carnum, resid);
                    // The camera move and info window refresh run in a later message on this
                    // handler's looper, after addMarkersToMap has replaced the marker field. The
                    // address lookup goes over the network, so it runs on its own thread and hands
                    // the address back to this looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // These fields are set before showInfoWindow because render reads them
                            // when the window is drawn. mOldZoom is the last zoom above 5 seen by
                            // onCameraChange.
                            customInfoWindowAdapter.carnum  =carnum;
                            customInfoWindowAdapter.state    =state;
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll,mOldZoom));
                            marker.showInfoWindow();
                            new Thread() {
                                public void run() {
                                    try{
                                        GoogleGeocodeJSONBean locBean =
                                                MapsApiUtils.getInstance().getAddress(
                                                        newLoc.latitude
                                                                + "," + newLoc.longitude);
                                        if(locBean!=null){
                                            // Takes the formatted address of the first result. An
                                            // empty results array throws, the empty catch drops
                                            // it, and the window keeps its previous address.
                                            final String addr = locBean.results[0].getFormatted_address();
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    customInfoWindowAdapter.addr = addr;
                                                    // An info window is drawn once as a snapshot, so it
                                                    // is shown again to redraw it with the new address.
                                                    marker.showInfoWindow();
                                                }
                                            });
                                        }
                                    }catch (Exception e)
                                    {

                                    }
                                }
                            }.start();
                        }
                    });

                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Every map call in this class is guarded by this check, or by the null check in
     * setUpMapIfNeeded.
     */
    private boolean checkReady() {
        if (mMap == null) {
            return false;
        }
        return true;
    }

    /**
     * Called when the Clear button is clicked.
     */
    public void onClearMap(View view) {
        if (!checkReady()) {
            return;
        }
        // Removes the marker until the next poll, when addOverLayer adds it again.
        mMap.clear();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (marker.equals(marker)) {
            // 添加弹动效果
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final long duration = 1500;
            firstTap = true;
            final Interpolator interpolator = new BounceInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calculate progress using interpolator
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = Math.max(1 - interpolator
                            .getInterpolation((float) elapsed / duration), 0);
                    marker.setAnchor(0.5f, 1.0f + 2 * t);
                    if (t > 0.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        }
        // Returning false lets the map also run its default click handling, which shows the info
        // window and centers on the marker.
        return false;

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * addOverLayer writes carnum, state and addr into these public fields before showing the
     * window, and render copies them into the views each time the window is drawn.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow;
        private final View mContents;

        public  int resid;
        public String carnum;
        public String addr;
        public String direc;
        public String state;
        public String lng;
        public String lat;

        CustomInfoWindowAdapter() {
            mWindow = act.getLayoutInflater().inflate(R.layout.fragment_pop_item, null);
            mContents = act.getLayoutInflater().inflate(R.layout.fragment_pop_item, null);
        }

        /**
         * A non-null view here makes the map use it as the whole window, so getInfoContents is not
         * consulted.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mContents);
            return mContents;

        }

        private void render(Marker marker, View v) {
            TextView tv = (TextView) v.findViewById(R.id.carnum);
            TextView carstate = (TextView) v.findViewById(R.id.carstate);
            TextView address = (TextView) v.findViewById(R.id.addr);
            tv.setText(carnum);
            carstate.setText(state);
            address.setText(addr);
        }

    }


    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    public void updateCarInfo(CarInfo info,
                              CarChannelList carChannelList) {
        // carinfo is assigned before the thread starts because every poll reads carinfo.id. A
        // Thread can be started only once, so a second call throws IllegalThreadStateException.
        carinfo = info;
        this.carChannelList = carChannelList;
        thread.start();
    }

    /**
     * int到byte[] 由低位到高位
     *
     * @param res 需要转换为byte数组的整型值。
     * @return byte数组
     */
    public static byte[] int2byte(int res) {
        // Little-endian order, e.g. 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
        byte[] targets = new byte[4];

        targets[0] = (byte) (res & 0xff);// 最低位
        targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }

    /**
     * Returns the bit at index as 0 or 1. Example: get(12, 3) is (12 & 8) >> 3 = 1, and get(12, 1)
     * is 0. For index 31 with the bit set, the signed >> gives -1; the handler only compares
     * against 0, so either value works there.
     */
    public static int get(int num, int index) {
        return (num & (1 << index)) >> index;
    }

    public void getCarLL() {
        // Only the first array element is forwarded, by Message, so parsing and view updates
        // happen on the handler's looper whatever thread the SDK calls back on. An empty array
        // leaves the map unchanged. A failure payload is cast to String for the toast.
        iscanMcSdk.getCarLocation(carinfo.id, new IscanMcSdkListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONArray json = (JSONArray) o;
                    int len = json.length();
                    if (len > 0) {
                        JSONObject obj = json.getJSONObject(0);
                        Message msg = Message.obtain();
                        msg.obj = obj;
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object o) {
                act.showToast((String) o);
            }
        });

    }

    public void setHasClose() {

        hasClose = true;
    }

    public boolean hasClose() {
        return hasClose;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets the flag that ends the polling loop.
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * π scaled by 3000/180, used as the frequency of the small sine and cosine terms in
     * bd_encrypt.
     */
    private static double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

    /**
     * 火星坐标系 (GCJ-02) to 百度坐标系 (BD-09) 的转换
     * <p/>
     * 即 谷歌、高德 转 百度
     *
     * @param gg_lat
     * @param gg_lon
     * @return
     */
    public static double[] bd_encrypt(double gg_lat, double gg_lon) {
        // Treats longitude and latitude as x and y and converts them to a polar radius z and angle
        // theta. Both are nudged by tiny terms, then converted back, and fixed offsets of 0.0065
        // (longitude) and 0.006 (latitude) are added. The result keeps the arguments' lat, lon
        // order, which transferLocationFromGdToBd relies on.
        double[] location = new double[2];
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        location[0] = bd_lat;
        location[1] = bd_lon;

        return location;
    }

    /**
     * 谷歌坐标系转百度坐标系
     *
     * @param lat  谷歌坐标
     * @param lng
     * @return
     */
    @SuppressWarnings("unused")
    private LatLng transferLocationFromGdToBd(double lat, double lng) {
        LatLng mlatLng = null;
        // bd_encrypt returns a pair in lat, lon order, matching the LatLng constructor.
        double[] locations = bd_encrypt(lat, lng);
        if (locations != null) {
            mlatLng = new LatLng(locations[0], locations[1]);
        }
        return mlatLng;
    }

    @Override
    public void onMapClick(LatLng arg0) {
        firstTap = true;
    }

    //记录上一次的缩放级别，默认是13
    float mOldZoom =13;
    @Override
    public void onCameraChange(CameraPosition arg0) {
        // A zoom at or below 5 is not recorded, so a far-out view does not become the zoom
        // addOverLayer recenters with; the default is 13.
        if(arg0.zoom>5){
            mOldZoom = arg0.zoom;
        }
    }
}
