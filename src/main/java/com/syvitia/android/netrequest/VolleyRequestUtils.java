/*
 * Builds and queues Volley requests against the base address from Config.at, attaching one of two
 * header schemes. Paths starting with "api/1604/" get a KS-Sig header signed over the path and
 * sorted parameters, plus an api-version header. Other paths get an Authorization header holding a
 * Base64 string of identity fields and an MD5 signature. Each send first cancels queued requests
 * with the same tag. The context kept in a static field is read by the header builders, so a
 * request method must set it first.
 */
package com.syvitia.android.netrequest;

import com.syvitia.android.Config;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.syvitia.android.App;
import com.syvitia.android.AppContext;
import com.syvitia.android.net.CustomJsonRequest;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.utils.URLEncoder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class VolleyRequestUtils {
	private static MyStringRequest mStringQuest = null;
	private static Map<String, String> headers;
	private static Context mContext;
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	/** get请求 */
	public static void mGetRequest(Context context, String url, TreeMap<String, String> params, String tag, VolleyResultListener mMyListener) {
		mContext = context;
		App.getHttpQueue().cancelAll(tag);
		mStringQuest = new MyStringRequest(Method.GET, getRequestUrlByParams(url, params), mMyListener.mLoadingListener(), mMyListener.mMyErrorListener());
		mStringQuest.setTag(tag);
		if(url.startsWith("api/1604/")){
			mStringQuest.setHeaders(getRequestHeaderByParams(url, params));
		}else{
			// This call fills the static headers field as a side effect, so it must run before the
			// next line reads that field.
			getRequestHeader(url);
			mStringQuest.setHeaders(headers);
		}
		App.getHttpQueue().add(mStringQuest);
	}

	/** post请求 */
	public static void mPostRequest(Context context,String url, TreeMap<String, String> params, String tag, VolleyResultListener mMyListener) {
		mContext = context;
		App.getHttpQueue().cancelAll(tag);
		mStringQuest = new MyStringRequest(Method.POST, Config.at("https://api.example/")+url, mMyListener.mLoadingListener(), mMyListener.mMyErrorListener());
		mStringQuest.setTag(tag);
		if(url.startsWith("api/1604/")){
			mStringQuest.setHeaders(getRequestHeaderByParams(url, params));
		}else{
			mStringQuest.setHeaders(getRequestHeader(url));
		}
		// For "api/1604/" paths the signature header was computed over these same parameters.
		mStringQuest.setPostParams(params);
		App.getHttpQueue().add(mStringQuest);
	}

	/** post请求，参数类型为Json */
	public static void mPostJsonObjectRequest(Context context,String url, JSONObject json, String tag, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		mContext = context;
		App.getHttpQueue().cancelAll(tag);
		CustomJsonRequest jsonObjectRequest = new CustomJsonRequest(Method.POST, Config.at("https://api.example/")+url, json, listener,errorListener);
		jsonObjectRequest.setTag(tag);
		// JSON posts always use the Authorization scheme, whatever the path.
		jsonObjectRequest.setHeaders(getRequestHeader(url));
		App.getHttpQueue().add(jsonObjectRequest);
	}

	/**
	 * 拼接get请求的url
	 * */
	private static String getRequestUrlByParams(String url,TreeMap<String, String> params) {
		String url_result = null;
		// Because params is a TreeMap, keys come out sorted: for {b=2, a=1} the result is base +
		// url + "?a=1&b=2". With no parameters, no "?" is added.
		if (params != null && params.size() > 0) {
			StringBuilder builder = new StringBuilder(Config.at("https://api.example/")+url + "?");
			if (params != null && params.size() > 0) {
				Set<String> keys = params.keySet();
				int keyscount = params.size();
				int index = 1;
				for (String key : keys) {
					try {
						builder.append(key).append("=").append(URLEncoder.encode(params.get(key), DEFAULT_PARAMS_ENCODING));
						// index equals keyscount only on the last key, so no "&" trails the final
						// pair.
						builder.append(index++ >= keyscount ? "" : "&");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			url_result = builder.toString();
		}else{
			url_result = Config.at("https://api.example/")+url;
		}
		return url_result;
	}

	/**
	 * 为请求添加请求头
	 * */
	private static Map<String, String> getRequestHeader(String url) {
		headers = new HashMap<String, String>();
		headers.put("Authorization", getEncodeSecrect());
		return headers;
	}

	/**
	 * 加密内容
	 * */
	public static String getEncodeSecrect() {
		// Builds "identifier=…&user_id=…&timestamp=…&device_id=…" and hashes it with "&token=…"
		// appended. It then appends "signature=<MD5>" in place of the token and Base64-encodes the
		// result without line breaks, so the token appears only inside the digest.
		String identifier = "identifier=" + UIUtils.getAppPackageName(mContext);
		int id = AppContext.getInstance().mAccountManager.getUUid();
		String user_id;
		// A user id of 0 is sent as an empty value, "user_id=".
		if(id == 0){
			user_id = "user_id=";
		}else{
			user_id = "user_id=" + id;
		}
		String tiemstamp = "timestamp=" + System.currentTimeMillis() / 1000;
		String device_id = "device_id=" + UIUtils.getPhoneUid(mContext);
		String token = "token=" + AppContext.getInstance().mAccountManager.getAuthToken();
		String params = identifier + "&" + user_id + "&" + tiemstamp + "&" + device_id;
		String params_token = params + "&" + token;
		String md5String = getMD5(params_token);
		String base64String = params + "&" + "signature=" + md5String;
		String encode_result = null;
		try {
			encode_result = android.util.Base64.encodeToString(base64String.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encode_result;
	}

	/**
	 * 给字符串通过md5加密
	 * */
	public static String getMD5(String message) {
		String md5str = null;
		try {
			// 创建一个提供信息摘要算法的对象，初始化为md5算法对象
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 计算后获得字节数组
			md.reset();
			md.update(message.getBytes("UTF-8"));
			byte[] bytes = md.digest();
			// 把数组每一字节换成16进制连成md5字符串
			int i = 0;
			StringBuffer md5StrBuff = new StringBuffer();
			for (i = 0; i < bytes.length; i++) {
				// 0xFF & turns the signed byte into 0 to 255. Values below 0x10 give one hex digit
				// and are padded, so 0x0A becomes "0A" after upper-casing and the result is always
				// 32 characters.
				if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & bytes[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
				}
			}
			md5str = md5StrBuff.toString().toUpperCase();
		} catch (Exception e) {
			// Any failure, including an unavailable algorithm, surfaces as a RuntimeException with
			// no message or cause.
			throw new RuntimeException();
		}
		return md5str;
	}

	/**
	 * 为请求添加请求头
	 * */
	private static Map<String, String> getRequestHeaderByParams(String url,TreeMap<String, String> params) {

		Map<String, String> headers = new HashMap<String, String>();
		String signvalue = getHeaderSignValueByParams(url,params);
		if(!TextUtils.isEmpty(signvalue)){
			headers.put("KS-Sig", signvalue);
		}
		headers.put("api-version", UIUtils.getAppVersionCode(mContext));
		return headers;
	}
	
	/**
	 * 加密内容
	 * */
	private static String getHeaderSignValueByParams(String url, TreeMap<String, String> params) {
		// The signed text is the relative path, not the full address, plus the same sorted,
		// encoded query form used for GET URLs, e.g. "api/1604/x?a=1&b=2". It is passed with the
		// auth token to UIUtils.hmac_sha1.
		StringBuilder builder = new StringBuilder(url);
		if(params != null && params.size() > 0){
			builder.append("?");
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index  = 1;
			for(String key : keys){
				try {
					builder.append(key).append("=").append(URLEncoder.encode(params.get(key), DEFAULT_PARAMS_ENCODING));
					builder.append(index++ >= keyscount ? "" : "&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		String ks_sig = UIUtils.hmac_sha1(builder.toString(), AppContext.getInstance().mAccountManager.getAuthToken());

		StringBuilder headerbuilder = new StringBuilder();
		// The value is comma-separated, e.g. "d=<device>,c=<package>,u=<parent id>,sig=<encoded
		// signature>". The u pair appears only when the parent uid is at least 1.
		headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
		headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(mContext)).append(",");
		if(AppContext.getInstance().mAccountManager.getParentUid() >= 1){
			headerbuilder.append("u").append("=").append(AppContext.getInstance().mAccountManager.getParentUid()).append(",");
		}
		try {
			headerbuilder.append("sig").append("=").append(URLEncoder.encode(ks_sig, DEFAULT_PARAMS_ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return headerbuilder.toString();
	}
}
