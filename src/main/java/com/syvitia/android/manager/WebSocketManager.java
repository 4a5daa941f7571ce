/*
 * Builds a signed WebSocket client for one endpoint and exposes connect, reconnect and disconnect
 * on it. initWebClient turns the method path and its sorted parameters into a query string. It
 * signs that string with the account's auth token into request headers and joins it to the base
 * from Config.at. initWebClient must run before any other method, because client is null until
 * then.
 */
package com.syvitia.android.manager;

import com.syvitia.android.Config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.AppContext;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.utils.URLEncoder;
import com.codebutler.android_websockets.WebSocketClient;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

/**
 * ClassName: WebSocketManager <br/>
 * Function: WebSocket manager for msg and files
 */
public class WebSocketManager {
	
	private static final String TAG = "WebSocketManager";
	
	private WebSocketClient client;	
	private Context context;
	
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	
	public WebSocketManager(Context context) {
		this.context = context;
	}
	
	public void initWebClient(String methordUri,TreeMap<String,String> paramsMap, WebSocketClient.Listener handler){
		
		// The same string is both appended to the base and signed, so the signature covers exactly
		// the path and query that are sent.
		String surl = getSocketUriByParams(methordUri, paramsMap);
		
		List<BasicNameValuePair> extraHeaders = getWSRequestHeader(surl);
		
		String temp = Config.at("wss://ws.example") + surl;
		
		Log.i(TAG, temp);
		
		client = new WebSocketClient(URI.create(temp), handler, extraHeaders);			
	}
	
	
	private List<BasicNameValuePair> getWSRequestHeader(final String surl){
		List<BasicNameValuePair> extraHeaders = new ArrayList<BasicNameValuePair>();
		String signvalue = getSignValue(surl);
		if (!TextUtils.isEmpty(signvalue)) {
			BasicNameValuePair pair = new BasicNameValuePair("KS-Sig", signvalue);
			extraHeaders.add(pair);
		}
		BasicNameValuePair pair2 = new BasicNameValuePair("d", "" + UIUtils.getPhoneUid(context));
		extraHeaders.add(pair2);
		// The version header is the prefix with its trailing slash removed, the same text
		// getSignValue puts in front of the signed path.
		BasicNameValuePair pair3 = new BasicNameValuePair("api-version", "api/1604/".substring(0, "api/1604/".length() - 1));
		extraHeaders.add(pair3);
		return extraHeaders;
	}
	
	private String getSignValue(final String url) {
		// HMAC-SHA1 over the version prefix plus the path and query, keyed by the current auth
		// token.
		String ks_sig = UIUtils.hmac_sha1("api/1604/".substring(0, "api/1604/".length() - 1) + url, AppContext.getInstance().mAccountManager.getAuthToken());
		StringBuilder headerbuilder = new StringBuilder();
		headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(context)).append(",");
		headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(context)).append(",");
		// The u field is added only for an account id of 1 or more; the URL-encoded signature is
		// appended last.
		if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
			headerbuilder.append("u").append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
		}
		try {
			headerbuilder.append("sig").append("=").append(URLEncoder.encode(ks_sig, DEFAULT_PARAMS_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headerbuilder.toString();
	}
	
	
	public void connect(){
		Log.d(TAG, "-----------connect---------------");
		client.connect();
	}
	
	public void disconnect(){
		client.disconnect();
	}
	
	/**
	 * retry connect
	 */
	public void retryConnect(){
		// Without a network the call does nothing and schedules no later retry.
		if(NetUtils.hasNetwork(context)){
			Log.d(TAG, "-----------retryConnect---------------");
			client.connect();
		}
	}
	
	
	private String getSocketUriByParams(String url, TreeMap<String, String> treeMap) {
		// TreeMap keys come out sorted and values are URL-encoded, with & between pairs but not
		// after the last: path /m with b=2 and a=1 gives /m?a=1&b=2. A null or empty map leaves a
		// trailing ?.
		StringBuilder sb = new StringBuilder(url + "?");
		if (treeMap != null && treeMap.size() > 0) {
			Set<String> keys = treeMap.keySet();
			int mIndex = 1;
			int mSize = treeMap.size();
			for (String key : keys) {
				try {
					sb.append(key).append("=").append(URLEncoder.encode(treeMap.get(key), DEFAULT_PARAMS_ENCODING)).append((mIndex++ >= mSize? "": "&"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
		return sb.toString();

	}
		

	public boolean isWebSocketConnected(){
		return client.isConnected();
	}

}
