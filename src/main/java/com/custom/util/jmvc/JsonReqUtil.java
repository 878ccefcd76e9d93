/*
 * Sends HTTP requests with Apache HttpClient on a shared cached thread pool, retries on I/O-type
 * exceptions, and hands either the raw response string or a Gson-parsed object to a JsonCallBack
 * on the worker thread. The base URL comes from the assets file pro.properties, under the key
 * CONFIG_URL plus URL_INDEX, and can be rewritten to a static IP and port. The static context cxt
 * must be set before an instance is built, because getUrl and getNetwork read it. A Set-Cookie
 * value from a 200 response is kept in a static five-slot array indexed by URL_INDEX and sent back
 * on later requests. The worker tasks write instance fields such as port, params, retryCount and
 * responeHeader, so concurrent requests on one instance share that state.
 */
package com.custom.util.jmvc;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class JsonReqUtil {
	/**
	 * Used to URL-encode query values, to encode the POST form body and to decode response bodies.
	 */
	private static final String charset="utf-8";
	private Map<String, Object> params;
	/**
	 * Shared by all instances; set by Application.onCreate and by the Context constructor, and
	 * read by getUrl and getNetwork.
	 */
	public static Context cxt = null;
	private int code = 0;
	private boolean netstate = false;
	private boolean isrespone = false;
	/**
	 * Both timeouts are in milliseconds and are applied to the new DefaultHttpClient built for
	 * each attempt.
	 */
	private int timeoutConnection = 5000;
	private int timeoutSocket = 5000;
	/**
	 * Pause in milliseconds before each retry.
	 */
	private int reQuestiontime = 500;
	private int retryCount = 0;
	/**
	 * The first attempt makes retryCount 1, and the loop stops once retryCount exceeds maxtry, so
	 * there are maxtry + 1 attempts: with 1, attempt 1 fails (1 > 1 is false, retry), then attempt
	 * 2 fails (2 > 1, stop).
	 */
	private int maxtry = 1;
	/**
	 * Read only by getJson(): REQUEST_GET sends the built query string as a GET, and any other
	 * value posts the form entity.
	 */
	private int requstType = REQUEST_POST;
	/**
	 * When true, request(Class) copies this.obj into the declared field named "obj" of the new
	 * GsonObj.
	 */
	public boolean useFieldSetEnable = false;
	private String port;
	/**
	 * When true, sendRequest skips the network, sleeps 2 seconds and returns TestData.
	 */
	public boolean isTestOpen  = false;
	
	public String TestData;
	public static int REQUEST_POST = 1;
	public static int REQUEST_GET = 2;
	/**
	 * One pool for every instance; each request call submits exactly one task.
	 */
	private static ExecutorService executors=Executors.newCachedThreadPool();  
	public static boolean hasSetIpAndPort = false;
	public static String mIP;
	public static String mPORT;
	/**
	 * The index is appended to form the property key, so URL_INDEX 0 looks up
	 * "com.zqh.json.api.url0".
	 */
	public static String CONFIG_URL = "com.zqh.json.api.url";
	private Header[] headers;
	/**
	 * Selects both the property key and the cookie slot, so it must stay within 0 to 4. The
	 * constructors read it before any caller can change it, so a later change does not refresh
	 * URL.
	 */
	public int URL_INDEX = 0; 
	/**
	 * Static and shared by all instances; each slot holds the last Set-Cookie value seen for that
	 * index, rewrapped as a Cookie header.
	 */
	private static Header[] cookieHeader = new BasicHeader[5];
	/**
	 * Holds all headers of the last 200 response and is read by getHeader; a non-200 response
	 * leaves it unchanged.
	 */
	public Header[] responeHeader;
	/**
	 * Base URL; getJson() appends port to it.
	 */
	public String URL;
	private HttpClient httpclient;
	public Object obj;
	/**
	 * Loaded once on first use and kept for every later lookup.
	 */
	private static Properties pro;
	
	/**
	 * Field initializers run first, so URL is always null here and the lookup uses URL_INDEX 0 and
	 * the static cxt.
	 */
	public JsonReqUtil() {
		if(URL == null){
			URL = getUrl(cxt);
		}
	}
	
	/**
	 * Assigns the static field, so this context replaces the one every instance uses.
	 */
	public JsonReqUtil(Context cxt) {
		this.cxt = cxt;
		if(URL == null){
			URL = getUrl(cxt);
		}
	}
	/**
	 * The task reads params when it runs, not when request is called, so entries added after
	 * queueing may still be sent.
	 */
	public Map<String, Object> newParams(){
		params = new HashMap<String, Object>();
		return params;
	}
	public void setParams(Map<String, Object> params){
		this.params = params;
	}
	
	public Map<String, Object> getParams() {
		return params;
	}
	
	/**
	 * Sends a GET to the full url. The handler gets the raw string, or null on empty, non-200 or
	 * exhausted retries; it gets an exception only when no network is available.
	 */
	public void requestURL(final String url,final JsonCallBack callback) {
		executors.execute(new Runnable() {
			@Override
			public void run() {
				String obj = null;
				Exception ex= null;
				try {
					obj = sendRequest(url);
				} catch (NetworkErrorException e) {
					e.printStackTrace();
					ex = e;
					// Returning after reporting means the handler runs once per request.
					callback.handler(obj, ex);
					return;
				}
				callback.handler(obj, ex);
			}
		});
	}
	
	/**
	 * The new base URL stays on this instance for later calls.
	 */
	public void request(final String port,final JsonCallBack callback,String url) {
		URL = url;
		request(port, callback);
	}
	
	/**
	 * port is the path appended to URL; the body or query comes from params.
	 */
	public void request(final String port,final JsonCallBack callback) {
		executors.execute(new Runnable() {
			@Override
			public void run() {
				String obj = null;
				Exception ex= null;
				try {
					obj = sendRequest(port,params);
				} catch (NetworkErrorException e) {
					e.printStackTrace();
					ex = e;
					callback.handler(obj, ex);
					return;
				}
				callback.handler(obj, ex);
			}
		});
	}
	
	public void request(final Class cls,final JsonCallBack callback,String url) {
		URL = url;
		request(cls, callback);
	}
	/**
	 * cls must implement GsonObj with an accessible no-argument constructor; its getInterface
	 * supplies the port and its getTypeToken the result type.
	 */
	public void request(final Class cls,final JsonCallBack callback) {
		executors.execute(new Runnable() {
			@Override
			public void run() {
				Exception ex= null;
				Object obj = null;
				GsonObj gsonObj = null;
				try {
					// If instantiation fails, the callback gets the exception and no request is sent.
					gsonObj = (GsonObj) cls.newInstance();
					// A missing "obj" field is only logged, and the request still goes ahead.
					if(useFieldSetEnable){
						try {
							Field field= cls.getDeclaredField("obj");
							if(field!=null&&JsonReqUtil.this.obj!=null){
								field.setAccessible(true);
								field.set(gsonObj, JsonReqUtil.this.obj);
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					callback.handler(obj, e);
					return;
				} catch (InstantiationException e) {
					e.printStackTrace();
					callback.handler(obj, e);
					return;
				}
				String str = null;
				try {
					// A null str from a failed or empty response is parsed by Gson as null, so the
					// handler gets a null object and no exception.
					str = sendRequest(gsonObj.getInterface(), params);
				} catch (NetworkErrorException e) {
					e.printStackTrace();
					ex = e;
					callback.handler(obj, ex);
					return;
				}
				GsonBuilder gsonBuilder = new GsonBuilder();
				// Only fields marked @Expose are filled from the JSON.
				gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // 不导出实体中没有用@Expose注解的属性
				Gson gson = gsonBuilder.create();
				Type type= gsonObj.getTypeToken();
				try{
					obj = gson.fromJson(str, type);
				}catch(Exception e){
					Log.e("JsonReqUtil", "得到数据异常");
					ex = e;
					callback.handler(obj, ex);
					return;
				}
				callback.handler(obj, ex);
			}
		});
	} 
	/**
	 * Synchronous form of request(Class, JsonCallBack). It returns null when cls can't be
	 * instantiated, on network failure or a parse error, and must not run on the main thread.
	 */
	private Object request(Class cls) {
		Object obj = null;
		GsonObj gsonObj = null;
		try {
			gsonObj = (GsonObj) cls.newInstance();
			if(useFieldSetEnable){
				try {
					Field field= cls.getDeclaredField("obj");
					if(field!=null&&this.obj!=null){
						field.setAccessible(true);
						field.set(gsonObj, this.obj);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
					
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return null;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return null;
		}
		String str = null;
		try {
			str = sendRequest(gsonObj.getInterface(), params);
		} catch (NetworkErrorException e) {
			e.printStackTrace();
			return null;
		}
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.excludeFieldsWithoutExposeAnnotation(); // 不导出实体中没有用@Expose注解的属性
		Gson gson = gsonBuilder.create();
		Type type= gsonObj.getTypeToken();
		try{
			obj = gson.fromJson(str, type);
		}catch(Exception e){
			Log.e("JsonReqUtil", "得到数据异常");
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Retries only on the four caught exception types; other runtime exceptions leave the loop at
	 * once.
	 */
	public String sendRequest(String url) throws NetworkErrorException {
		if(!isTestOpen){
			this.netstate = getNetwork(cxt);
			if (this.netstate == false) {
				throw new NetworkErrorException();
			} else {
				// retryCount is an instance field, reset on every call.
				retryCount = 0;
				boolean bRetry = true;
				String s = null;
				while (bRetry) {
					// Cleared before each attempt so a success ends the loop; each catch sets it
					// again unless the limit is reached.
					bRetry = false;
					try {
						retryCount++;
						s = getJson(url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.e("JsonReqUtil", "UnsupportedEncodingException:"
								+ e.getMessage());
						try {
							// The sleep comes before the limit check, so the last failed attempt
							// also waits reQuestiontime before giving up.
							Thread.sleep(reQuestiontime);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (retryCount > maxtry) {
							Log.e("JsonReqUtil", "gt maxReTry count!!");
							break;
						}
						bRetry = true;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						Log.e("JsonReqUtil", "ClientProtocolException:"
								+ e.getMessage());
						try {
							Thread.sleep(reQuestiontime);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (retryCount > maxtry) {
							Log.e("JsonReqUtil", "gt maxReTry count!!");
							break;
						}
						bRetry = true;
					} catch (ParseException e) {
						e.printStackTrace();
						Log.e("JsonReqUtil", "ParseException:"
								+ e.getMessage());
						try {
							Thread.sleep(reQuestiontime);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (retryCount > maxtry) {
							Log.e("JsonReqUtil", "gt maxReTry count!!");
							break;
						}
						bRetry = true;
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("JsonReqUtil", "IOException:" + e.getMessage());
						try {
							Thread.sleep(reQuestiontime);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						if (retryCount > maxtry) {
							Log.e("JsonReqUtil", "gt maxReTry count!!");
							break;
						}
						bRetry = true;
					}
				}
				// getJson returns "" for non-200 responses, so they end up as null, the same as
				// exhausted retries.
				if (s == null || s.equals("")) {
					return null;
				} else {
					Log.d("JsonReqUtil", s);
				}
			return s;
			}
		}
		// Test-mode path: no network call and no connectivity check.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return TestData;
	}

	/**
	 * A null port returns null without checking the network. Otherwise port and params are copied
	 * into fields because getJson() reads them from there.
	 */
	private String sendRequest(String port,Map<String, Object> params) throws NetworkErrorException {
		if(!isTestOpen){
			if (port != null) {
				this.port = port;
				this.params = params;
				this.netstate = getNetwork(cxt);
				if (this.netstate == false) {
					throw new NetworkErrorException();
				} else {
					retryCount = 0;
					boolean bRetry = true;
					String s = null;
					while (bRetry) {
						bRetry = false;
						try {
							retryCount++;
							s = getJson();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							Log.e("JsonReqUtil", "UnsupportedEncodingException:"
									+ e.getMessage());
							try {
								Thread.sleep(reQuestiontime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (retryCount > maxtry) {
								Log.e("JsonReqUtil", "gt maxReTry count!!");
								break;
							}
							bRetry = true;
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							Log.e("JsonReqUtil", "ClientProtocolException:"
									+ e.getMessage());
							try {
								Thread.sleep(reQuestiontime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (retryCount > maxtry) {
								Log.e("JsonReqUtil", "gt maxReTry count!!");
								break;
							}
							bRetry = true;
						} catch (ParseException e) {
							e.printStackTrace();
							Log.e("JsonReqUtil", "ParseException:"
									+ e.getMessage());
							try {
								Thread.sleep(reQuestiontime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (retryCount > maxtry) {
								Log.e("JsonReqUtil", "gt maxReTry count!!");
								break;
							}
							bRetry = true;
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("JsonReqUtil", "IOException:" + e.getMessage());
							try {
								Thread.sleep(reQuestiontime);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (retryCount > maxtry) {
								Log.e("JsonReqUtil", "gt maxReTry count!!");
								break;
							}
							bRetry = true;
						}
					}
					// An empty body from a non-200 response and a run of failed attempts both give
					// null.
					if (s == null || s.equals("")) {
						return null;
					} else {
						Log.d("JsonReqUtil", s);
					}
					return s;
				}
			} else {
				Log.e("JsonReqUtil", "rul is null");
				return null;
			}
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return TestData;
	}
	
	public int getResponeCode(){
		return code;
	}
	
	/**
	 * Always a GET, whatever requstType is, with a Host header taken from the url. Any status
	 * other than 200 returns "" and leaves responeHeader and the cookie untouched.
	 */
	private String getJson(String url) throws UnsupportedEncodingException,
			ClientProtocolException, ParseException, IOException {
		isrespone = false;
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeoutSocket);
		Log.d("JsonReqUtil", sb.toString());

		long starttime = System.currentTimeMillis();
		 HttpRequestBase httpRequestBase ;
		 
			httpRequestBase = new HttpGet(URI.create(sb.toString()));
		String host = new URL(url).getHost();
		httpRequestBase.addHeader("Host", host);
		httpRequestBase.addHeader("Connection", "Keep-Alive");

		// Resends the cookie stored for this URL_INDEX slot, which may come from an earlier
		// request on any instance.
		if (cookieHeader[URL_INDEX] != null) {
			httpRequestBase.addHeader(cookieHeader[URL_INDEX]);
		}
		setHeaders(httpRequestBase);
		HttpResponse response = httpclient.execute(httpRequestBase);
		long endtime = -1;
		String s = "";
		if (response.getStatusLine().getStatusCode() == 200) {
			responeHeader = response.getAllHeaders();
			if (responeHeader != null) {
				for (Header header : responeHeader) {
					// Only the first Set-Cookie header is kept, and its whole value, attributes
					// included, is sent back as the Cookie value.
					if ("Set-Cookie".equals(header.getName())) {
						Header ck = new BasicHeader("Cookie", header.getValue());
						cookieHeader[URL_INDEX] = ck;
						break;
					}
				}
			}
			s = EntityUtils.toString(response.getEntity(), charset);
			endtime = System.currentTimeMillis();
			Log.d("JsonReqUtil", "[" + port + "]" + " result return OK!!!"
					+ " consume time:" + ((double)(endtime - starttime))
					/ 1000);
		}
		return s;
	}
	 
	private String getJson() throws UnsupportedEncodingException,
			ClientProtocolException, ParseException, IOException {
		isrespone = false;
		StringBuffer sb = new StringBuffer();
		String turl = URL + port;
		sb.append(turl);
		// "?" is appended even with no params, so a GET then ends in "?".
		sb.append("?");
		httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutConnection);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				timeoutSocket);

		HttpPost httpPost = new HttpPost(turl);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		if (params != null) {
			Set<Entry<String, Object>> sets = params.entrySet();
			Iterator<Entry<String, Object>> ite = sets.iterator();
			while (ite.hasNext()) {
				Entry<String, Object> ent = ite.next();
				// Values are stringified by concatenation, so a null value is sent as "null".
				String tem = ent.getValue() + "";
				String key = ent.getKey();

				postParams.add(new BasicNameValuePair(key, tem));
				sb.append(key + "=" + URLEncoder.encode(tem, charset)
						+ "&");
			}
			HttpEntity e = new UrlEncodedFormEntity(postParams, charset);
			httpPost.setEntity(e);

		}
		Log.d("JsonReqUtil", sb.toString());

		long starttime = System.currentTimeMillis();
		 HttpRequestBase httpRequestBase ;
		 // The GET URL is the logged string, trailing "&" included; the form entity built above is
		 // used only for POST.
		 if(requstType==REQUEST_GET){//如果是GET方法
			httpRequestBase = new HttpGet(URI.create(sb.toString()));
		}else{
			httpRequestBase = httpPost;
		}
		httpRequestBase.addHeader("Connection", "Keep-Alive");

		if (cookieHeader[URL_INDEX] != null) {
			httpRequestBase.addHeader(cookieHeader[URL_INDEX]);
		}
		setHeaders(httpRequestBase);
		HttpResponse response = httpclient.execute(httpRequestBase);
		long endtime = -1;
		String s = "";
		if (response.getStatusLine().getStatusCode() == 200) {
			responeHeader = response.getAllHeaders();
			if (responeHeader != null) {
				for (Header header : responeHeader) {
					if ("Set-Cookie".equals(header.getName())) {
						Header ck = new BasicHeader("Cookie", header.getValue());
						cookieHeader[URL_INDEX] = ck;
						break;
					}
				}
			}
			s = EntityUtils.toString(response.getEntity(), charset);
			endtime = System.currentTimeMillis();
			Log.d("JsonReqUtil", "[" + port + "]" + " result return OK!!!"
					+ " consume time:" + ((double)(endtime - starttime))
					/ 1000);
		}
		return s;
	}

	/**
	 * Returns the first header whose name matches exactly (case-sensitive) from the last 200
	 * response, or null if there is none.
	 */
	public Header getHeader(String name) {
		if (responeHeader != null) {
			for (int i = 0; i < responeHeader.length; i++) {
				Header h = responeHeader[i];
				if (h.getName().equals(name)) {
					return h;
				}
			}
		}
		return null;
	}
 

	/**
	 * When headers is non-empty, HttpClient's setHeaders replaces every header already on the
	 * request, including Host, Connection and Cookie.
	 */
	private void setHeaders(HttpRequestBase httpRequestBase) {
		if (headers != null && headers.length > 0) {
			httpRequestBase.setHeaders(headers);
		}
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public int getRequstType() {
		return requstType;
	}

	public void setRequstType(int requstType) {
		this.requstType = requstType;
	}

	public interface JsonCallBack { 
		public void handler(Object msg, Exception e);
	}
	public interface GsonObj {
		public Type getTypeToken();
		public String getInterface();
	}
	public String getUrl(Context cxt){
		initPropertis(cxt);
		String key = CONFIG_URL+String.valueOf(URL_INDEX);
		String url = pro.getProperty(key);
		if(JsonReqUtil.hasSetIpAndPort){
			String host = url.replace("http://", "");
			host = host.substring(host.indexOf("/"));
			
			url = "http://"
					+JsonReqUtil.mIP+":"+JsonReqUtil.mPORT+
					host;
		}
		return url;
	}
	
	/**
	 * Static form that takes the index explicitly instead of URL_INDEX, with the same IP and port
	 * rewriting.
	 */
	public static String getUrl(Context cxt,int index){
		initPropertis(cxt);
		String key = CONFIG_URL+String.valueOf(index);
		String url = pro.getProperty(key);
		if(JsonReqUtil.hasSetIpAndPort){
			String host = url.replace("http://", "");
			host = host.substring(host.indexOf("/"));
			
			url = "http://"
					+JsonReqUtil.mIP+":"+JsonReqUtil.mPORT+
					host;
		}
		return url;
	}
	
	/**
	 * pro is set even when the asset fails to open or load, so a failed load is never retried.
	 */
	private static void initPropertis(Context cxt){
		if (pro==null) {
			InputStream is = null;
			try {
				is = cxt.getResources().getAssets().open("pro.properties");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			pro = new Properties();
			try {
				pro.load(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
				
		}
	}
	/**
	 * True only for an active mobile or Wi-Fi network; any other type counts as offline, and
	 * sendRequest then throws NetworkErrorException.
	 */
	public static boolean getNetwork(Context cxt) {
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				flag = true;
			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				flag = true;
			}
		}
		return flag;
	}
}
