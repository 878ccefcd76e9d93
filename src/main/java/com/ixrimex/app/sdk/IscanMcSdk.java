/*
 * Wraps the pieces an activity needs for vehicle video monitoring behind one object. It binds a
 * TalkService for two-way audio, keeps connection settings in the "SettingFragment" preferences,
 * and builds and drives IscanMcVideoView players. It also sends server queries through
 * UIDataProcess. Each query fills a parameter map, copies the static context into
 * UIDataProcess.cxt, and then hands the outcome to the caller's IscanMcSdkListener. Failures
 * become a localized message through dealFailResource. initTalkingContext must run, and its
 * service must connect, before openTalkAudio can return true. Only the first three queries set
 * UIDataProcess.REQUEST_TYPE themselves.
 */
package com.ixrimex.app.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.custom.util.jmvc.IResponseListener;
import com.custom.util.jmvc.JsonReqUtil;
import com.custom.util.resoperate.PreferenceOperateUtils;
import com.ixrimex.app.base.ITalkListener;
import com.ixrimex.app.base.ResponseListener;
import com.ixrimex.app.base.TalkService;
import com.ixrimex.app.base.UIDataProcess;
import com.ixrimex.app.bean.CarChannelList;
import com.ixrimex.app.bean.CarInfo;
import com.ixrimex.app.bean.CarInfoList;
import com.ixrimex.app.bean.FindImagelList;
import com.ixrimex.app.bean.Organization;
import com.ixrimex.app.bean.SettingBean;
import com.ixrimex.app.view.IscanMcVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IscanMcSdk {

	/**
	 * Copied into UIDataProcess.cxt before every request, yet nothing in this class assigns it, so
	 * callers must set it before querying.
	 */
	public static Context context;

	private static String TAG = IscanMcSdk.class.getName();

	private Activity act;

	/**
	 * Kept so that unInitTalkingContext unbinds the same connection object that was bound.
	 */
	private ServiceConnection mSc;

	/**
	 * Stays null until onServiceConnected runs; the talk methods quietly do nothing while it is
	 * null.
	 */
	protected TalkService talkService;

	public IscanMcSdk(Activity act) {

		this.act = act;
	}

	/**
	 * Returns true only when the service is bound and startTalk succeeds. The talk info is set
	 * even when the start fails, but the listener is attached only after a successful start.
	 */
	public boolean openTalkAudio(CarInfo info, CarChannelList channel, ITalkListener listener) {
		boolean result = false;
		if (talkService != null) {
			talkService.setTalkInfo(info, channel);
			if (talkService.startTalk()) {
				talkService.setITalkListener(listener);
				result = true;
			}
		}
		return result;
	}

	public void stopTalkAudio() {
		if (talkService != null) {
			talkService.stopTalk();
			// Detaching the listener stops further talk callbacks from reaching the old caller.
			talkService.setITalkListener(null);
		}
	}

	/**
	 * Binding is asynchronous: talkService is filled in later by the connection callback, not by
	 * the time this method returns.
	 */
	public void initTalkingContext() {
		mSc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d(TAG, "talk service connected");
				talkService = ((TalkService.LocalBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// talkService is not cleared here, so it keeps the old reference after a
				// disconnect.
				Log.d(TAG, "talk service disconnected");
			}
		};
		Intent service = new Intent(act, TalkService.class);
		act.bindService(service, mSc, Context.BIND_AUTO_CREATE);
	}

	public void unInitTalkingContext() {
		// Skips unbinding when initTalkingContext was never called.
		if (mSc != null) {
			act.unbindService(mSc);
		}
	}

	/**
	 * Reads back what setSettingInfo stores. Port, numbers and interval are stored as strings and
	 * parsed, so a non-numeric stored value throws NumberFormatException. Absent keys fall back to
	 * the defaults, e.g. port 52467, numbers 1, interval 10, type 1.
	 */
	public SettingBean getSettingInfo() {
		SettingBean bean = new SettingBean();
		PreferenceOperateUtils pou = new PreferenceOperateUtils("SettingFragment");
		bean.setIp(pou.getString("ip", "video-server.example"));
		bean.setPort(Integer.parseInt(pou.getString("port", "52467")));
		bean.setNumbers(Integer.parseInt(pou.getString("numbers", "1")));
		bean.setInterval(Integer.parseInt(pou.getString("interval", "10")));
		bean.setNetType(pou.getInt("type", 1));
		return bean;
	}

	/**
	 * Port, number and interval are saved as strings to match the parsing in getSettingInfo, while
	 * type is saved as an int.
	 */
	public void setSettingInfo(String ip, int port, int number, int interval, int type) {
		PreferenceOperateUtils pou = new PreferenceOperateUtils("SettingFragment");
		pou.setString("ip", ip);
		pou.setString("port", String.valueOf(port));
		pou.setString("numbers", String.valueOf(number));
		pou.setString("interval", String.valueOf(interval));
		pou.setInt("type", type);
	}

	/**
	 * One listener serves both the play icon and the whole view, and index is stored on the view
	 * for callers to read.
	 */
	public IscanMcVideoView createVideoView(int w, int h, String title, int index, View.OnClickListener clicklisten) {
		IscanMcVideoView customVideoView = new IscanMcVideoView(act, w, h, title);
		customVideoView.index = index;
		customVideoView.play_icon.setOnClickListener(clicklisten);
		customVideoView.setOnClickListener(clicklisten);
		return customVideoView;
	}

	/**
	 * Toggles audio only while the view is playing; otherwise it does nothing.
	 */
	public void switchAudio(IscanMcVideoView customVideoView) {
		if (customVideoView.isPlaying) {
			Log.d(TAG, "begin switch audio");
			customVideoView.closeOrOpenAudio();
		}
	}

	public void playVideo(IscanMcVideoView customVideoView, CarChannelList data, String termSn, String channelNo) {

		if (data.url == null) {
			customVideoView.path = "rtsp://" + data.svrIp + ":" + data.svrPort + "/" + data.fepIp + "_" + data.fepPort + "_"
					+ termSn + "_" + channelNo + "_" + data.videoId + ".iscan";
		} else {
			customVideoView.path = data.url;
		}
		
		Log.e(TAG, "begin play video " + customVideoView.path);
		customVideoView.play(true);
	}

	public void openAudio(IscanMcVideoView customVideoView) {

		// Ignored unless the view is playing.
		if (customVideoView.isPlaying) {
			Log.d(TAG, "begin open audio");
			customVideoView.setAudioOpen(true);
		}
	}

	public void closeAudio(IscanMcVideoView customVideoView) {
		// Ignored unless the view is playing.
		if (customVideoView.isPlaying) {
			Log.d(TAG, "begin close audio");
			customVideoView.setAudioOpen(false);
		}
	}

	public void snapPicture(IscanMcVideoView customVideoView, String filename) {
		Log.d(TAG, "begin snap " + filename);
		customVideoView.getSurfaceView().snapshot(filename);
	}

	public boolean isAudioOpen(IscanMcVideoView customVideoView) {
		return customVideoView.isAudioOpen();
	}

	/**
	 * Resetting the audio flag after stopping makes isAudioOpen report false until audio is
	 * reopened.
	 */
	public void stopVideo(IscanMcVideoView customVideoView) {
		customVideoView.stopVideo();
		customVideoView.setAudioOpen(false);
		Log.d(TAG, "begin stop video");
	}

	/**
	 * Pauses each view and releases its retry thread; unlike pauseVideo, it leaves the surfaces
	 * visible. An empty list returns before logging.
	 */
	public void exitVideo(List<IscanMcVideoView> customVideoViews) {
		if (customVideoViews.isEmpty())
			return;
		for (int i = 0; i < customVideoViews.size(); i++) {
			IscanMcVideoView customVideoView = customVideoViews.get(i);
			customVideoView.pauseVideo();
			customVideoView.releaseRetryPlayThread();
		}
		Log.d(TAG, "begin exit video");
	}


	/**
	 * Besides pausing, hides each view's surface, but keeps its retry thread.
	 */
	public void pauseVideo(List<IscanMcVideoView> customVideoViews) {
		if (customVideoViews.isEmpty())
			return;
		for (int i = 0; i < customVideoViews.size(); i++) {
			IscanMcVideoView customVideoView = customVideoViews.get(i);
			customVideoView.pauseVideo();
			customVideoView.getSurfaceView().setVisibility(View.INVISIBLE);
		}
		Log.d(TAG, "begin pause video");
	}

	/**
	 * Resolves the string resource through the activity and passes the text to onFailure.
	 */
	private void dealFailResource(int resId, IscanMcSdkListener listener) {
		listener.onFailure(act.getResources().getString(resId));
	}

	/**
	 * 登陆接口
	 * 
	 * @param name
	 * @param pass
	 */
	public void loginSystem(String name, String pass, final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		params.put("pwd", pass);
		// The request type is static shared state, so it is set before each of these requests.
		UIDataProcess.REQUEST_TYPE = JsonReqUtil.REQUEST_POST;
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(String.class, params, "loginReturnJson.hd", new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				String response = (String) result;
				// Replies arrive JSON-quoted, so "0" is compared with its quotes. Null or "0"
				// reports success with a null result, and -2, -3 and -4 map to specific messages.
				// Any other reply calls neither callback.
				if (response == null || response.equals("\"0\"")) {
					listener.onSuccess(null);
				} else if (response.equals("\"-2\"")) {
					dealFailResource(R.string.yonghuming_mima_cuowu, listener);
				} else if (response.equals("\"-3\"")) {
					dealFailResource(R.string.wuxiao_yonghu, listener);
				} else if (response.equals("\"-4\"")) {
					dealFailResource(R.string.yonghu_youxiaoqi_guoqi, listener);
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}

		});
	}

	/**
	 * 获取机构列表
	 * 
	 * @param pId
	 */
	public void getOrganization(String pId, final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null pId leaves departId out of the request; isRecursion is always sent as true.
		if (pId != null) {
			params.put("departId", pId);
		}
		params.put("isRecursion", true);
		UIDataProcess.REQUEST_TYPE = JsonReqUtil.REQUEST_POST;
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(Organization.class, params, null, new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				Organization[] data = (Organization[]) result;
				ArrayList<Organization> list = new ArrayList<Organization>();
				// Copies the returned array into an ArrayList before handing it to the listener.
				for (int i = 0; i < data.length; i++) {
					list.add(data[i]);
				}
				listener.onSuccess(list);
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}
		});
	}

	/**
	 * 查询车辆列表
	 * 
	 * @param organizationId
	 */
	public void getCarList(String organizationId, final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("departIds", organizationId);
		// Asks for one page of up to 20000 rows, sent as strings over GET.
		params.put("rows", "20000");
		params.put("page", "1");
		UIDataProcess.REQUEST_TYPE = JsonReqUtil.REQUEST_GET;
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(CarInfoList.class, params, null, new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}
		});
	}

	/**
	 * 查询车辆监控通道
	 * 
	 * @param termSn
	 * @param chn
	 * @param ipType
	 */
	public void getCarChannels(String termSn, int chn, int clientType, int ipType,
			final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("termSn", termSn);
		params.put("type", 1);
		// The caller's ipType is shifted by one before sending: 0 goes out as 1. type is always 1.
		params.put("ipType", ipType + 1);
		params.put("transType", clientType);
		params.put("chn", chn);
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(CarChannelList.class, params, null, new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}
		});
	}

	/**
	 * 云台控制
	 * @param termSn
	 * @param channelNo
	 * @param cmd
	 * @param listener
	 */
	public void pizContralCMD(String termSn, String channelNo, String cmd, final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("termSn", termSn);
		params.put("channel", channelNo);
		params.put("cmd", cmd);
		UIDataProcess.cxt = context;
		// A raw IResponseListener is used here, so no progress dialog shows; a failed request
		// reports onFailure, and any reply other than "0" reports onSuccess(false).
		UIDataProcess.reqData(String.class, params, "term/ptzControl.hd", new IResponseListener() {
			@Override
			public void onReqStart() {

			}

			@Override
			public void onRuning(Object result) {

			}

			@Override
			public void onSuccess(Object result) {
				String response = (String) result;
				if ("\"0\"".equals(response)) {
					listener.onSuccess(true);
				} else {
					listener.onSuccess(false);
				}
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	public void getCarLocation(String vid, final IscanMcSdkListener listener){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vid", vid);
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(String.class, params, "busmanager/getEndPosByVid.hd", new IResponseListener() {
			@Override
			public void onSuccess(Object result) {
				// A null reply calls neither callback; otherwise the listener receives a parsed
				// JSONArray.
				String data = (String) result;
				// Unparsable JSON is reported as a failed query.
				if (data != null) {
					try {
						JSONArray json = new JSONArray(data);
						listener.onSuccess(json);
					} catch (JSONException e) {
						e.printStackTrace();
						dealFailResource(R.string.data_query_fail, listener);
					}
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onRuning(Object result) {
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * 查询图片列表
	 * 
	 * @param startTime
	 * @param endTime
	 * @param pageNo
	 * @param pageSize
	 */
	public void findCaptureImgList(String vid, String startTime, String endTime, int pageNo, int pageSize,
			final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", vid);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		// Page and rows are sent as ints here, whereas getCarList sends them as strings.
		params.put("page", pageNo);
		params.put("rows", pageSize);
		UIDataProcess.cxt = context;
		UIDataProcess.reqData(FindImagelList.class, params, null, new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}
		});
	}

	/**
	 * 命令抓拍
	 * 
	 * @param sn
	 * @param channel
	 */
	public void sendCaptureCommand(String sn, String channel, String numbers, String interval,
			final IscanMcSdkListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("termSn", sn);
		params.put("channel", channel);
		params.put("numbers", numbers);
		params.put("interval", interval);
		UIDataProcess.cxt = context;
		// The server's raw string reply is passed to the listener unchanged.
		UIDataProcess.reqData(String.class, params, "term/snapshot.hd", new ResponseListener(act) {

			@Override
			public void onSuccess(Object result) {
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(Object result) {
				dealFailResource(R.string.data_query_fail, listener);
			}
		});
	}

}
