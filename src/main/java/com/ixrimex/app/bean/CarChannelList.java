/*
 * Models the reply to the term/getiScanRes.hd request: an error code, server addresses and ports
 * as strings, a video id, a url, paging counts and the channel list. As a JsonReqUtil.GsonObj,
 * getInterface names the request path and getTypeToken gives the type the reply is read as.
 */
package com.ixrimex.app.bean;

import com.custom.util.jmvc.JsonReqUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class CarChannelList implements JsonReqUtil.GsonObj,Serializable{
	@Override
	public String getInterface() {
		return  "term/getiScanRes.hd";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<CarChannelList>(){}.getType();
	}

	@Expose
	public  String errorCode;//错误码
	@Expose
	public  String fepIp;
	@Expose
	public  String fepName;
	@Expose
	public  String fepPort;
	@Expose
	public  String svrIp;
	@Expose
	public  String svrPort;
	@Expose
	public String videoId;//车辆视频通道标识
	@Expose
	public  String url;
	@Expose
	public int total;
	@Expose
	public int page;
	@Expose
	public int pageSize;
	@Expose
	public int records;
	@Expose
	public List<CarChannel> channelList;//返回的车辆集合信息
}
