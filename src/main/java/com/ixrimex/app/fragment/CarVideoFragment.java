/*
 * Shows a vehicle's video channels as tiles, two columns by two rows per page, on a horizontally
 * paged panel, and drives IscanMcSdk for playback, audio, snapshots and pan-tilt commands.
 * updateCarInfo builds one tile per channel, and does so only while no tiles exist yet. A tap
 * selects a tile by setting its carstate tag, and the toolbar handlers act on that selected tile.
 * A delayed tap on a play icon requests the channel's stream through getCarChannels and then
 * reqPlay. A double tap on a tile toggles full screen, which saves every tile's layout params in
 * llps and restores them on exit.
 */
package com.ixrimex.app.fragment;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.custom.util.jmvc.DateUtil;
import com.custom.util.jmvc.ViewUtil;
import com.ixrimex.app.PageFrameActivity;
import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.CarChannel;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.CarInfoTerm;
import com.ixrimex.app.bean.SettingBean;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.ixrimex.app.view.HorizontalScrollViewEx;
import com.ixrimex.app.view.IscanMcVideoView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarVideoFragment extends BaseFragment {
	@ViewInject(R.id.videopanelc)
	private HorizontalScrollViewEx videopanelc ;
	@ViewInject(R.id.videopanel)
	private AbsoluteLayout videopanel ;
	@ViewInject(R.id.capature)
	private Button capature ;
	
	@ViewInject(R.id.close_open)
	private Button close_open ;
	@ViewInject(R.id.stopvideo)
	private Button stopvideo;
	@ViewInject(R.id.yuntai)
	private Button yuntai ;
	@ViewInject(R.id.controlbar)
	private LinearLayout controlbar;
	@ViewInject(R.id.ptzcontrolbar)
	private LinearLayout ptzcontrolbar ;
	private int screenWidth ;//屏幕宽度
	private int screenHeight ;//屏幕高度
    private DisplayMetrics currentDisplay ;
	private View view;
	/**
	 * Set by updateCarInfo; addVideo2Pannel, show and setScreenFull derive tile heights from it,
	 * so tiles need it computed first.
	 */
	private int videopanelcHeight ;
	protected String url;
	/**
	 * A tile's position in this list equals the index stored in its R.id.text1 tag, and
	 * clicklisten and getCarInfo use that index to find it again.
	 */
	public List<IscanMcVideoView> customVideoViews = new ArrayList<IscanMcVideoView>();
	/**
	 * In dp, converted with Dip2Pixels and subtracted once for each side.
	 */
	protected int videopannel_padding = 1;
	private int videopannel_margin_bottom =  0 ;
	private IscanMcSdk iscanMcSdk = null ;
	private CarChannelList carChannelList ;
	/**
	 * Latest stream description returned by getCarChannels and passed to reqPlay.
	 */
	private CarChannelList playChannelList;
	private CarInfo carinfo ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDisplay = new DisplayMetrics() ;
	    act.getWindowManager().getDefaultDisplay().getMetrics(currentDisplay); 
	    screenWidth = currentDisplay.widthPixels ;
	    screenHeight = currentDisplay.heightPixels ;
	    act.setVolumeControlStream(AudioManager.STREAM_MUSIC); //设置手机上音量键控制音量类型为多媒体音量控制
	    
	    iscanMcSdk = new IscanMcSdk(getActivity());
	}

	@Override
	public void addChildView(ViewGroup contentLayout) {
		view = act.mInflater.inflate(R.layout.activity_carvideo2, null);
		contentLayout.addView(view, layoutParamsFF);
	}

	@Override
	public void addChildViewAfter() {
		setTitleText(R.string.shishi_shiping);
		Bundle b = getArguments();
		if (b != null) {
			// When arguments exist, the vehicle's vin replaces the default title, so the "data"
			// entry must hold a CarInfo.
			setTitleText(((CarInfo)b.getSerializable("data")).vin);
		}
		View leftView = mInflater.inflate(R.layout.btn_back_view_bg, null);
		leftView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing on the back stack, back closes the whole activity instead of
				// popping.
				if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					act.finish();
				}else {
					getFragmentManager().popBackStack();
				}
			}
		});
		addLeftView2(leftView);
		setTitleLayoutGravity(Gravity.CENTER, Gravity.CENTER);
	}
	
	@OnClick(R.id.yuntai) 
	public void show(View v) {
		
		IscanMcVideoView cvv = getCheckedCustomVideoView() ;
		// The bar can be opened only over a playing tile, but an already visible bar can always be
		// hidden.
		if(cvv==null){
			act.showToastInThread(R.string.qing_xuanze_tongdao);
		}else if(cvv.isPlaying || ptzcontrolbar.getVisibility()==View.VISIBLE){
			ptzcontrolbar.post(new Runnable() {
				
				@Override
				public void run() {
					
					// Two columns share the width less padding on both sides: at 1080 px and 1 dp
					// = 3 px, (1080 - 6) / 2 = 537 px.
					int videoWidth = (screenWidth-ViewUtil.Dip2Pixels(act, videopannel_padding*2))/2 ;
					int videoHeight = 0 ;
					if(ptzcontrolbar.isShown()){
						ptzcontrolbar.setVisibility(View.GONE);
						videoHeight = (videopanelcHeight-ViewUtil.Dip2Pixels(act, videopannel_padding*2))/2 ;
						isFullscreen = false ;
					}else{
						ptzcontrolbar.setVisibility(View.VISIBLE);
						// A measure spec of 0 is UNSPECIFIED, which yields the bar's natural
						// height right after it stops being GONE.
						ptzcontrolbar.measure(0,0);
						  int ptzcontrolbarHeight = ptzcontrolbar.getMeasuredHeight();
						  // The bar's height comes out of the panel before it is halved into two
						  // rows, so the tiles shrink to make room.
						  videoHeight = (videopanelcHeight-ViewUtil.Dip2Pixels(act, videopannel_padding*2)-ptzcontrolbarHeight)/2 ;
	
					}
					for (int i=0;i<customVideoViews.size();i++) {
						// Same grid rule as addVideo2Pannel, four tiles per page. For i = 5: r =
						// 0, c = 1, page = ceil(6 / 4) = 2, x = videoWidth + screenWidth.
						int r = (i%4)/2 ;
						int c = (i%4)%2 ;
						int page = (i+1)%4==0?(i+1)/4:(i+1)/4+1;
						int x = c*videoWidth+((page-1)*screenWidth) ;
						int y = r*videoHeight ;
						LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(videoWidth,videoHeight) ;
						customVideoViews.get(i).setLayoutParams(new AbsoluteLayout.LayoutParams(videoWidth,videoHeight,x,y));
				        customVideoViews.get(i).getSurfaceView().setLayoutParams(lp3);
				        // The inner ll is resized by editing its existing params in place, keeping
				        // it equal to the tile.
				        customVideoViews.get(i).ll.getLayoutParams().height = videoHeight;
				        customVideoViews.get(i).ll.getLayoutParams().width = videoWidth;
					}
				}
			});
			
		}else{
			act.showToastInThread(R.string.qing_xuanze_dakai_shipin);
		}
		
	}
	@OnClick(R.id.stopvideo)
	public void stopvideo(View v){
		IscanMcVideoView cvv = getCheckedCustomVideoView() ;
		if(cvv==null){
			act.showToastInThread(R.string.qing_xuanze_tongdao);
		}else{
			iscanMcSdk.stopVideo(cvv);
			// After stopping, the audio button shows the SDK's audio state for the selected tile.
			if(iscanMcSdk.isAudioOpen(cvv)){
				close_open.setBackgroundResource(R.drawable.video_voice_btn_bg);
			}else{
				close_open.setBackgroundResource(R.drawable.video_mute_btn_bg);
			}
		}
	
	}
	@OnClick(R.id.close_open)
	public void close_openAudio(View v){
		IscanMcVideoView cvv = getCheckedCustomVideoView();
		if(cvv==null){
			act.showToastInThread(R.string.qing_xuanze_tongdao);
		}else{
			// Toggles the tile's audio, then syncs the button icon to the new state.
			iscanMcSdk.switchAudio(cvv);
			if(iscanMcSdk.isAudioOpen(cvv)){
				close_open.setBackgroundResource(R.drawable.video_voice_btn_bg);
			}else{
				close_open.setBackgroundResource(R.drawable.video_mute_btn_bg);
			}
		}
		
	}
	/**
	 * 获取SD卡的剩余容量，以M为单位
	 */
	public long getSDFreeSize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();
		// Available blocks times block size, divided by 1024 twice: 500000 blocks of 4096 bytes =
		// 2048000000 bytes, giving 1953 MB.
		return freeBlocks * blockSize / 1024 / 1024;
	}

	private boolean ExistSDCard() {
		// Only the mounted state counts, so read-only or removed storage sends snapshots to the
		// cache directory.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else{
			return false;
		}
	}
	@OnClick(R.id.capature)
	public void capature(View v){
		IscanMcVideoView cvv = getCheckedCustomVideoView();
		if(cvv==null){
			act.showToastInThread(R.string.qing_xuanze_tongdao);
		}else if(!cvv.isPlaying){
			act.showToastInThread(R.string.qing_zai_shiping_jietu);
		}else{
				String path;

				// 判断是否存在sd卡
				if (ExistSDCard()) {
					path = Environment.getExternalStorageDirectory().getPath()
							+ "/DCIM/Camera/";// 保存的确切位置
				} else {
					path = act.getCacheDir().getAbsolutePath()
							+ "/DCIM/Camera/";// 保存的确切位置
				}
				// The name carries a timestamp to the second, and the .bmp file goes into the
				// chosen DCIM/Camera directory.
				String filename = path + "screenshot_"
						+ DateUtil.getStringByFormat(new Date(), "yyyyMMddHHmmss") + ".bmp";
				iscanMcSdk.snapPicture(cvv, filename) ;
		
				// The toast shows the directory, not the full file name.
				act.showToastInThread(act.getResources().getString(R.string.yi_baocun_dao)+path);
	     }
		
	}
	
	public void getCarInfo(final CarChannel ccl,final int index,final View v,final boolean isshowProcess){
		
			SettingBean bean = iscanMcSdk.getSettingInfo();
			// Channel numbers sent to the SDK are one-based, so tile index 0 requests channel 1.
			// The network type comes from the stored settings.
			iscanMcSdk.getCarChannels(carinfo.term.termSn, index + 1, 1,
					bean.getNetType(), new IscanMcSdkListener() {
						// Kept per request, since each call builds its own listener.
						boolean success = false;

						@Override
						public void onSuccess(Object o) {
							playChannelList = (CarChannelList) o;
							// reqPlay runs first. The progress spinner is then hidden only when
							// the reply has no server IP, because a reply with an IP is left to
							// the player.
							reqPlay(playChannelList, ccl, index, v,
									isshowProcess);
							if (playChannelList != null
									&& playChannelList.svrIp == null) {

								if (!success) {
									if (isshowProcess) {
										customVideoViews.get(index)
												.hideProgress();
									}
								}
							} else {
								success = true;
							}
						}

						@Override
						public void onFailure(Object o) {
							// On failure only the spinner is cleared, and the tile stays
							// selectable.
							customVideoViews.get(index).hideProgress();
						}
					});
	}
	
	@OnClick({R.id.btn_0_0,R.id.btn_0_1,R.id.btn_1_0,R.id.btn_1_1,R.id.btn_2_0,R.id.btn_2_1,
		R.id.btn_add,R.id.btn_petrochemical,R.id.btn_less,R.id.btn_backward})
	public void onPizContralCMD(final View v){
		// The button's content description holds two commands separated by a comma. The first is
		// sent at once and the second one second later, on the same channel.
		final String cmd1 = v.getContentDescription().toString().split(",")[0];
		final String cmd2 = v.getContentDescription().toString().split(",")[1];
		
		IscanMcVideoView cvv = getCheckedCustomVideoView();
		if(cvv==null){
			act.showToastInThread(R.string.qing_xuanze_tongdao);
		}else{
			// The channel comes from the selected tile's plain tag, which addVideo2Pannel sets.
			final CarChannel ccl = (CarChannel) cvv.getTag() ;
			pizContralCMD(ccl,cmd1) ;
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {	
						pizContralCMD(ccl,cmd2) ;
				}
			}, 1000);
		}
		
	}
	public void pizContralCMD(CarChannel ccl,String cmd){
		// Results are ignored in both callbacks.
		iscanMcSdk.pizContralCMD(carinfo.term.termSn, ccl.channelNo, cmd, new IscanMcSdkListener() {
			
			@Override
			public void onSuccess(Object o) {
				
			}
			
			@Override
			public void onFailure(Object o) {
				
			}
		});
	}
	public void updateCarInfo(CarInfo info,CarChannelList data){
		// Grid height is the content area minus the title, the activity's bottom bar, the bottom
		// margin and the control bar, so those views must already be measured.
		videopanelcHeight = act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight()
				- titleLayout.getMeasuredHeight()
				- ((PageFrameActivity)act).main_bottom.getMeasuredHeight()
				 		-videopannel_margin_bottom -controlbar.getMeasuredHeight();
		
		// Tiles are built only once. Later calls just recompute the height and keep the first
		// carinfo and channel list.
		if(customVideoViews.size()>0){
			return ;
		}else{
			carinfo = info ;
			carChannelList = data ;
		}
		if(data==null || data.channelList==null){
			return ;
		}
		int size = data.channelList.size();
		int colums = 2 ;
		// Pages are ceil(size / 4): 5 channels give 5 / 4 + 1 = 2 pages, and 8 channels give
		// exactly 2.
		int page = size%(colums*2)==0?size/(colums*2):size/(colums*2)+1 ;
		for (int i = 0; i < size; i++) {
			CarChannel ccl = carChannelList.channelList.get(i) ;
			// Page of tile i, one-based: i = 3 gives 4 / 4 = page 1, and i = 4 gives 5 / 4 + 1 =
			// page 2.
			int tilePage = (i+1)%(colums*2)==0?(i+1)/(colums*2):(i+1)/(colums*2)+1;
			addVideo2Pannel(ccl, tilePage, colums, i,
					url, null);
		}
		videopanelc.initPage(page);
		if(size>4){
			// More than one page exists, so the user is told to swipe.
			act.showToastInThread(R.string.zuoyou_huodong_tongdao);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Pauses all tiles through the SDK whenever the fragment leaves the foreground.
		iscanMcSdk.pauseVideo(customVideoViews) ;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		//延时后暂停视频
		
		view.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				iscanMcSdk.pauseVideo(customVideoViews) ;
			}
		},500) ;
	
	}

	
	/**
	 * Returns the first tile whose carstate tag is true. Every tile is tagged false at creation,
	 * and clicklisten sets at most one of them true.
	 */
	public IscanMcVideoView getCheckedCustomVideoView(){
		for (int i=0;i<customVideoViews.size();i++) {
			IscanMcVideoView cvv = customVideoViews.get(i);
			boolean checked = (Boolean)cvv.getTag(R.id.carstate);
			if(checked){
				return cvv ;
			}
		}
		return null ;
	}
	/**
	 * 开启视频
	 */
	View.OnClickListener clicklisten = new View.OnClickListener() {
		private View lastView;
		private long mCurTime;
		private long mLastTime;
		private boolean isDoubleClick = false;

		@Override
		public void onClick(final View v) {
			final int index = (Integer) v.getTag(R.id.text1);
			// Selection runs on every click: the clicked index gets the highlighted background and
			// the true tag, and all others are reset.
			for (int i = 0; i < customVideoViews.size(); i++) {
				if (index == i) {
					customVideoViews.get(i).setBackgroundResource(
							R.drawable.video_item_bg2);
					customVideoViews.get(i).setTag(R.id.carstate, true);
					if (iscanMcSdk.isAudioOpen(customVideoViews.get(i))) {
						close_open
								.setBackgroundResource(R.drawable.video_voice_btn_bg);
					} else {
						close_open
								.setBackgroundResource(R.drawable.video_mute_btn_bg);
					}
				} else {
					customVideoViews.get(i).setBackgroundResource(
							R.drawable.video_item_bg1);
					customVideoViews.get(i).setTag(R.id.carstate, false);
				}
			}

			final CarChannel ccl = (CarChannel) v.getTag();
			// A double click is two clicks on the same view less than 500 ms apart. Clicks at 1000
			// and 1300 ms differ by 300, so full screen toggles.
			mLastTime = mCurTime;
			mCurTime = System.currentTimeMillis();
			if (mCurTime - mLastTime < 500 && lastView == v) {
				isDoubleClick = true;
				if (v  instanceof IscanMcVideoView) {
					setScreenFull((IscanMcVideoView)v,!isFullscreen) ;
				}

			} else {
				// A double click on a tile leaves the flag set; a new single click starts afresh.
				isDoubleClick = false;
				// Only the play icon, an ImageView, starts playback, and only when its tile is not
				// already playing.
				if (v instanceof ImageView) {
					
					if(!customVideoViews.get(index).isPlaying){
						// The start waits 500 ms, so a second click inside that window sets
						// isDoubleClick and cancels the start. The runnable then clears the flag.
						v.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isDoubleClick) {
									if (!customVideoViews.get(index).isPlaying) {
										// The stop flag is cleared and the spinner shown before
										// the stream is requested.
										customVideoViews.get(index).stop = false ;
										customVideoViews.get(index).displayProgress();
										getCarInfo(ccl, index, customVideoViews.get(index), true) ;
									}
								} else {
									isDoubleClick = false;
								}
							}
						}, 500);
					}
				}
			}
			// Remembered so that double-click detection needs both clicks on the same view.
			this.lastView = v;

		}
	};
	public boolean isFullscreen = false ;
	boolean pizCBar = false ;
	/**
	 * Layout params of each tile, by list index, saved when entering full screen and reapplied on
	 * exit.
	 */
	ArrayList<AbsoluteLayout.LayoutParams> llps = new ArrayList<AbsoluteLayout.LayoutParams>() ;
	boolean tvisshow = false;
	private int topMargin ;
	private int customVideoViewHeight;
	private int customVideoViewWidth;
	private IscanMcVideoView customvv;
	private int customVideoViewX;
	private int customVideoViewY;
	private int surfaceViewHeight;
	private int surfaceViewWidth;
	
	public void setFullScreenClose(){
		// Does nothing unless some tile has been made full screen before.
		if (customvv!=null) {
			setScreenFull(customvv, false);
		}
	}
	public void setScreenFull(IscanMcVideoView customVideoView,boolean b){
		customvv = customVideoView ;
		if(b){
			 llps.clear() ;
			  // Every other tile shares this 1x1 param placed at x = -1000, which moves it off the
			  // visible panel.
			  AbsoluteLayout.LayoutParams newllp = new AbsoluteLayout.LayoutParams(1, 1, -1000, 0);
				for (int i=0;i<customVideoViews.size();i++) {
					IscanMcVideoView cv = customVideoViews.get(i);
					// Each tile's current params, the enlarged tile's included, are saved before
					// any is replaced.
					llps.add((AbsoluteLayout.LayoutParams) cv.getLayoutParams()) ;
					 if(cv!=customVideoView){
						 cv.setLayoutParams(newllp) ;
					 }
				}
				isFullscreen = true ;
				customVideoViewHeight = customVideoView.getLayoutParams().height ;
				customVideoViewWidth = customVideoView.getLayoutParams().width ;
				// Only the surface size is used again on exit. The tile's own params come back
				// from llps.
				surfaceViewHeight = customVideoView.getSurfaceView().getLayoutParams().height ;
				surfaceViewWidth = customVideoView.getSurfaceView().getLayoutParams().width ;
				customVideoViewX = ((AbsoluteLayout.LayoutParams)customVideoView.getLayoutParams()).x  ;
				customVideoViewY = ((AbsoluteLayout.LayoutParams)customVideoView.getLayoutParams()).y ;


				// The full-screen tile takes the whole grid area less padding on both sides.
				int videoWidth = screenWidth-ViewUtil.Dip2Pixels(act, videopannel_padding*2);
				int videoHeight = videopanelcHeight-ViewUtil.Dip2Pixels(act, videopannel_padding*2);
				
				// Leaving full screen shows the PTZ bar and the title again as they are now.
				pizCBar = ptzcontrolbar.isShown();
				tvisshow = customVideoView.tv.isShown();
				if(pizCBar){
					customVideoView.tv.setVisibility(View.GONE);
					  // The shown bar keeps its place below the video.
					  int ptzcontrolbarHeight = ptzcontrolbar.getMeasuredHeight();
					  videoHeight-=ptzcontrolbarHeight ;
				}

				
				// Placed at the panel's origin, which is on the first page.
				AbsoluteLayout.LayoutParams lp3 = new AbsoluteLayout.LayoutParams(videoWidth,videoHeight,0,0) ;
				customVideoView.setLayoutParams(lp3);
				customVideoView.getSurfaceView().setLayoutParams(new LinearLayout.LayoutParams(videoWidth,videoHeight));
				customVideoView.ll.getLayoutParams().height = videoHeight;
				customVideoView.ll.getLayoutParams().width = videoWidth;
		}else{
			
			  for (int i=0;i<customVideoViews.size();i++) {
				  IscanMcVideoView cv = customVideoViews.get(i);
				  // Restores each tile by index from llps, which entering full screen filled in
				  // list order.
				  cv.setLayoutParams(llps.get(i)) ;
			  }
			  isFullscreen = false ;
			  if(tvisshow){
				  customVideoView.tv.setVisibility(View.VISIBLE);
			  }else{
				  customVideoView.tv.setVisibility(View.GONE);
			  }
				// Title, control bar and the activity's bottom bar are always shown again on exit.
				titleLayout.setVisibility(View.VISIBLE);
				controlbar.setVisibility(View.VISIBLE);
				if(pizCBar ){
					ptzcontrolbar.setVisibility(View.VISIBLE);
				}else{
					ptzcontrolbar.setVisibility(View.GONE);
					// When the bar was hidden, the title is shown whatever tvisshow held.
					customVideoView.tv.setVisibility(View.VISIBLE);
				}

				((PageFrameActivity) act).main_bottom.setVisibility(View.VISIBLE);
				customVideoView.getSurfaceView().setLayoutParams(new LinearLayout.LayoutParams(surfaceViewWidth,surfaceViewHeight));
				customVideoView.ll.getLayoutParams().height = surfaceViewHeight;
				customVideoView.ll.getLayoutParams().width = surfaceViewWidth;
				// Posted so the panel redraws and scrolls back to its current page after the
				// restored params take effect.
				videopanelc.post(new Runnable() {
					
					@Override
					public void run() {
						
						videopanelc.invalidate();
						videopanelc.performClick();
						videopanelc.smoothScrollToCurrent();
					}
				}) ;
		}
	}
	private void reqPlay(CarChannelList data,final CarChannel ccl,int index,View v,boolean isshowProcess){
		if(carinfo!=null){
			// Error code "-2", or a terminal whose online field is not "1", reports the device
			// offline and skips playback. The terminal is picked by CarDeviceListFragment.getTerm.
			if("-2".equals(data.errorCode)){ 
				act.showToastInThread(R.string.shebei_xiaxian);
				return ;
			 }else{
				 CarInfoTerm term = CarDeviceListFragment.getTerm(carinfo.termList) ;
				 if(term!=null && !"1".equals(term.online)){
					 act.showToastInThread(R.string.shebei_xiaxian);
					 return ;
					}
			 }
		}
	
		// Playback needs at least a server IP or a URL in the reply.
		if(data.svrIp==null && data.url==null){
			act.showToastInThread(R.string.shipingyuan_cuowu);
		}else{
			iscanMcSdk.playVideo((IscanMcVideoView) v, data, carinfo.term.termSn, ccl.channelNo)  ;
		}
		
	}

	protected void addVideo2Pannel(CarChannel ccl,int page,int colsum,int index,String url,AbsoluteLayout.LayoutParams lp) {
		
		// UNSPECIFIED specs measure title and control bar at their natural size.
		int ws = View.MeasureSpec.makeMeasureSpec(0,
		            View.MeasureSpec.UNSPECIFIED);
		int hs = View.MeasureSpec.makeMeasureSpec(0,
		            View.MeasureSpec.UNSPECIFIED);
		 titleLayout.measure(ws, hs);
		 controlbar.measure(ws, hs);
		
		// colsum columns and two rows share the grid. With 2 columns, each page holds four tiles.
		int videoWidth = (screenWidth-ViewUtil.Dip2Pixels(act, videopannel_padding*2))/colsum ;
		int videoHeight = (videopanelcHeight-ViewUtil.Dip2Pixels(act, videopannel_padding*2))/2 ;
		// Row and column come from the position within the page: index 6 gives 6 % 4 = 2, so r =
		// 1, c = 0.
		int r = (index%4)/colsum ;
		int c = (index%4)%colsum ;
		int x = c*videoWidth+((page-1)*screenWidth) ;
		int y = r*videoHeight ;
		// A supplied lp overrides the computed size and position.
		AbsoluteLayout.LayoutParams params = lp ==null?new AbsoluteLayout.LayoutParams(videoWidth, videoHeight,x,y):lp;
	
		IscanMcVideoView customVideoView = iscanMcSdk.createVideoView(videoWidth, videoHeight,
				ccl != null ? ccl.channelNo : "", index, clicklisten);
		videopanel.addView(customVideoView, params) ;
		customVideoView.setBackgroundResource(R.drawable.video_item_bg1);
		// Tags start unselected on both the tile and its play icon, so getCheckedCustomVideoView
		// can cast them safely.
		customVideoView.setTag(R.id.carstate, false);
		customVideoView.play_icon.setTag(R.id.carstate, false);
		customVideoView.setTag(R.id.text1, index);
		customVideoView.setTag(ccl);
		customVideoView.play_icon.setTag(R.id.text1, index);
		customVideoView.play_icon.setTag(ccl);
		this.customVideoViews.add(customVideoView);
		
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// All tiles are released through the SDK once the fragment is destroyed.
		exitVideo() ;
	}
	
	public void exitVideo(){
		
		iscanMcSdk.exitVideo(customVideoViews) ;
	}
	
}
