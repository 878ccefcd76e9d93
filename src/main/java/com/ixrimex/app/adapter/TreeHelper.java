package com.ixrimex.app.adapter;

import com.ixrimex.app.bean.MyNodeBean;
import com.ixrimex.app.bean.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the tree rows from the flat node list, and picks the rows that show.
 */
public class TreeHelper {

	/**
	 * Links the nodes by id and pId (a node whose parent is not in the list is a root), orders
	 * siblings by name and lists them depth first; nodes above defaultExpandLevel start expanded.
	 */
	public static List<Node> getSortedNodes(List<MyNodeBean> datas, int defaultExpandLevel) {
		Map<String, Node> byId = new HashMap<String, Node>();
		List<Node> nodes = new ArrayList<Node>();
		for (MyNodeBean bean : datas) {
			Node node = new Node(bean);
			nodes.add(node);
			// With a duplicate id the map keeps the last node, but both nodes stay in the list.
			byId.put(bean.getId(), node);
		}
		List<Node> roots = new ArrayList<Node>();
		for (Node node : nodes) {
			Node parent = byId.get(node.getpId());
			// A node that names itself as parent becomes a root, not its own child.
			if (parent != null && parent != node) {
				node.setParent(parent);
				parent.getChildren().add(node);
			} else {
				roots.add(node);
			}
		}
		List<Node> result = new ArrayList<Node>();
		// Only nodes reachable from a root are listed, so two nodes that name each other as parent
		// are dropped.
		addSorted(result, roots, 0, defaultExpandLevel);
		return result;
	}

	private static void addSorted(List<Node> result, List<Node> siblings, int level, int defaultExpandLevel) {
		// Sorts the children list in place, so Node.getChildren() stays in name order afterwards.
		Collections.sort(siblings, new SortChineseName());
		for (Node node : siblings) {
			node.setLevel(level);
			// defaultExpandLevel 1 expands only the roots; 0 expands nothing.
			if (level < defaultExpandLevel) {
				node.setExpand(true);
			}
			result.add(node);
			addSorted(result, node.getChildren(), level + 1, defaultExpandLevel);
		}
	}

	/**
	 * Keeps the roots and the nodes whose ancestors are all expanded.
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			Node p = node.getParent();
			// Stops at the first collapsed ancestor, or past the root when every ancestor is
			// expanded.
			while (p != null && p.isExpand()) {
				p = p.getParent();
			}
			if (p == null) {
				result.add(node);
			}
		}
		return result;
	}
}
