/*
 * Callback pair through which IscanMcSdk reports each request's result or error text.
 */
package com.ixrimex.app.sdk;

public interface IscanMcSdkListener {

	public void onSuccess(Object result);

	public void onFailure(Object result);

}
