package com.ixrimex.app.bean;

import com.custom.util.jmvc.JsonReqUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Pan-tilt control reply; the type token maps the reply to an array.
 */
public class PizContral implements JsonReqUtil.GsonObj,Serializable{
	@Override
	public String getInterface() {
		return  "term/ptzControl.hd";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<PizContral[]>(){}.getType();
	}

	@Expose
	public  String code;//错误码,当code != 0 为异常。
//	0 - 控制成功<br />
//	1 - 机能不支持<br />
//	2 - 平台没有指令下发<br />
//	3 - 指令交互失败<br />
//	4 - FEP指令失败<br />
//	5 - 无视频通道号<br />
//	6 - 车辆未连接或断线中<br />
//	7 - 转发码流失败<br />
//	8 - 指令发送超时<br />
//	9 - 正忙中<br />
//	10 - 终端睡眠中<br />
//	11 - 设备操作失败<br />
//	12 - 位置解析失败<br />
//	13 - FEP链路失败<br />
//	14 - 设备不在线<br />
//	15 - 终端发送失败<br />
//	16 - 控制权限不足<br />
//	17 - 没有视频通道号<br />
//	18 - 终端下发异常<br />
//	19 - 转发码流失败<br />
//	20 - 拖动进度拖时失败<br />

}
