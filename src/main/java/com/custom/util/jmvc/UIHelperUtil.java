package com.custom.util.jmvc;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a request's start, success, failure and finish, in the order they are sent, to its
 * listener on the main thread: JsonReqUtil answers on pool threads and the listeners touch views.
 */
public class UIHelperUtil {
	private final IResponseListener listener;
	/**
	 * Bound to the main looper whichever thread builds this, so every callback runs on the UI
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UIHelperUtil(IResponseListener listener) {
		this.listener = listener;
	}

	public static UIHelperUtil getUIHelperUtil(IResponseListener listener) {
		return new UIHelperUtil(listener);
	}

	public void sendStartMessage() {
		// One handler on one looper runs posts first in, first out, so the listener sees them in
		// the order they were sent.
		handler.post(new Runnable() {
			public void run() {
				listener.onReqStart();
			}
		});
	}

	public void sendSuccessMessage(final Object result) {
		handler.post(new Runnable() {
			public void run() {
				listener.onSuccess(result);
			}
		});
	}

	public void sendFailureMessage(final Object result) {
		handler.post(new Runnable() {
			public void run() {
				listener.onFailure(result);
			}
		});
	}

	public void sendFinishMessage() {
		handler.post(new Runnable() {
			public void run() {
				listener.onFinish();
			}
		});
	}
}
