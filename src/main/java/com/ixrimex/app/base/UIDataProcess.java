package com.ixrimex.app.base;

import android.content.Context;

import com.custom.util.jmvc.IResponseListener;
import com.custom.util.jmvc.JsonReqUtil;
import com.custom.util.jmvc.UIHelperUtil;
import com.custom.util.resoperate.PreferenceOperateUtils;
import com.lidroid.xutils.bitmap.download.DefaultDownloader;
import com.lidroid.xutils.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Sends a JSON request through JsonReqUtil and reports start, then success or failure, then
 * finish, to the listener via UIHelperUtil. The server address comes from the "SettingFragment"
 * preferences, with defaults. A stored cookie header, when present, is attached to the request and
 * to the global download headers. With cls set to String.class, flg is passed to the string
 * request; otherwise flg is the object whose fields the result fills.
 */
public class UIDataProcess
{
	/**
	 * Set elsewhere. Only its value before the first ";" becomes the Cookie header; for example,
	 * "a=1; Path=/" gives "a=1".
	 */
	public static Header COOKIE_HEADER;
	public static Context cxt;
	public static String COOKIE_NAME = "Set-Cookie";

	/**
	 * Static, so one setting applies to every later request.
	 */
	public static int REQUEST_TYPE = JsonReqUtil.REQUEST_GET;

	public static void reqData(final Class cls, Map<String, Object> params, Object flg, IResponseListener listener)
	{
		final UIHelperUtil uhu = UIHelperUtil.getUIHelperUtil(listener);
		final JsonReqUtil jru = new JsonReqUtil();


		PreferenceOperateUtils pou = new PreferenceOperateUtils("SettingFragment");
		final String ip = pou.getString("ip","app-server.example");
		final String port =  pou.getString("port","52467");
		// An empty stored ip keeps JsonReqUtil's own URL.
		if(!"".equals(ip)) {
			jru.hasSetIpAndPort = true;
			jru.mIP = ip;
			jru.mPORT = port;
			jru.URL =  jru.getUrl(JsonReqUtil.cxt);
		}

		jru.setRequstType(REQUEST_TYPE);

		if(COOKIE_HEADER!=null)
		{
			String cookieValue = COOKIE_HEADER.getValue();

			Header cookie = new BasicHeader("Cookie",cookieValue.split(";")[0]);
			jru.setHeaders(new Header[]{COOKIE_HEADER, cookie});
			RequestParams.customHeader = cookie;
			// Also sets static headers used by other requests and downloads.
			DefaultDownloader.customHeader = cookie;
		}
		jru.setParams(params);
		if (cls != String.class)
		{
			if (flg != null)
			{
				jru.useFieldSetEnable = true;
				jru.obj = flg;
			}
		}

		uhu.sendStartMessage();

		if (cls == String.class)
		{
			jru
					.request((String) flg, new JsonReqUtil.JsonCallBack()
					{
						@Override
						public void handler(Object jstr, Exception ex)
						{
							// A null result counts as failure even without an exception, and
							// sendFailureMessage may then receive a null exception.
							if (ex == null && jstr != null)
							{
								uhu.sendSuccessMessage(jstr);
							}
							else
							{
								uhu.sendFailureMessage(ex);
							}

							// Finish is sent after either outcome, which is what removes the
							// progress dialog in ResponseListener.
							uhu.sendFinishMessage();
						}
					});
		}
		else
		{
			jru.request(cls, new JsonReqUtil.JsonCallBack()
			{
				@Override
				public void handler(Object jstr, Exception ex)
				{
					if (ex == null && jstr != null)
					{
						uhu.sendSuccessMessage(jstr);
					}
					else
					{
						uhu.sendFailureMessage(ex);
					}
					uhu.sendFinishMessage();
				}
			});
		}
	}
}
