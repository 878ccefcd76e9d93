/*
 * Groups an id, two tree node links and an Organization children array.
 */
package com.ixrimex.app.bean;

import java.io.Serializable;

public class OrgnizatBean implements Serializable {
	
	public String id;
	public MyNodeBean parent;
	public MyNodeBean rootParent;
	public Organization[] children;
}
