/*
 * Hosts four pages (video, image browser, map, talk) in a ViewPager whose touches are swallowed,
 * so pages change only through the bottom tabs or changePage. The CarInfo from the launching
 * intent goes to the fragments as arguments. A channel list fetched through IscanMcSdk is pushed
 * into the image, talk and map pages, and into the video page each time it is selected. currIndex
 * tracks the selected page for tab colouring, stopping video on leaving page 0, and Back handling.
 */
package com.ixrimex.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrimex.app.adapter.CustomFragmentPagerAdapter;
import com.ixrimex.app.base.BaseActivity;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.SettingBean;
import com.ixrimex.app.fragment.CarVideoFragment;
import com.ixrimex.app.fragment.GoogleMapFragment;
import com.ixrimex.app.fragment.ImageBroswerFragment;
import com.ixrimex.app.fragment.MapFragment;
import com.ixrimex.app.fragment.TalkFragment;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.ixrimex.app.view.ViewPager;

import java.util.ArrayList;

public class PageFrameActivity extends BaseActivity {
	/** ViewPager */
	private ViewPager mTabPager;

	public FrameLayout main_bottom;
	
	/**
	 * Always a CarVideoFragment; the code below casts it when stopping video, updating it and
	 * handling full screen.
	 */
	public BaseFragment videoPage;
	/**
	 * Cast back to their concrete fragment types when channel data arrives; mapPage may be either
	 * map fragment.
	 */
	private BaseFragment imagePage, mapPage, talkPage;

	/** 底部标签 */
	private TextView mTab1, mTab2, mTab3, mTab4;

	/** 页卡数集合 */
	private ArrayList<Fragment> pagerItemList = null;

	/** 底部标签总数 */
	private int pagerCount;

	/** 当前选中页 */
	public int currIndex = 2;

	public static final Integer SELECT_PAGE2 = 1;
	public static final Integer SELECT_PAGE3 = 2;

	private IscanMcSdk iscanMcSdk=null;

