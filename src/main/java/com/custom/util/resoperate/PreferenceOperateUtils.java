/*
 * Typed get and set wrappers over one private preferences file. Each getter returns the caller's
 * default when the key is absent. Each setter opens its own editor and commits that single value.
 */
package com.custom.util.resoperate;

import android.content.Context;
import android.content.SharedPreferences;

import com.custom.util.jmvc.JsonReqUtil;

/**
 * One SharedPreferences file of the app's context (JsonReqUtil.cxt, set in Application.onCreate),
 * named by the caller.
 */
public class PreferenceOperateUtils {
	private final SharedPreferences sp;

	/**
	 * JsonReqUtil.cxt must already hold a context, or this dereference throws
	 * NullPointerException.
	 */
	public PreferenceOperateUtils(String name) {
		sp = JsonReqUtil.cxt.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit() writes synchronously on the calling thread; its boolean success result is not
		// passed back.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException rather than
	 * returning the default.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}
}
