/*
 * At startup, puts the base context into JsonReqUtil's shared static context, which its URL lookup
 * and network check read.
 */
package com.custom.util.jmvc;

import android.app.Activity;
import android.app.ProgressDialog;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		JsonReqUtil.cxt = this.getBaseContext();
	}
	public ProgressDialog getProgressDialog(Activity act){
		return new ProgressDialog(act);
	}
	
	

}
