package com.ixrimex.app.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrimex.app.R;

/**
 * Base activity: a code-built title bar above a content area (as BaseFragment builds its own),
 * toasts from any thread, and the progress dialog 0 that ResponseListener shows and removes.
 */
public class BaseActivity extends FragmentActivity {
	public LayoutInflater mInflater;
	/**
	 * Stays 320 until onCreate reads the screen width.
	 */
	public int displayWidth = 320;
	protected LinearLayout titleLayout;
	protected Button titleTextBtn;
	protected LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The platform's Activity inflates a layout's fragment tag itself; the support library's
	 * FragmentActivity handles it only in the three-argument form, so hand the tag on to that.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * Builds the title bar and the content area below it and makes them the activity's view;
	 * setAbContentView and the title setters need it first.
	 */
	public void initActionBar() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.white);

		titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.icon_img));
		titleLayout.setBackgroundResource(R.color.title_bg);

		titleTextBtn = new Button(this);
		titleTextBtn.setTextColor(Color.WHITE);
		titleTextBtn.setTextSize(20);
		titleTextBtn.setPadding(5, 0, 5, 0);
		titleTextBtn.setGravity(Gravity.CENTER);
		// With no button background, the title reads as plain text on the bar's colour.
		titleTextBtn.setBackgroundDrawable(null);
		titleLayout.addView(titleTextBtn, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		root.addView(titleLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(contentLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Replaces any content view set before.
		setContentView(root);
	}

	public void setAbContentView(int layoutId) {
		// Each call drops the content of the call before.
		contentLayout.removeAllViews();
		View view = mInflater.inflate(layoutId, contentLayout, false);
		contentLayout.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitleText(int resId) {
		titleTextBtn.setText(resId);
	}

	/**
	 * The title bar holds the title alone, so the title's gravity is the one that applies.
	 */
	public void setTitleLayoutGravity(int titleLayoutGravity, int rightViewGravity) {
		// Vertical centring is kept whatever horizontal gravity is passed.
		titleLayout.setGravity(titleLayoutGravity | Gravity.CENTER_VERTICAL);
	}

	public void showToast(int resId) {
		// Must run on the UI thread; the InThread forms bring callers from other threads here.
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToastInThread(final int resId) {
		// runOnUiThread runs the toast at once when already on the UI thread, and posts it
		// otherwise.
		runOnUiThread(new Runnable() {
			public void run() {
				showToast(resId);
			}
		});
	}

	public void showToastInThread(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				showToast(text);
			}
		});
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showProgressDialog() {
		// Id 0 is the dialog built in onCreateDialog; showDialog builds it once and reuses it
		// until removeDialog.
		showDialog(0);
	}

	public void removeProgressDialog() {
		// Also discards the dialog, so the next show builds it anew.
		removeDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 0 is built here; the platform returns null for any other id.
		if (id == 0) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("请稍后...");
			return dialog;
		}
		return super.onCreateDialog(id);
	}
}
