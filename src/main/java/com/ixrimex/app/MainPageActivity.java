/*
 * Shows the main page layout. Back with an empty fragment back stack opens a custom confirmation
 * dialog instead of leaving at once; otherwise the top fragment is popped.
 */
package com.ixrimex.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixrimex.app.base.BaseActivity;

public class MainPageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				// The dialog body is a manually inflated layout, so its title, message and both
				// buttons are set through that view after the dialog is built; confirm finishes
				// the activity, cancel only dismisses.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainPageActivity.this, R.style.AlertDialog);
				View view = View.inflate(MainPageActivity.this, R.layout.custom_alertdialog, null);
				builder.setView(view);
				// Being cancelable also lets the dialog close with Back or an outside touch,
				// leaving the activity open.
				builder.setCancelable(true);
				
				((TextView)view.findViewById(R.id.title)).setText(R.string.tishi);
				((TextView)view.findViewById(R.id.dialog_message)).setText(R.string.queding_yao_tuichu);
				final AlertDialog dialog = builder.create();
				dialog.show();
				Button btnComfirm = (Button) view.findViewById(R.id.btn_comfirm);
				btnComfirm.setText(R.string.queding);
				btnComfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainPageActivity.this.finish();
					}
				});
				Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
				btnCancel.setText(R.string.quxiao);
				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return true;
			}
			getSupportFragmentManager().popBackStack();
			return true;
		}
		// Keys other than Back return false without reaching the base-class handler.
		return false;
	}
}
