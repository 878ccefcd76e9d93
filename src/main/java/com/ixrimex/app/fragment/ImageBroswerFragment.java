/*
 * Shows the captured images of one car for the current day in a pull-to-refresh multi-column list.
 * A background thread calls refreshList every three seconds, and pulling the list or a successful
 * capture calls it too; it does nothing until updateCarInfo supplies the car, and a flag lets only
 * one query run at a time. Each query asks IscanMcSdk for the images between startTime and
 * endTime, then merges the rows into the adapter, drops duplicates and sorts them. The capture
 * button sends one capture command per channel, and tapping an image opens ImageViewerActivity
 * with that image's URL.
 */
package com.ixrimex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.util.jmvc.DateUtil;
import com.custom.util.jmvc.JsonReqUtil;
import com.custom.util.resoperate.PreferenceOperateUtils;
import com.ixrimex.app.ImageViewerActivity;
import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.CarChannel;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.FindImage;
import com.ixrimex.app.bean.FindImagelList;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.huewu.pla.lib.MultiColumnPullToRefreshListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ImageBroswerFragment extends BaseFragment {
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.btn)
	private LinearLayout backbtn;
	
	@ViewInject(R.id.image_broswer)
	private View image_broswer;
	@ViewInject(R.id.image_broswer_tip)
	private View image_broswer_tip;
	private PreferenceOperateUtils pou;
	
	@ViewInject(R.id.btn2)
	private LinearLayout imgbtn;
	
	@ViewInject(R.id.list)
	private MultiColumnPullToRefreshListView mcprl;
	
	@ViewInject(R.id.progressc)
	private LinearLayout progressc;
	
	@ViewInject(R.id.noimg)
	private TextView noimg;
	
	private View view;
	
	private IscanMcSdk iscanMcSdk = null;
	private CarInfo info;
	private CarChannelList data;
	
	private String startTime;
	private String endTime;
	
	private ImagesAdapter adapter;
	
	Thread thread = new Thread() {
		public void run() {
			while (! currentThread().isInterrupted()) {
				try {
					sleep(3000);
					refreshList();
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupt();
				}
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across recreation of the fragment's view; when reused it must
		// be detached from its old parent, if it still has one, before it is returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_image_broswer, null);
			// Preferences keyed by this class's name; they hold only the flag recording that the
			// tip was dismissed.
			pou = new PreferenceOperateUtils(getClass().getName());
			
			ViewUtils.inject(this, view);
			
			iscanMcSdk = new IscanMcSdk(getActivity());
			// Started only when the view is first inflated, because a Thread can be started once;
			// a second start would throw IllegalThreadStateException.
			thread.start();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		
		addChildViewAfter();

		return view;
	}
	
	
	@Override
	public void addChildViewAfter() {
		Bundle b = getArguments();
		if (b != null) {
			// The title shows the VIN of the CarInfo passed under the "data" argument.
			title.setText(((CarInfo) b.getSerializable("data")).vin);
		}
		
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing on the back stack the whole activity is closed; otherwise only the
				// top fragment is popped.
				if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					act.finish();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
		imgbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Captures can be sent only after updateCarInfo has supplied both the car and its
				// channels.
				if (info == null ||data == null) {
					return;
				}
				
				List<CarChannel> chlList = data.channelList;
				
				for (int i = 0; i < chlList.size(); i++) {
					sendCaptureCommand(info.term.termSn, chlList.get(i).channelNo);
				}
			}
		});
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					act.finish();
				} else {
					getFragmentManager().popBackStack();
				}
			}
		});
		
		
		// Formats today as a date only, appends midnight and parses the result back, which gives
		// the start of the current day.
		Date date = DateUtil.getDateByFormat(
				DateUtil.getStringByFormat(new Date(), DateUtil.dateFormatYMD) + " 00:00:00",
				DateUtil.dateFormatYMDHMS);
		
		// Each call resets the window to start at today's midnight and installs a new empty
		// adapter, so the list is refilled from the day's start.
		startTime = DateUtil.getStringByFormat(date, DateUtil.dateFormatYMDHMS);
		
		adapter = new ImagesAdapter();
		
		mcprl.setOnRefreshListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		
		mcprl.setAdapter(adapter);

		mcprl.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(act, ImageViewerActivity.class);
				// The URL is the plain tag that ImagesAdapter.getView sets on each item view.
				intent.putExtra("url", (String) view.getTag());
				act.startActivity(intent);
			}
		});
		
		
		image_broswer_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				// Persisting the dismissal keeps the tip hidden on later visits.
				pou.setBoolean("image_broswer_tip", true);
			}
		});
		
		if (pou.getBoolean("image_broswer_tip", false)) {
			image_broswer_tip.setVisibility(View.GONE);
		}
		
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (thread != null) {
			// Interrupting makes sleep throw; the catch sets the flag again, so the polling loop
			// ends.
			thread.interrupt();
		}
	}
	
	/**
	 * Stores the car and its channels, then queries at once instead of waiting up to three seconds
	 * for the poll.
	 */
	public void updateCarInfo(CarInfo info, CarChannelList data) {
		this.info = info;
		this.data = data;
		
		refreshList();
	}
	
	
	private void sendCaptureCommand(String sn, String channel) {
		// Reads the capture count and interval from the "SettingFragment" store, defaulting to "1"
		// and "10".
		PreferenceOperateUtils pou = new PreferenceOperateUtils("SettingFragment");
		
		iscanMcSdk.sendCaptureCommand(sn, channel, 
			pou.getString("numbers", "1"),
			pou.getString("interval", "10"), new IscanMcSdkListener() {

			@Override
			public void onSuccess(Object obj) {
				refreshList();
				// On success or failure alike, the progress dialog is removed three seconds after
				// the SDK answers.
				view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						act.removeProgressDialog();
					}
				}, 3000);
			}

			@Override
			public void onFailure(Object obj) {
				view.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						act.removeProgressDialog();
					}
				}, 3000);
			}	      
      });
	}
	
	
	/**
	 * Keeps the first of any images with the same channel and creation date. For [A, B, A2] with
	 * A2 matching A, i=0 and j=2 removes A2, then B is kept; j counts down so a removal never
	 * shifts an index that is still to be checked.
	 */
	public static void removeDuplicate(List<FindImage> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				FindImage f1 = list.get(j);
				FindImage f2 = list.get(i);
		
				if (f1.channlNo.equals(f2.channlNo) && f1.createDate.equals(f2.createDate)) {
					list.remove(j);
				}
			}
		}
	}
	
	/**
	 * True while no query is running; set false before a request and true again in both callbacks.
	 */
	boolean refreshListEnd = true;
	/** The page of the current window that the next query asks for. */
	private int pageNo = 1;
	/** Rows asked for per query. */
	private static final int PAGE_ROWS = 50;
	private void refreshList() {
		
		if (info == null || !refreshListEnd) {
			return;
		}
		
		refreshListEnd = false;
		
		// The window's later pages are asked for with the same end time.
		if (pageNo == 1) {
			// The end time is fixed only when a window starts, so every page of one window sees
			// the same range.
			endTime = DateUtil.getStringByFormat(new Date(), DateUtil.dateFormatYMDHMS);
		}
		
		iscanMcSdk.findCaptureImgList(info.id, startTime, endTime, pageNo, PAGE_ROWS, new IscanMcSdkListener() {
			
			@Override
			public void onSuccess(Object obj) {
				FindImagelList data = (FindImagelList) obj;
				int rows = data != null && data.rows != null ? data.rows.size() : 0;
				
				if (rows > 0) {
					noimg.setVisibility(View.GONE);
					
					adapter.list.addAll(data.rows);
					removeDuplicate(adapter.list);
					// Ordered by FindImage's own compareTo.
					Collections.sort(adapter.list);
					adapter.notifyDataSetChanged();
					
					image_broswer.setVisibility(View.GONE);
				}
				
				// A full page may have more behind it: the next query asks for the window's next
				// page. Otherwise, once the window has given rows, the next query starts where it
				// ended, so each call asks only for new images; a window whose first query returns
				// nothing stays open.
				if (rows >= PAGE_ROWS) {
					pageNo++;
				} else if (rows > 0 || pageNo > 1) {
					startTime = endTime;
					pageNo = 1;
				}
				
				mcprl.onRefreshComplete();
				
				refreshListEnd = true;
			}
			
			@Override
			public void onFailure(Object obj) {
				// The window and page stay as they were, so the next call repeats the same query.
				mcprl.onRefreshComplete();
				
				refreshListEnd = true;
			}
		});
	}
	
	class ImagesAdapter extends BaseAdapter {
		public ArrayList<FindImage> list = new ArrayList<FindImage>();
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the FindImage.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			viewholder vh = null;
			if (view == null) {
				view = act.getLayoutInflater().inflate(R.layout.fragment_image_broswer_item, null);
				vh = new viewholder();
				vh.iv = (ImageView) view.findViewById(R.id.imageView1);
				// Integer arithmetic: a display width of 1080 gives 1080/2 = 540, times 3 is 1620,
				// divided by 4 is 405 pixels.
				vh.iv.getLayoutParams().height = act.displayWidth/2 *3 / 4;
				vh.tv1 = (TextView) view.findViewById(R.id.channelno);
				vh.tv2 = (TextView) view.findViewById(R.id.createdate);
				// The holder is kept under a keyed tag so that the plain tag holding the URL does
				// not overwrite it.
				view.setTag(R.layout.fragment_selectcondition_list_item ,vh);
			} else {
				vh = (viewholder) view.getTag(R.layout.fragment_selectcondition_list_item);
			}
			
			FindImage item = list.get(position);
			
			// The image URL is the base from JsonReqUtil.getUrl, then "..", then the image's
			// imgPath.
			String imgUrl = JsonReqUtil.getUrl(act, 0) + ".." + item.imgPath;
			Picasso.with(act).load(imgUrl).into(vh.iv);
			
			vh.tv1.setText(item.channlNo);
			vh.tv2.setText(item.createDate);
			view.setTag(imgUrl);
			
			return view;
		}
		
		class viewholder {
			ImageView iv;
			TextView tv1,tv2;
		}
	}
	
}
