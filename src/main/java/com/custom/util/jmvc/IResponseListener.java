/*
 * Callbacks for an asynchronous request's start, finish, success, failure and in-progress updates.
 */
package com.custom.util.jmvc;

/**  
 * 描述：异步请求接口
 */
public interface IResponseListener {  
	public void onReqStart();
	public void onFinish();
    public void onSuccess(Object result);
    public void onFailure(Object result);
    public void onRuning(Object runtimes);
}
