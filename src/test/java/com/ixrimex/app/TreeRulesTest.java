/*
 * Checks TreeHelper and MyTreeListViewAdapter on a small fleet of two top organisations, one
 * sub-organisation and three cars. The fleet is given out of order, so one car comes before its
 * parent. The expected lists show the rules: nodes are linked to their parents and sorted by
 * pinyin, and the list runs depth-first. A node shows only when every ancestor is expanded, and a
 * node whose parent a filter drops becomes a root.
 */
package com.ixrimex.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ixrimex.app.adapter.MyTreeListViewAdapter;
import com.ixrimex.app.adapter.TreeHelper;
import com.ixrimex.app.bean.MyNodeBean;
import com.ixrimex.app.bean.Node;
import com.ixrimex.app.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeRulesTest {
	private static MyNodeBean org(String id, String pId, String name) {
		return new MyNodeBean(id, pId, name);
	}

	private static MyNodeBean car(String id, String pId, String name, boolean online) {
		MyNodeBean bean = new MyNodeBean(id, pId, name, false, 0, "", 0);
		bean.setOnlineTrue(online);
		return bean;
	}

	private static List<String> names(List<Node> nodes) {
		List<String> names = new ArrayList<String>();
		for (Node n : nodes) {
			names.add(n.getName());
		}
		return names;
	}

	private static List<MyNodeBean> fleet() {
		MyNodeBean east = org("e", "0", "东区");
		east.setOnlineTrue(true);
		return new ArrayList<MyNodeBean>(Arrays.asList(car("c2", "w", "粤C2", false), org("w", "0", "西区"),
				car("c1", "e", "粤C1", true), east, org("e1", "e", "东一组"), car("c3", "e1", "粤C3", true)));
	}

	@Test
	public void nodesAreLinkedSortedByPinyinListedDepthFirstAndShownBelowExpandedParentsOnly() {
		List<Node> all = TreeHelper.getSortedNodes(fleet(), 1);
		// 东区 sorts before 西区 and 东一组 before 粤C1 (dong before xi, dong before yue). Each parent is
		// followed by its whole subtree.
		assertEquals(Arrays.asList("东区", "东一组", "粤C3", "粤C1", "西区", "粤C2"), names(all));
		assertEquals(Arrays.asList(0, 1, 2, 1, 0, 1), Arrays.asList(all.get(0).getLevel(), all.get(1).getLevel(),
				all.get(2).getLevel(), all.get(3).getLevel(), all.get(4).getLevel(), all.get(5).getLevel()));
		// With level 1, the roots start expanded and 东一组 does not, so 粤C3 stays hidden.
		assertEquals(Arrays.asList("东区", "东一组", "粤C1", "西区", "粤C2"), names(TreeHelper.filterVisibleNode(all)));

		all.get(0).setExpand(false);
		all.get(1).setExpand(true);
		// Expanding 东一组 shows nothing while 东区 above it is collapsed. The icons follow the new
		// states at once.
		assertEquals(Arrays.asList("东区", "西区", "粤C2"), names(TreeHelper.filterVisibleNode(all)));
		assertEquals(R.drawable.tree_ec, all.get(0).getIcon());
		assertEquals(R.drawable.tree_ex, all.get(1).getIcon());
	}

	@Test
	public void aNodeWhoseParentIsFilteredOutBecomesARoot() throws Exception {
		ListView list = new XListView(AppHarness.context());
		MyTreeListViewAdapter<MyNodeBean> adapter = new MyTreeListViewAdapter<MyNodeBean>(list, AppHarness.context(), fleet(), 0);
		adapter.filterOnlineData();
		// With level 0 nothing is expanded, so 粤C1 stays hidden under online 东区. 粤C3 stands as a
		// root because its parent 东一组 is offline and dropped.
		assertEquals(Arrays.asList("东区", "粤C3"), visible(adapter));
		adapter.filterSearchData("粤", false);
		// The cars match 粤 but their parents do not, so the cars become roots. false leaves out
		// offline 粤C2, and true lets it in.
		assertEquals(Arrays.asList("粤C1", "粤C3"), visible(adapter));
		adapter.filterSearchData("粤", true);
		assertEquals(Arrays.asList("粤C1", "粤C2", "粤C3"), visible(adapter));
		adapter.filterSearchData("", true);
		// An empty search rebuilds the whole tree showing only its roots, so filters do not add
		// up.
		assertEquals(Arrays.asList("东区", "西区"), visible(adapter));
	}

	@Test
	public void aTapPastTheListHeaderExpandsItsOwnRowAndHeaderOrFooterTapsDoNothing() throws Exception {
		ListView list = new XListView(AppHarness.context());
		final List<String> tapped = new ArrayList<String>();
		MyTreeListViewAdapter<MyNodeBean> adapter = new MyTreeListViewAdapter<MyNodeBean>(list, AppHarness.context(), fleet(), 0);
		adapter.setOnTreeNodeClickListener((node, position) -> tapped.add(node.getName()));
		list.setAdapter(adapter);
		list.performItemClick((View) null, 0, 0);
		list.performItemClick((View) null, list.getHeaderViewsCount() + 1, 0);
		// After the header, the rows are 东区 and 西区, so header + 1 is 西区. The tap reports 西区 and
		// expands it, which shows 粤C2.
		assertEquals(Arrays.asList("西区"), tapped);
		assertEquals(Arrays.asList("东区", "西区", "粤C2"), visible(adapter));
		// header + 3 is just past the three rows, so this tap, like the one at 0, reaches no node.
		list.performItemClick((View) null, list.getHeaderViewsCount() + 3, 0);
		assertEquals(Arrays.asList("西区"), tapped);
	}

	private static List<String> visible(MyTreeListViewAdapter<MyNodeBean> adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Node) adapter.getItem(i)).getName());
		}
		return names;
	}
}
