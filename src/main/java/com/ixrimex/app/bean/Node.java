package com.ixrimex.app.bean;

import com.ixrimex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the tree, made from a MyNodeBean: its place in the tree (level, parent, children,
 * expanded) beside the bean's own data.
 */
public class Node {
	/**
	 * Data getters read through to the bean, so changes to the bean show at once.
	 */
	private final MyNodeBean bean;
	private int level;
	private boolean isExpand = false;
	private Node parent;
	/**
	 * Filled by TreeHelper. isParent comes from the bean, so a parent may have no children here.
	 */
	private List<Node> children = new ArrayList<Node>();

	public Node(MyNodeBean bean) {
		this.bean = bean;
	}

	public String getId() {
		return bean.getId();
	}

	public String getpId() {
		return bean.getPid();
	}

	public String getName() {
		return bean.getName();
	}

	public boolean isParent() {
		return bean.isParent();
	}

	public CarInfo getCarInfo() {
		return bean.getCarInfo();
	}

	public int getChildOnlineImg() {
		return bean.getChildOnlineImg();
	}

	public String getChildOnlineTxt() {
		return bean.getChildOnlineTxt();
	}

	public int getChildSignal() {
		return bean.getChildSignal();
	}

	/**
	 * The expanded or collapsed icon of a parent; a leaf has none.
	 */
	public int getIcon() {
		if (!isParent()) {
			// 0 is never a valid resource id, so callers can test for it.
			return 0;
		}
		return isExpand ? R.drawable.tree_ex : R.drawable.tree_ec;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}
}
