/*
 * Models one node of the organization/findOrgSimpleTree.hd tree, nesting children of the same
 * type. getTypeToken gives an array type, so the reply is read as an array of nodes.
 */
package com.ixrimex.app.bean;

import com.custom.util.jmvc.JsonReqUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Organization implements JsonReqUtil.GsonObj,Serializable{

	@Override
	public String getInterface() {
		return "organization/findOrgSimpleTree.hd";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<Organization[]>(){}.getType();
	}

	@Expose
	public Organization[] children;
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String level;
	@Expose
	public String pId;
	
	/**
	 * False when children is null and also when it is an empty array.
	 */
	public boolean hasChild(){
		return  children != null && children.length>0;
	}
}
