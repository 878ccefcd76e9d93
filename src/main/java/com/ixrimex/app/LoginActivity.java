/*
 * Shows a login screen that prefills the account and password from preferences named after the
 * activity's local class name. The setting label opens SettingFragment over the whole content
 * area. Credentials go to IscanMcSdk.loginSystem, and on success the entered values and checkbox
 * state are saved, the keyboard is hidden, and the screen is replaced by MainPageActivity. Back
 * pops the settings fragment first and reaches default handling only when the back stack is empty.
 */
package com.ixrimex.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.util.resoperate.PreferenceOperateUtils;
import com.ixrimex.app.base.BaseActivity;
import com.ixrimex.app.fragment.SettingFragment;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.setting)
	private TextView setting;

	@ViewInject(R.id.txt_accout)
	private EditText username;

	@ViewInject(R.id.txt_pwd)
	private EditText password;

	@ViewInject(R.id.keep_pwd)
	private CheckBox checkBox;

	@ViewInject(R.id.btn_login)
	private Button login;
	
	private IscanMcSdk iscanMcSdk=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setAbContentView(R.layout.activity_login);
		iscanMcSdk = new IscanMcSdk(this);
		// Fills the @ViewInject fields, so it must run before the lines below touch setting,
		// username, password or checkBox.
		ViewUtils.inject(this);

		Drawable drawable = getResources().getDrawable(
				R.drawable.login_setting);
		// setCompoundDrawables draws the drawable within its bounds, so a fixed 100 by 100 pixel
		// box is set here first.
		drawable.setBounds(0, 0, 100, 100);
		setting.setCompoundDrawables(drawable, null, null, null);

		loadDefaultValues();
	}

	private void loadDefaultValues() {
		setTitleText(R.string.login_title);
		setTitleLayoutGravity(Gravity.CENTER, Gravity.CENTER);
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setting.setEnabled(false);
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.anim.push_left_in,
						R.anim.push_left_out, R.anim.push_right_in,
						R.anim.push_right_out);
				// Replacing android.R.id.content covers the whole activity layout, and the back
				// stack entry lets onKeyDown pop it again.
				ft.replace(android.R.id.content,
						Fragment.instantiate(LoginActivity.this,
								SettingFragment.class.getName(), null),
						"fragment");
				ft.addToBackStack(null);
				ft.commit();
				setting.setEnabled(true);
			}
		});
		
		// The same preference name is used when saving in onSuccess; the two must match for saved
		// values to be read back.
		PreferenceOperateUtils pou=new PreferenceOperateUtils(getLocalClassName());
		username.setText(pou.getString("username", ""));
		password.setText(pou.getString("password", ""));
		// Puts the cursor at the end of a prefilled account, e.g. "abc" gives selection 3; skipped
		// when the field is empty.
		int len = username.getText().toString().length();
		if (len > 0) {
			username.setSelection(len);
		}
		
		// Defaults to checked when nothing has been saved yet.
		checkBox.setChecked(pou.getBoolean("checkBox", true));
		
	}

	@OnClick(R.id.btn_login)
	public void login(View v) {
		// Values are trimmed, so input of only spaces counts as empty and shows the matching toast
		// instead of calling the SDK.
		String userName = username.getText().toString().trim();
		String pwd = password.getText().toString().trim();
		if ("".equals(userName)) {
			showToastInThread(R.string.yonghuming_buneng_kong);
		} else if ("".equals(pwd)) {
			showToastInThread(R.string.mima_buneng_kong);
		} else {

			iscanMcSdk.loginSystem(userName, pwd,new IscanMcSdkListener() {
				
				@Override
				public void onSuccess(Object result) {
					PreferenceOperateUtils pou=new PreferenceOperateUtils(getLocalClassName());
					// The fields are read again at callback time, so what gets saved is the text
					// present when login succeeds.
					pou.setString("username", username.getText().toString().trim());
					pou.setString("password", password.getText().toString().trim());
					pou.setBoolean("checkBox", checkBox.isChecked());
					// When unchecked, the values written just above are overwritten with empty
					// strings, so only the unchecked flag survives and the next launch shows empty
					// fields.
					if(!checkBox.isChecked()){
						pou.setString("username", "");
						pou.setString("password", "");
					}
					InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					// Finishing first removes the login screen from the back stack, so Back on the
					// main page does not return here.
					finish();
					startActivity(MainPageActivity.class);
				}
				
				@Override
				public void onFailure(Object errCode) {
					// The failure value is cast to a String and shown as the message.
					showToastInThread((String) errCode);
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				return super.onKeyDown(keyCode, event);
			}
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
