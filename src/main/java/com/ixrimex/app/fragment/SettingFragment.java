/*
 * Settings screen for the SDK connection: server IP, port, capture count, interval and network
 * type. addChildView inflates the layout and creates IscanMcSdk. addChildViewAfter builds the
 * title bar and spinner and fills the fields from getSettingInfo. btnClick saves the values
 * through setSettingInfo and clears the cookie header. When hosted in MainPageActivity, it then
 * sends the user back to LoginActivity. ipCheck validates a dotted IPv4 address.
 */
package com.ixrimex.app.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrimex.app.LoginActivity;
import com.ixrimex.app.MainPageActivity;
import com.ixrimex.app.R;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.base.UIDataProcess;
import com.ixrimex.app.bean.SettingBean;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingFragment extends BaseFragment {
	@ViewInject(R.id.sure)
	private Button sure;
	@ViewInject(R.id.ip)
	private EditText ip;
	@ViewInject(R.id.port)
	private EditText port;
	@ViewInject(R.id.numbers)
	private EditText numbers;
	@ViewInject(R.id.interval)
	private EditText interval;
	@ViewInject(R.id.type)
	private Spinner type;
	@ViewInject(R.id.typetx)
	private TextView typetx;
	private View view;
	/**
	 * Created in addChildView and used in addChildViewAfter, so that method must run after
	 * addChildView or getSettingInfo fails on null.
	 */
	private IscanMcSdk iscanMcSdk=null;
	@Override
	public void addChildView(ViewGroup contentLayout) {
		view = mInflater.inflate(R.layout.fragment_setting, null);
		contentLayout.setBackgroundResource(R.color.white);
		contentLayout.addView(view, layoutParamsFF);
		iscanMcSdk = new IscanMcSdk(getActivity());
	}

	@Override
	public void addChildViewAfter() {
		// The back button finishes the activity when the back stack is empty, and otherwise pops
		// one fragment.
		setTitleText(R.string.shezhi);
		View leftView = mInflater.inflate(R.layout.btn_back_view_bg, null);
		leftView.findViewById(R.id.btn).setOnClickListener(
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
		addLeftView2(leftView);
		setTitleLayoutGravity(Gravity.CENTER, Gravity.CENTER);
		// Three network-type labels; the spinner position, 0 to 2, is the netType value stored by
		// setSettingInfo.
		final String[] objects = new String[] {
				act.getResources().getString(R.string.wangluo_leixing1),
				act.getResources().getString(R.string.wangluo_leixing2),
				act.getResources().getString(R.string.wangluo_leixing3) };
		type.setAdapter(new ArrayAdapter<String>(act,
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1, objects));

		// Copies the chosen label into typetx so the visible text follows the spinner.
		type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				typetx.setText(objects[position]);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		SettingBean bean = iscanMcSdk.getSettingInfo();
		ip.setText(bean.getIp());
		port.setText(String.valueOf(bean.getPort()));
		numbers.setText(String.valueOf(bean.getNumbers()));
		interval.setText(String.valueOf(bean.getInterval()));
		// The stored netType must be a valid index into the three labels.
		type.setSelection(bean.getNetType());
		// Puts the cursor at the end of a prefilled IP.
		int len = ip.getText().toString().length();
		if (len > 0) {
			ip.setSelection(len);
		}
	}

	@OnClick(R.id.sure)
	public void btnClick(View v) {
		String mIp = ip.getText().toString();
		String mPort = port.getText().toString();
		String mNumbers = numbers.getText().toString();
		String mInterval = interval.getText().toString();
		// Only an empty port is rejected here; an empty capture count or interval is saved as its
		// default, 1 or 10, as getSettingInfo reads it. The fields take digits only.
		if ("".equals(mPort)) {
			act.showToast(R.string.qing_shuru_duankao);
		} else {
			int netType = type.getSelectedItemPosition();
			// Integer.parseInt throws on text that is not a number.
			iscanMcSdk.setSettingInfo(mIp, Integer.parseInt(mPort), Integer.parseInt("".equals(mNumbers) ? "1" : mNumbers),
					Integer.parseInt("".equals(mInterval) ? "10" : mInterval),netType);
			act.showToast(R.string.shezhi_baocun);
			// The shared cookie header is cleared after new connection settings are saved.
			UIDataProcess.COOKIE_HEADER = null;
			getFragmentManager().popBackStack();
			// Only under MainPageActivity does saving restart at LoginActivity; elsewhere the
			// popped back stack is enough.
			if(act instanceof MainPageActivity){
				Intent it = new Intent();
				it.setClass(act, LoginActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				act.startActivity(it);
				act.finish();
			}
		}
	}

	public boolean ipCheck(String text) {
		if (text != null && !text.isEmpty()) {
			// 定义正则表达式
			String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			// 判断ip地址是否与正则表达式匹配
			if (text.matches(regex)) {
				// 返回判断信息
				return true;
			} else {
				// 返回判断信息
				return false;
			}
		}
		return false;
	}
}
