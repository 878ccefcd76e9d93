/*
 * The caller's data is cast to MyNodeBean items, TreeHelper turns them into a depth-first node
 * list, and the visible subset becomes the rows. A tap maps the list position to a row, toggles a
 * parent, refilters from the full list and redraws, then reports the node. Subclasses build each
 * row's view, and this class indents it by depth.
 */
package com.ixrimex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ixrimex.app.bean.MyNodeBean;
import com.ixrimex.app.bean.Node;

import java.util.List;

/**
 * A list adapter over a tree of nodes: a tap on a parent row expands or collapses it, then the
 * listener is told of the tapped node.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	/**
	 * The caller's raw beans, as passed in.
	 */
	protected List<MyNodeBean> mAllMyNodes;
	/**
	 * Every node in depth-first order, including hidden ones; refiltering always starts from this
	 * list.
	 */
	protected List<Node> mAllNodes;
	/**
	 * The rows shown now; positions in getView and getItem index this list.
	 */
	protected List<Node> mNodes;
	protected LayoutInflater mInflater;
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	/**
	 * The unchecked cast means T must really be MyNodeBean, or a ClassCastException surfaces when
	 * TreeHelper reads the items.
	 */
	@SuppressWarnings("unchecked")
	public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mInflater = LayoutInflater.from(context);
		mAllMyNodes = (List<MyNodeBean>) datas;
		mAllNodes = TreeHelper.getSortedNodes(mAllMyNodes, defaultExpandLevel);
		mNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header rows (XListView's pull header) come before the tree rows.
				int index = position - mTree.getHeaderViewsCount();
				// Taps on header or footer rows fall outside the tree rows. With one header, list
				// position 1 is row 0.
				if (index < 0 || index >= mNodes.size()) {
					return;
				}
				// Toggling only adds or removes rows after the tapped one, so index still points
				// to the same node when the listener reads it below.
				expandOrCollapse(index);
				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(mNodes.get(index), index);
				}
			}
		});
	}

	private void expandOrCollapse(int position) {
		Node node = mNodes.get(position);
		// Leaves have nothing to show or hide, so only parents toggle.
		if (node != null && node.isParent()) {
			node.setExpand(!node.isExpand());
			mNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// Indents by 30 px per level, so a level-2 row starts 60 px in. This replaces any padding
		// the subclass set on the row.
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
