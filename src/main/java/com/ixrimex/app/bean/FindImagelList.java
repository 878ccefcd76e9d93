/*
 * Models the paged reply to pic/findImgInfoList.hd, whose rows are FindImage entries. As a
 * JsonReqUtil.GsonObj it supplies that request path and the type the reply is read as, which is
 * FindImagelList itself.
 */
package com.ixrimex.app.bean;

import com.custom.util.jmvc.JsonReqUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class FindImagelList implements JsonReqUtil.GsonObj,Serializable{
	@Override
	public String getInterface() {
		return  "pic/findImgInfoList.hd";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<FindImagelList>(){}.getType();
	}

	@Expose
	public int total;//总页数(int)
	@Expose
	public int page;
	@Expose
	public int pageSize;
	@Expose
	public int records;
	@Expose
	public List<FindImage> rows;//返回的图片集合信息
}
