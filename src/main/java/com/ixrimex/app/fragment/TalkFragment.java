/*
 * Runs a push-to-talk screen for one car through IscanMcSdk. A single button toggles the session:
 * starting fetches the channels for the car's terminal, then opens talk audio with this fragment
 * as the listener. Stopping, whether from the button or from the SDK through ITalkListener, resets
 * the level bar and the button. The SDK reports levels to updateVoiceImg, which splits the frame
 * between two weighted bars. updateCarInfo must run after onCreateView, because it sets the title,
 * and before talk starts, because starting reads the car info.
 */
package com.ixrimex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.base.ITalkListener;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.SettingBean;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;

public class TalkFragment extends BaseFragment implements ITalkListener {

	private IscanMcSdk iscanMcSdk = null;

	private TextView title;
	private Button talkbtn;

	private float maxVolum = 5000;
	private float minVolum = maxVolum / 5;
	/**
	 * Static, so every instance of this fragment shares it, and the latest updateCarInfo call
	 * replaces it for all of them.
	 */
	private static CarInfo carinfo;
	private CarChannelList carChannelList;
	private View view ;
	private Handler handler = new Handler();
	private LinearLayout tk1,tk,tk2;
	private FrameLayout frame;
	/**
	 * The frame height in pixels, captured when talk starts and used as the scale for the level
	 * bar; it is zero if the frame has not been laid out yet.
	 */
	private int height;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across recreations. A reused view still in its previous parent must be
		// detached from it before being returned, because a view can have only one parent.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_talk, null);
			iscanMcSdk = new IscanMcSdk(getActivity());
			title = (TextView) view.findViewById(R.id.title);
			talkbtn = (Button) view.findViewById(R.id.talkbtn);
			talkbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tag of "1" means idle; any other value, including a missing tag, stops the
					// session.
					String str = (String) v.getTag();
					if ("1".equals(str)) {// 未开启对讲
						getCarInfo();
					} else {// 已开启对讲
						stopTalkAudio();
					}
				}
			});
			
			tk1 = (LinearLayout) view.findViewById(R.id.tk1);
			tk = (LinearLayout) view.findViewById(R.id.tk);
			tk2 = (LinearLayout) view.findViewById(R.id.tk2);
			frame = (FrameLayout) view.findViewById(R.id.frame);
			// Weights of 1 and 0 give tk1 the whole frame and leave tk2 empty, which shows a zero
			// level.
			LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll1.weight = 1;
			LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ll2.weight = 0;
			
			tk1.setLayoutParams(ll1);
			tk2.setLayoutParams(ll2);
			frame.invalidate();

			view.findViewById(R.id.btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no back-stack entries there is nothing to pop, so the back
							// button closes the whole activity.
							if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
								act.finish();
							} else {
								getFragmentManager().popBackStack();
							}
						}
					});
			iscanMcSdk.initTalkingContext();
		}else if(view.getParent() != null){
			((ViewGroup)view.getParent()).removeView(view);
		}
		return view;
	}
	public void updateCarInfo(CarInfo info, CarChannelList data) {
		carinfo = info;
		carChannelList = data;
		title.setText(carinfo.vin);
	}

	protected CarChannelList talkChannelList;
	/**
	 * 开启对讲
	 */
	public void getCarInfo() {
		// Taken before the asynchronous channel request so that level updates scale to the current
		// frame size.
		height = frame.getHeight();
        final CarInfo info = carinfo;
		SettingBean bean = iscanMcSdk.getSettingInfo();
	    iscanMcSdk.getCarChannels(info.term.termSn, 1, 0, bean.getNetType(), new IscanMcSdkListener() {

			@Override
			public void onSuccess(Object o) {
				talkChannelList = (CarChannelList)o;
				boolean result = iscanMcSdk.openTalkAudio(info, talkChannelList, TalkFragment.this);
				if (result) {
					// Tag "0" marks the session as open, so the next click stops it.
					talkbtn.setTag("0");
					talkbtn.setText(R.string.close_talk);
				} else {
					act.showToastInThread(R.string.err_device_addr);
				}
			}

			@Override
			public void onFailure(Object o) {
				act.showToast((String) o);
			}
			
		});
	}

	/**
	 * 停止对讲
	 */
	@Override
	public void stopTalkAudio() {
		iscanMcSdk.stopTalkAudio();
		updateVoiceImg(0);
		talkbtn.setTag("1");
		// The tag changes at once, but the label change is posted to the view's message queue.
		view.post(new Runnable() {

			@Override
			public void run() {
				talkbtn.setText(R.string.open_talk);
			}
		});

	}

	/**
	 * 根据音量刷新音量条
	 */
	@Override
	public void updateVoiceImg(final float db) {
		System.out.println("db size == " + db);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// For example, with height 900 and db -9, h is 180, so tk1 gets weight 720 and tk2
				// gets 180, which is a fifth of the frame; db 0 empties tk2 and db -45 fills it.
				int h = (int)(-1*db*(height/45.0F));
		    	LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ll1.weight = (height - h);
				LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ll2.weight =  h;
				tk1.setLayoutParams(ll1);
				tk2.setLayoutParams(ll2);
				frame.invalidate();
			}
	    });

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the context that onCreateView initialised only on first inflation, so each
		// fragment instance initialises and releases it once.
		iscanMcSdk.unInitTalkingContext();
	}
}
