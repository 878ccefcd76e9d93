/*
 * Backs a tree-shaped ListView of MyNodeBean items, keeping the full bean list in mAllMyNodes and
 * rebuilding the displayed tree from a chosen subset of it. Each update or filter method builds a
 * bean list, sorts it into nodes with TreeHelper.getSortedNodes, narrows that to visible nodes
 * with filterVisibleNode, then calls notifyDataSetChanged so the list redraws. getConvertView then
 * renders each visible node either as a parent row with icon and label or as a child row with
 * online image, name and signal icon.
 */
package com.ixrimex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrimex.app.R;
import com.ixrimex.app.bean.MyNodeBean;
import com.ixrimex.app.bean.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自己定义的用来显示的树型的adapter
 */

public class MyTreeListViewAdapter<T> extends TreeListViewAdapter<MyNodeBean> {

    /**
     * All tree building is done by the parent constructor; the checked exceptions are declared
     * only because that constructor declares them.
     */
    public MyTreeListViewAdapter(ListView mTree, Context context, List<MyNodeBean> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
    }

    /**
     * Appends a batch of beans and rebuilds the tree from the old and new beans together, so any
     * active online or search filter is replaced by the unfiltered view.
     */
    public void updateData(List<MyNodeBean> datas) {
        List<MyNodeBean> tempList = new ArrayList<>();
        tempList.addAll(mAllMyNodes);
        tempList.addAll(datas);
        mAllMyNodes.addAll(datas);
        mAllNodes = TreeHelper.getSortedNodes(tempList, 0);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * Single-bean form of the batch update, with the same rebuild and the same reset to the
     * unfiltered tree.
     */
    public void updateData(MyNodeBean data) {
        List<MyNodeBean> tempList = new ArrayList<>();
        tempList.addAll(mAllMyNodes);
        tempList.add(data);
        mAllMyNodes.add(data);
        mAllNodes = TreeHelper.getSortedNodes(tempList, 0);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * Empties the master bean list and the visible node list; it does not call
     * notifyDataSetChanged, so the ListView refreshes when a later update or filter method runs.
     */
    public void clearDatas() {
        mAllMyNodes.clear();
        mNodes.clear();
    }

    /**
     * Keeps only beans whose isOnlineTrue() is true; a null or empty master list gives an empty
     * tree rather than an error.
     */
    public void filterOnlineData() {
        List<MyNodeBean> tempList = new ArrayList<>();
        if (mAllMyNodes != null && !mAllMyNodes.isEmpty()) {
            for (MyNodeBean m : mAllMyNodes) {
                if (m.isOnlineTrue()) {
                    tempList.add(m);
                }
            }
        }
        mAllNodes = TreeHelper.getSortedNodes(tempList, 0);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * showAll true searches all nodes, false searches online nodes only; matching is a
     * case-sensitive substring test on the name.
     */
    public void filterSearchData(String str, boolean showAll) {
        // Null or empty search text falls back to the plain all or online view. Example: with
        // showAll true, "ab" over names "abc", "xab" and "Ab" keeps "abc" and "xab", and drops
        // "Ab".
        if (str != null && str.length() > 0) {
            List<MyNodeBean> tempList = new ArrayList<>();
            if (mAllMyNodes != null && !mAllMyNodes.isEmpty()) {
                for (MyNodeBean m : mAllMyNodes) {
                    if (showAll) {
                        if (m.getName().contains(str)) {
                            tempList.add(m);
                        }
                    } else {
                        if (m.getName().contains(str) && m.isOnlineTrue()) {
                            tempList.add(m);
                        }
                    }
                }
            }
            mAllNodes = TreeHelper.getSortedNodes(tempList, 0);
            mNodes = TreeHelper.filterVisibleNode(mAllNodes);
            notifyDataSetChanged();
        } else {
            if (showAll) {
                filterAllData();
            } else {
                filterOnlineData();
            }
        }
    }

    /**
     * Unfiltered view: sorts the master list itself rather than a copy.
     */
    public void filterAllData() {
        mAllNodes = TreeHelper.getSortedNodes(mAllMyNodes, 0);
        mNodes = TreeHelper.filterVisibleNode(mAllNodes);
        notifyDataSetChanged();
    }

    /**
     * Sets the online image on the first bean whose car info id equals vid, then stops; no redraw
     * is requested here.
     */
    public void setNodeImg(String vid, int img) {
        if (mAllMyNodes != null && !mAllMyNodes.isEmpty()) {
            for (MyNodeBean m : mAllMyNodes) {
                // The null check on getCarInfo comes first, so beans without car info never reach
                // the id comparison.
                if (m.getCarInfo() != null && m.getCarInfo().id.equals(vid)) {
                    m.setChildOnlineImg(img);
                    break;
                }
            }
        }
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent) {
        ViewHolder holder = null;
        // Row recycling: a new row is inflated and its six views are looked up once and cached in
        // the row's tag, while recycled rows just read that holder back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_tree, parent
                    , false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.id_treenode_icon);
            holder.label = (TextView) convertView
                    .findViewById(R.id.id_treenode_name);

            holder.childOnlineImg = (ImageView) convertView.findViewById(R.id.im1);
            holder.childText = (TextView) convertView.findViewById(R.id.tx1);
            holder.childOnlineTxt = (TextView) convertView.findViewById(R.id.tx2);
            holder.childSignal = (ImageView) convertView.findViewById(R.id.im2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on every row, although only parent rows show it.
        holder.icon.setImageResource(node.getIcon());

        // Rows are recycled between parent and child nodes, so each branch sets the visibility of
        // all six views; leaving one out would show a stale view from the row's previous use.
        if (node.isParent()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(node.getName());

            holder.childOnlineImg.setVisibility(View.GONE);
            holder.childText.setVisibility(View.GONE);
            holder.childOnlineTxt.setVisibility(View.GONE);
            holder.childSignal.setVisibility(View.GONE);
        } else {
            holder.childOnlineImg.setVisibility(View.VISIBLE);
            holder.childText.setVisibility(View.VISIBLE);
            // The online text is filled in below but stays hidden in child rows.
            holder.childOnlineTxt.setVisibility(View.GONE);
            holder.childSignal.setVisibility(View.VISIBLE);

            holder.label.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);

            holder.childOnlineImg.setImageResource(node.getChildOnlineImg());
            holder.childText.setText(node.getName());
            holder.childOnlineTxt.setText(node.getChildOnlineTxt());
            holder.childSignal.setImageResource(node.getChildSignal());
        }
        return convertView;
    }

    /**
     * Cached view references for one row, kept as the row view's tag.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView childOnlineImg;
        TextView childText;
        TextView childOnlineTxt;
        ImageView childSignal;
    }


}
