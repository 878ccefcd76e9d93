/*
 * Wraps an Activity so that network request callbacks show and hide one progress dialog.
 * onReqStart shows it and onFinish removes it, both under dialog id 0. The dialog object is built
 * once, lazily, on the UI thread. The success, failure and progress callbacks do nothing here.
 */
package com.ixrimex.app.base;

import android.app.Activity;
import android.app.ProgressDialog;

import com.custom.util.jmvc.Application;
import com.custom.util.jmvc.IResponseListener;
import com.custom.util.jmvc.StrUtil;

public class ResponseListener
		implements
			IResponseListener
{
	private Activity act = null;
	/**
	 * Applied only when the dialog is first built; changing it later does not update a dialog that
	 * already exists.
	 */
	public String mProgressMessage = "请稍后...";
	public ProgressDialog mProgressDialog = null;

	public ResponseListener(Activity act)
	{
		this.act = act;
	}

	@Override
	public void onReqStart()
	{
		showProgressDialog(null);
	}

	@Override
	public void onSuccess(Object t)
	{

	}

	@Override
	public void onFailure(Object t)
	{
	}

	@Override
	public void onRuning(Object t)
	{
	}

	@Override
	public void onFinish()
	{
		removeProgressDialog();
	}

	public void showProgressDialog(String showMsg)
	{
		// A null or empty message keeps the previous text.
		if (!StrUtil.isEmpty(showMsg))
			mProgressMessage = showMsg;

		// Dialog work is posted to the UI thread because the request callbacks may arrive on
		// another thread.
		act.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// Skips showing when the activity is closing.
				if (!act.isFinishing())
				{
					setProgressDialog();
					act.showDialog(0);
				}
			}
		});
	}
	public void setProgressDialog()
	{
		if (mProgressDialog == null)
		{
			// Prefers the dialog factory of the app's Application subclass and falls back to a
			// plain ProgressDialog.
			if (act.getApplication() instanceof Application)
			{
				mProgressDialog = ((Application) act.getApplication()).getProgressDialog(act);
			}
			else
			{
				mProgressDialog = new ProgressDialog(act);
			}
			mProgressDialog.setMessage(mProgressMessage);
		}
	}

	public void removeProgressDialog()
	{
		act.removeDialog(0);
	}
}
