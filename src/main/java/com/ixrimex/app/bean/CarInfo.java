package com.ixrimex.app.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class CarInfo implements Serializable {
	
	@Expose
	public int color;
	@Expose
	public String mode;//车辆型号：如mini
	@Expose
	public String netType;//制式
	@Expose
	public String nationality;//国籍
	@Expose
	public String rtpn;//服务码
	@Expose
	public String csq;//信号强度：如50-80
	@Expose
	public String netModel;//网络模式：如CDMA
	@Expose
	public String driverId;//机动车驾驶证号
	@Expose
	public int type;//1:空车  2：重车
	@Expose
	public String transCodeDateStr;//终端席位鉴权时间：如yyyy-MM-dd HH:mm:ss
	@Expose
	public String vin;//车辆识别码
	@Expose
	public int departId;//所属部门Id
	@Expose
	public String departName;//所属部门名称
	@Expose
	public String origId;//车辆关联终端号
	@Expose
	public String driverName;//驾驶员姓名

	@Expose
	public String termSn;//终端号
	@Expose
	public String transType;//终端类型：如925
	@Expose
	public String online;//在线状态：在线为1，不在线为其他
	@Expose
	public String id;//车辆id
	@Expose
	public List<CarInfoTerm> termList;

	/**
	 * Not exposed, so it is never set by parsing; code holding a CarInfo must assign it.
	 */
	public CarInfoTerm term;
}