	private CarInfo carinfo;
	private CarChannelList data;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_page_frame);
		iscanMcSdk = new IscanMcSdk(this);
		showProgressDialog();

		// 初始化ViewPager相关数据
		mTabPager = (ViewPager) findViewById(R.id.vPager);
		// With four pages, an offscreen limit of 3 keeps every page alive from any position, so
		// the fragments updated later stay created.
		mTabPager.setOffscreenPageLimit(3);
		main_bottom = (FrameLayout) findViewById(R.id.main_bottom);
		// Returning true consumes every touch, which disables swiping between pages.
		mTabPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		Intent it=getIntent();
		if(it!=null)  {
			// carinfo stays null when the extra is absent, and getCarInfo then shows the
			// wrong-vehicle toast.
			carinfo=(CarInfo) it.getSerializableExtra("data");
			// The zero delay defers the channel request until after onCreate has built the pages
			// below.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {						
					getCarInfo(carinfo);
				}
			}, 0);			
		}
		
		videoPage = new CarVideoFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("data", carinfo);
		videoPage.setArguments(bundle);
		
		imagePage = new ImageBroswerFragment();
		bundle=new Bundle();
		bundle.putSerializable("data", carinfo);
		imagePage.setArguments(bundle);
		
		// A locale with country "CN" gets MapFragment, any other gets GoogleMapFragment; later
		// code checks with instanceof to tell them apart.
		if(getResources().getConfiguration().locale.getCountry().equals("CN")){
			mapPage = new MapFragment();
		} else {
			mapPage=new GoogleMapFragment();
		}
		bundle=new Bundle();
		bundle.putSerializable("data", carinfo);
		mapPage.setArguments(bundle);
		talkPage = new TalkFragment();

		pagerItemList = new ArrayList<Fragment>();
		pagerItemList.add(videoPage);
		pagerItemList.add(imagePage);
		pagerItemList.add(mapPage);
		pagerItemList.add(talkPage);

		// Four, the number of tabs changeBg loops over.
		pagerCount = pagerItemList.size();

		// 初始化FragmentManager和FragmentPagerAdapter
		FragmentManager mFragmentManager = getSupportFragmentManager();
		CustomFragmentPagerAdapter mFragmentPagerAdapter = new CustomFragmentPagerAdapter(
				mFragmentManager, pagerItemList);

		mTabPager.setAdapter(mFragmentPagerAdapter);
		mTabPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// 初始化底部标签和事件
		mTab1 = (TextView) findViewById(R.id.img_1);
		mTab2 = (TextView) findViewById(R.id.img_2);
		mTab3 = (TextView) findViewById(R.id.img_3);
		mTab4 = (TextView) findViewById(R.id.img_4);
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));
		mTab4.setOnClickListener(new MyOnClickListener(3));
		
		// After 100 ms this selects page 2, the map page. onPageSelected then sees currIndex
		// already 2, so video is not stopped.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				mTabPager.setCurrentItem(currIndex);
				changeBg(currIndex);
			}
		}, 100);
	}

	public void getCarInfo() {
		getCarInfo(carinfo);
	}
	public void getCarInfo(CarInfo info)  {
		// Both the CarInfo and its term are required, since the request uses term.termSn.
		if(info!=null && info.term!=null) {
			SettingBean bean=iscanMcSdk.getSettingInfo();
			// The network type comes from the stored settings.
			iscanMcSdk.getCarChannels(info.term.termSn, 1, 1, bean.getNetType(),new IscanMcSdkListener() {
				
				@Override
				public void onSuccess(final Object result) {
					// The result is applied 500 ms later. data is also stored for the video page,
					// which only receives it in onPageSelected.
					new Handler().postDelayed(new Runnable() {						
						@Override
						public void run() {
							data=(CarChannelList) result;
							((ImageBroswerFragment)imagePage).updateCarInfo(carinfo, data);
							((TalkFragment)talkPage).updateCarInfo(carinfo, data);
							if (mapPage instanceof MapFragment) {
								((MapFragment)mapPage).updateCarInfo(carinfo, data);
							} else {
								((GoogleMapFragment)mapPage).updateCarInfo(carinfo, data);
							}
						}
					}, 500);
					
					}
				
				@Override
				public void onFailure(Object result) {
					// The failure value is cast to a String and shown as a toast.
					showToast((String) result);
				}
			});
		}else{
			showToast(R.string.cheliang_xinxi_bu_zhengque);
		}
	}
	
	/**
	 * Only index 0 is handled; performClick goes through MyOnClickListener(0), which selects the
	 * video page.
	 */
	public void changePage(int index){
		if (index==0) {
			mTab1.performClick();
		}
	}
	
	/***
	 * 切换底部标签的图标和文字颜色
	 */
	public void changeBg(int index) {
		// Ids and drawables are looked up by built names. For i = 0: view img_1, selected drawable
		// carvideo2_play_tab_index0_01, normal drawable carvideo2_play_tab_index_01.
		for (int i = 0; i < pagerCount; i++) {
			int imgId = getResources().getIdentifier("img_" + (i + 1), "id",
					getPackageName());
			TextView tab = (TextView) findViewById(imgId);
			
			int selectedResId = getResources().getIdentifier("carvideo2_play_tab_index0_0"+(i+1), "drawable", getPackageName());    
			Drawable selected = getResources().getDrawable(selectedResId);    
			// setCompoundDrawables needs explicit bounds, taken here from each drawable's minimum
			// size.
			selected.setBounds(0, 0, selected.getMinimumWidth(), selected.getMinimumHeight());
			
			
			int normalResId = getResources().getIdentifier("carvideo2_play_tab_index_0"+(i+1), "drawable", getPackageName());    
			Drawable normal = getResources().getDrawable(normalResId);    
			normal.setBounds(0, 0, normal.getMinimumWidth(), normal.getMinimumHeight());
			
			if (index == i) {
				tab.setCompoundDrawables(null, selected, null, null);
				tab.setTextColor(getResources().getColor(R.color.thme_green));
			}else{
				tab.setCompoundDrawables(null, normal, null, null);
				tab.setTextColor(getResources().getColor(R.color.thme_gray));
			}
		}
	}

	/**
	 * 底部标签点击事件
	 */
	public class MyOnClickListener implements OnClickListener {
		int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Setting the item triggers onPageSelected when the page actually changes, which
			// updates currIndex and the tab colours.
			mTabPager.setCurrentItem(index);
		}
	}

	/**
	 * 页面切换事件
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Compares against the previous currIndex, so the assignment below must stay last.
			// Leaving page 0 for any other page stops the video.
			if (index!=0 && currIndex==0) {
				((CarVideoFragment)videoPage).exitVideo();
			}
			// The video page gets the latest channel list on every selection; data is null until
			// the channel request has succeeded.
			if (index==0) {
				((CarVideoFragment)videoPage).updateCarInfo(carinfo, data);
			}
			changeBg(index);
			currIndex = index;
		}
	}

	public int getBottomHeight() {
		// measure(0, 0) uses UNSPECIFIED specs, giving the bar's wanted height even before layout.
		this.main_bottom.measure(0, 0);
		return this.main_bottom.getMeasuredHeight();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// In full-screen video on page 0, Back only leaves full screen and is consumed.
				if (currIndex==0 && ((CarVideoFragment) videoPage).isFullscreen) {
					((CarVideoFragment) videoPage).setFullScreenClose();
					return true;
				}
				
				((CarVideoFragment) videoPage).exitVideo();
				if (mapPage instanceof MapFragment) {
					((MapFragment)mapPage).setHasClose();
				} else {
					((GoogleMapFragment)mapPage).setHasClose();
				}
			}else{
				// With fragments on the back stack, the top one is popped and false is returned.
				getSupportFragmentManager().popBackStack();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
