/*
 * Holds one channel's number and name, plus an unexposed isChecked flag that starts false.
 */
package com.ixrimex.app.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CarChannel implements  Serializable {
	@Expose
	public String channelNo;//通道号
	@Expose
	public String name;//通道名称
	public boolean isChecked = false;
}
