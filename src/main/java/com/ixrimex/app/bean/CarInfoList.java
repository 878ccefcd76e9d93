/*
 * Models the paged reply to vehicle/findVehicleViewList.hd, which holds paging counts and rows of
 * CarInfo. As a JsonReqUtil.GsonObj it supplies the request path and the type the reply is read
 * as.
 */
package com.ixrimex.app.bean;

import com.custom.util.jmvc.JsonReqUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class CarInfoList implements JsonReqUtil.GsonObj,Serializable{
	@Override
	public String getInterface() {
		return  "vehicle/findVehicleViewList.hd";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<CarInfoList>(){}.getType();
	}

	@Expose
	public int total;
	@Expose
	public int page;
	@Expose
	public int pageSize;
	@Expose
	public int records;
	@Expose
	public List<CarInfo> rows;//返回的车辆集合信息
}
