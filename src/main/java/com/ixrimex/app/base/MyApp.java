/*
 * Application subclass that, on creation, gives its base context to the static IscanMcSdk.context
 * field and stores itself for getInstance, which returns null until onCreate has run.
 */
package com.ixrimex.app.base;

import com.custom.util.jmvc.Application;
import com.ixrimex.app.sdk.IscanMcSdk;

public class MyApp extends Application{
	public boolean m_bKeyRight = true;
	private static MyApp mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		IscanMcSdk.context = getBaseContext();
		mInstance = this;
	}

	public static MyApp getInstance()
	{
		return mInstance;
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

}
