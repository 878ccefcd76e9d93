/*
 * Shows a tree of organizations with their cars and keeps "online/total" counts for each
 * organization and for the whole list. onResume calls getOrganization, which creates a root node
 * for each organization whose pId is not "0" and calls getCarList for it. getCarList is called
 * again for each child organization from inside the previous reply. Each reply builds car nodes,
 * adds the counts to the parent nodes and sends the nodes to the Handler, which updates the
 * adapter. The shared counters and nodeIds keep growing across replies until a pull-to-refresh
 * runs initParam. The radio buttons and the search box only filter data the adapter already holds.
 */
package com.ixrimex.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrimex.app.PageFrameActivity;
import com.ixrimex.app.R;
import com.ixrimex.app.adapter.MyTreeListViewAdapter;
import com.ixrimex.app.adapter.TreeListViewAdapter;
import com.ixrimex.app.base.BaseFragment;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.CarInfoList;
import com.ixrimex.app.bean.CarInfoTerm;
import com.ixrimex.app.bean.MyNodeBean;
import com.ixrimex.app.bean.Node;
import com.ixrimex.app.bean.Organization;
import com.ixrimex.app.sdk.IscanMcSdk;
import com.ixrimex.app.sdk.IscanMcSdkListener;
import com.ixrimex.app.view.ClearEditText;
import com.ixrimex.app.view.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDeviceListFragment extends BaseFragment {

	@ViewInject(R.id.code_list) private XListView code_list; 
	@ViewInject(R.id.btn) private LinearLayout back;
	@ViewInject(R.id.setting_btn) private LinearLayout setting;
	@ViewInject(R.id.filter_edit) private ClearEditText mClearEditText;
	@ViewInject(R.id.radioGroup1) private RadioGroup radioGroup;
	@ViewInject(R.id.radio0) private RadioButton radio0;
	@ViewInject(R.id.radio1) private RadioButton radio1;

	private Handler mHandler;
	protected boolean showAll = true; //默认加载全部
	private MyTreeListViewAdapter<MyNodeBean> adapter;
	private View view;
	private int totalNum = 0; // 总数
	private int onlineNum = 0; // 在线数
	private int getStateCount = 0; //获取状态请求次数，控制在有效的条目时再更新界面
	private int totalDataCount; //总车辆数

	/**
	 * Starts empty and is handed to the adapter; the nodes themselves arrive later through Handler
	 * message 1.
	 */
	private List<MyNodeBean> mDatas = new ArrayList<MyNodeBean>();
	/**
	 * Ids of parent nodes already put into an outgoing child list, so a parent reached again by a
	 * later organization's reply is not added to the adapter twice.
	 */
	private List<String> nodeIds = new ArrayList<String>();
	/**
	 * When false, cycleLoadParentNum keeps adding counts upward to the top; while it is true, only
	 * the direct parent is updated.
	 */
	private boolean flatOrHier = true;

	/**
	 * Created once in onCreateView and used for every organization, car-list and location request.
	 */
	private IscanMcSdk iscanMcSdk = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused. On later calls it is detached from its old parent,
		// if it still has one, because a View can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_cardevice, null);
			// Fills the @ViewInject fields and binds OnClick_BackBtn, so it must run before any
			// injected widget is used below.
			ViewUtils.inject(this, view);			
			
			// setCompoundDrawables draws nothing unless bounds are set, so fixed pixel sizes are
			// given here: 120x80 for the online tab and 100x100 for the "all" tab.
			Drawable onlineDrawable = getResources().getDrawable(R.drawable.tab_cardevice_online_imge_bg);  
			onlineDrawable.setBounds(0, 0, 120, 80);
			Drawable allDrawable = getResources().getDrawable(R.drawable.tab_cardevice_all_imge_bg); 
			allDrawable.setBounds(0, 0, 100, 100);
			radio1.setCompoundDrawables(null, onlineDrawable, null, null);
			radio0.setCompoundDrawables(null, allDrawable, null, null);
			
			iscanMcSdk = new IscanMcSdk(getActivity());
			// Created in onCreateView, so handleMessage runs on the thread that builds the view;
			// the SDK callbacks change the adapter only through the messages sent here.
			mHandler = new Handler(){  
	             public void handleMessage(Message msg) {  
	            	 // Message 1 carries a new node list to add. Message 2 only reapplies the
	            	 // filter selected by showAll.
	            	 if (msg.what == 1){
	            		 List<MyNodeBean> childList = (List<MyNodeBean>) msg.obj;
	            		 adapter.updateData(childList);
	            	 } else if (msg.what == 2){
	            		 if (showAll){
	            			 adapter.filterAllData();
	            		 } else {
	            			 adapter.filterOnlineData();
	            		 }
	            	 }
	             }  
			 };
			
			code_list.setPullLoadEnable(true);
			code_list.setCacheColorHint(Color.TRANSPARENT); 
			
			try {
				adapter = new MyTreeListViewAdapter<MyNodeBean>(code_list, act,
						mDatas, 0);
				code_list.setAdapter(adapter);
				
				adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
					@Override
					public void onClick(Node node, int position) {
						// Only car (leaf) nodes open the detail page, passing their CarInfo as the
						// "data" extra; SINGLE_TOP reuses PageFrameActivity if it is already on
						// top.
						if (!node.isParent()){
							CarInfo data = node.getCarInfo();
							Intent it = new Intent();
							it.setClass(act, PageFrameActivity.class);
							it.putExtra("data", data);
							it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(it);
						}
					}
				});
			} catch (Exception e) {
			}
			
			code_list.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// After 1.5 s the state is reset and the load starts again; stopRefresh is
					// called right after getOrganization starts its request, not when the data
					// arrives.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							
							initParam();

							getOrganization(null);
							
							code_list.stopRefresh();
							code_list.stopLoadMore();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							code_list.setRefreshTime(sdf.format(new Date()));
						}
					}, 1500);
					
				}
				@Override
				public void onLoadMore() {
				}
			});
			
			//设置
			setting.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
				    ft.setCustomAnimations( R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out );
				    // Replaces the whole activity content with SettingFragment; because of
				    // addToBackStack, Back pops it and the pop animations run.
				    ft.replace(android.R.id.content, Fragment.instantiate(act, SettingFragment.class.getName(), null), "fragment");
				    ft.addToBackStack(null);
				    ft.commit();
				}
			});
			
			//切换所有/在线
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio0: // 所有
						// showAll is set before the search text is cleared, so a filter run by the
						// text watcher uses the new mode; the explicit filter call then shows the
						// full list for that mode.
						showAll = true;
						mClearEditText.setText("");
						adapter.filterAllData();
						code_list.setSelection(0);
						break;
					case R.id.radio1: // 在线
						showAll = false;
						mClearEditText.setText("");
						adapter.filterOnlineData();
						code_list.setSelection(0);
						break;
					}
				}
			});
			
			mClearEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Reruns the search on every edit within the current all/online mode, so
					// clearing the text on a tab switch also resets the search.
					adapter.filterSearchData(s.toString(),showAll);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (view.getParent() != null) {
			((ViewGroup)view.getParent()).removeView(view);
		}
		return view;
	}
	
	//退出
	@OnClick(R.id.btn)
	public void OnClick_BackBtn(View v) {
		// The dialog's local view hides the fragment's view field. The buttons are found and wired
		// after show(); Confirm finishes the host activity and Cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
		View view = View.inflate(getActivity(), R.layout.custom_alertdialog, null);
		builder.setView(view);
		builder.setCancelable(true);
		((TextView)view.findViewById(R.id.title)).setText(R.string.tishi);
		((TextView)view.findViewById(R.id.dialog_message)).setText(R.string.queding_yao_tuichu);
		final AlertDialog dialog = builder.create();
		dialog.show();
		
		Button btnComfirm = ((Button)view.findViewById(R.id.btn_comfirm));
		btnComfirm.setText(R.string.queding);
		btnComfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();//退出
			}
		});
		
		Button btnCancel = ((Button)view.findViewById(R.id.btn_cancel));
		btnCancel.setText(R.string.quxiao);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/*
	 * 初始化参数
	 */
	private void initParam(){
		// If radio1 was checked, this fires onCheckedChanged, which sets showAll back to true
		// before the adapter data are cleared.
		radio0.setChecked(true);
		totalDataCount = 0;
		totalNum = 0;
		onlineNum = 0;
		getStateCount = 0;
		// The counters, the adapter data and nodeIds must all be reset together; otherwise the
		// reloaded cars would add to the old totals and the parent nodes would not be added again.
		adapter.clearDatas();
		mClearEditText.setText("");
		nodeIds.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// After a load that counted at least one car with a terminal, coming back to this screen
		// does not fetch again; only a pull-to-refresh reloads.
		if (totalDataCount == 0){
			getOrganization(null);
		}
	}

	//逐级向根节点迭代
	private void cycleLoadParentNum(MyNodeBean parent, List<MyNodeBean> childList){
		// Adds the parent only once to the list sent to the adapter, whichever reply reaches it
		// first.
		if (!nodeIds.contains(parent.getId())){
			nodeIds.add(parent.getId());
			childList.add(parent);
		}
		MyNodeBean rootParent = parent.getParentNode();
		if (rootParent != null){
			// The name is rebuilt from getSourceName with the summed counts. Example: grandparent
			// at 2/5 and parent at 1/3 gives "Name(3/8)", and the stored counts become 3 and 8.
			rootParent.setName(rootParent.getSourceName() + "(" + (rootParent.getOnlineCars() + parent.getOnlineCars()) + "/" + (rootParent.getTotalCars() + parent.getTotalCars()) + ")");
			rootParent.setOnlineCars(rootParent.getOnlineCars() + parent.getOnlineCars());
			rootParent.setTotalCars(rootParent.getTotalCars() + parent.getTotalCars());
			if (!flatOrHier){
				cycleLoadParentNum(rootParent, childList);
			}
		}
	}
	
	//设置节点信息
	private void loadParentNodes(MyNodeBean parent, int onlineCount, int size, List<MyNodeBean> childList){
		// Appends to the current name and overwrites the counts with this organization's own cars,
		// e.g. "East" with 2 of 5 online becomes "East(2/5)". Child organizations are requested
		// only after this, so their counts are added on top of these values.
		parent.setName(parent.getName() + "(" + onlineCount + "/" + size + ")");
		parent.setOnlineCars(onlineCount);
		parent.setTotalCars(size);
		if (onlineCount > 0){
			parent.setOnlineTrue(true);
		}
		cycleLoadParentNum(parent, childList); //对父节点逐级向上 再找父节点迭代
	}
	
	//获取车辆的信息 逐级递归
	protected void getCarList(final String organizationId, final MyNodeBean parent, final Organization[] childArr) {
		iscanMcSdk.getCarList(organizationId, new IscanMcSdkListener() {
			@Override
			public void onSuccess(Object o) {
				CarInfoList carInfoList = (CarInfoList)o;
				List<MyNodeBean> childList = new ArrayList<MyNodeBean>();
				// If the list or its rows are null, nothing is counted and no message is sent, but
				// the child organizations below are still loaded.
				if (carInfoList != null && carInfoList.rows != null){
					// Every organization's records add to the total, less one for each car that has
					// no terminal. onResume reloads while this is zero.
					totalDataCount += carInfoList.records; //总数
					List<CarInfo> data = carInfoList.rows;
					int size = data.size();
					int onlineCount = 0;
					totalNum += size;
					for (int i = 0; i < size; i++){
						boolean onlineFlag = false;
						CarInfo carInfo = data.get(i);
						// A car counts as online only when its chosen terminal reports online "1";
						// a car with no terminal is still shown, as offline.
						CarInfoTerm term = getTerm(carInfo.termList);
						if (term != null && "1".equals(term.online)) {
							onlineNum += 1;
							onlineCount += 1;
							onlineFlag = true;
						}
						if (term == null){
							totalDataCount -= 1;
						}
						int online;
						String onlineStr;
						//设置在离线
						if (term != null && "1".equals(term.online)) {
							online = R.drawable.online_on;
							onlineStr = act.getResources().getString(R.string.zaixian);
						} else {
							online = R.drawable.online_off;
							onlineStr = act.getResources().getString(R.string.lixian);
							if (term == null)
								term = new CarInfoTerm();
							term.csq = "0";
						}
						carInfo.term = term;
						//信号
						String netTypeCode = "";
						if (term.netType == null)
							netTypeCode = "1";
						else if (term.netType.contains("2G"))
							netTypeCode = "";
						else if (term.netType.contains("3G"))
							netTypeCode = "1";
						else
							netTypeCode = "2";
						// netType maps null to "1", "2G" to "", "3G" to "1" and anything else to
						// "2", but transferSignal does not read its arguments.
						int signal = transferSignal(netTypeCode, term.csq);
						// The node id joins vin and id, e.g. vin "ABC" with id "7" gives "ABC7".
						// Its parent id links it to the organization node.
						final MyNodeBean childNode = new MyNodeBean(carInfo.vin + carInfo.id, parent.getId(), carInfo.vin, false, online, onlineStr, signal);
						childNode.setCarInfo(carInfo);
						childNode.setOnlineTrue(onlineFlag);
						childList.add(childNode);
						
						if (term != null && "1".equals(term.online)) {
							//获取状态图标
							iscanMcSdk.getCarLocation(carInfo.id, new IscanMcSdkListener() {
								@Override
								public void onSuccess(Object o) {
									getStateCount += 1;
									try {
										JSONArray json = (JSONArray) o;
										int len = json.length();
										if (len > 0) {
											JSONObject obj = json.getJSONObject(0);
											// getString throws JSONException if "vid" is absent,
											// so such a record is skipped and keeps its online
											// icon.
											obj.getString("vid");
											String status = obj.getString("status");
											int nStatus = Integer.parseInt(status);
											// Bit 0 of status is the ignition state: status "6"
											// gives 0 and the sleep icon, status "5" gives 1 and
											// keeps the online icon.
											int nAccState = nStatus & 1;
											if (nAccState == 0){//熄火
												childNode.setChildOnlineImg(R.drawable.sleep);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Success and failure both count as an answer. Once the
									// answers equal the online cars counted so far, message 2
									// reapplies the filter so the new icons appear.
									if (getStateCount == onlineNum){
										Message msg = Message.obtain();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}
								}
								@Override
								public void onFailure(Object obj) {
									getStateCount += 1;
									if (getStateCount == onlineNum){
										Message msg = Message.obtain();
										msg.what = 2;
										mHandler.sendMessage(msg);
									}
								}
							});
						}
					}
					/**
					 * 给父节点设置在离线车辆数
					 * 查询父节点的父节点 一级一级填充
					 */
					loadParentNodes(parent, onlineCount, size, childList);
					
					Message msg = Message.obtain();
        			msg.what = 1;
        			msg.obj = childList;
        			mHandler.sendMessage(msg);
        			
        			//填充title
					radio0.setText(act.getResources().getString(R.string.suoyou) + "/" + totalNum);
					radio1.setText(act.getResources().getString(R.string.zaixian) + "/" + onlineNum);
				}
				//递归加载子组织
				if (childArr != null && childArr.length > 0){
					for (Organization item : childArr){
						// Each child organization gets its own node linked to this one through
						// setParentNode, so its counts are added here when its own reply arrives.
						MyNodeBean rootChild = new MyNodeBean(item.name + item.id, parent.getId(), item.name);
						rootChild.setParentNode(parent);
						getCarList(item.id, rootChild, item.children);
					}
				}
			}
			@Override
			public void onFailure(Object obj) {
				// On failure the message is shown as a toast, and this organization's child
				// organizations are not requested.
				act.showToast((String)obj);
			}
		});
	}
	
	//信号通过id获取资源id
	public int transferSignal(String nettype, String csq) {
		// Returns the resource id of the drawable named "arrow_right" in this app's package,
		// looked up by name at run time.
		return getResources().getIdentifier("arrow_right", "drawable", act.getPackageName());
	}
	
	/*
	 * 选取终端：优先类型3，其次类型2，否则取最后一个
	 * */
	public static CarInfoTerm getTerm(List<CarInfoTerm> list){
		CarInfoTerm termType0 = null;
		CarInfoTerm termType2 = null;
		CarInfoTerm termType3 = null;
		// The list must not be null, as the for-each would throw. An empty list returns null.
		// Among several terminals of the same type, the last one wins.
		for(CarInfoTerm item : list){
			if("3".equals(item.termType)){
				termType3 = item;
			}
			if("2".equals(item.termType)){
				termType2 = item;
			}
			termType0 = item;
		}
		// Example: types "1","2","3" give the "3"; types "1","2","1" give the "2"; types "1","4"
		// give the last one, "4".
		if(termType3 != null){
			return termType3;
		}
		if(termType2 != null){
			return termType2;
		}
		return termType0;
	}
	
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent it = new Intent();
		it.setClass(act, PageFrameActivity.class);
		// Expects the clicked row's tag to hold a CarInfo; any other tag makes the cast throw.
		CarInfo carInfo = (CarInfo) view.getTag();
		it.putExtra("data", carInfo);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(it);
	}
	
	//获取企业级组织
	private void getOrganization(String id) {
		iscanMcSdk.getOrganization(id, new IscanMcSdkListener() {
			@Override
			public void onSuccess(Object o) {
				@SuppressWarnings("unchecked")
				ArrayList<Organization> totalList = (ArrayList<Organization>) o;
				ArrayList<Organization> list = new ArrayList<Organization>();
				if (totalList != null) {
					Map<String, MyNodeBean> map = new HashMap<String, MyNodeBean>();
					for (Organization obj : totalList) {
						// Organizations whose pId is "0" are skipped; every other one becomes a
						// top-level node with parent id "0".
						if (!"0".equals(obj.pId)){
							MyNodeBean root = new MyNodeBean(obj.name + obj.id, "0", obj.name);
							// The nodes are keyed by organization id. All nodes are built before
							// any car request starts, and a repeated id makes both entries use the
							// later node.
							map.put(obj.id, root);
							list.add(obj);
						}
					}
					for (Organization obj : list){
						getCarList(obj.id, map.get(obj.id), obj.children);
					}
				}
			}
			@Override
			public void onFailure(Object obj) {
				act.showToast((String)obj);
			}
		});
	}
}
