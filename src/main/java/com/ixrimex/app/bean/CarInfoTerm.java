/*
 * Holds one terminal of a vehicle: SIM number and type, terminal number and type, signal, network
 * and online status, all kept as strings.
 */
package com.ixrimex.app.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CarInfoTerm implements Serializable {
	@Expose
	public String sim;
	@Expose
	public String simType;//0:默认,1:gsm,2:cdma
	@Expose
	public String termSn;
	@Expose
	public String csq;
	@Expose
	public String netModel;
	@Expose
	public String netType;
	@Expose
	public String termType;//终端类型
	@Expose
	public String online;
}
