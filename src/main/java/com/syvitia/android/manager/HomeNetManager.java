/*
 * Builds Volley string and JSON requests for versioned API paths and adds them to NetManager's
 * mRequestQueue. Each method first joins url and path into one full path, then uses it both for
 * the request address from getUrl and for the headers from getRequestHeaderByParams, so the
 * address and the signature always name the same resource. The response and error listeners are
 * built from url and action only.
 */
package com.syvitia.android.manager;

import com.syvitia.android.Config;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request.Method;
import com.syvitia.android.net.CustomErrorListener;
import com.syvitia.android.net.CustomJsonRequest;
import com.syvitia.android.net.CustomJsonResponseListener;
import com.syvitia.android.net.CustomResponseListener;
import com.syvitia.android.net.CustomStringRequest;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * NetManager for the paths that carry their own version (api/v1609/..., CameraService/v1/...,
 * PublicChannel/v1/...): nothing is put before the path, neither in the address nor in the
 * KS-Sig. As in NetManager, the listeners are keyed by url, and a path after it only goes into
 * the address and the signature.
 */
public class HomeNetManager extends NetManager {

	public HomeNetManager(Context context) {
		// The empty second argument passes no prefix to NetManager.
		super(context, "");
	}

	/**
	 * DELETE url + id, for example "PublicChannel/v1/blogs/" + "12".
	 */
	public synchronized void sendDeleteRequest(String url, String id, int action) {
		// The id is appended with no separator, so url must end with "/".
		String path = url + id;
		CustomStringRequest request = new CustomStringRequest(Method.DELETE,
				getUrl(path), new CustomResponseListener(url, action),
				new CustomErrorListener(url, action));
		// A DELETE has no body, so the header is built from the path alone.
		request.setHeaders(getRequestHeaderByParams(path, null));
		Log.i("NETXX", "-----------sendDeleteRequest---------action-" + action);
		Log.i("NETXX", "URL:" + path);
		// Returns once the request is queued; the outcome arrives later through the listeners tied
		// to url and action.
		mRequestQueue.add(request);
	}

	/**
	 * Uploads the picture at filePath with params; the part is named "avatar" for
	 * "api/v1609/profile/set_avatar". Blocks until the answer, which it returns ("" on failure).
	 */
	public String uploadAvatar(String url, TreeMap<String, String> params, String filePath) {
		// Same call as NetManager.uploadMedia; only the documented name differs.
		return uploadMedia(url, params, filePath);
	}

	/**
	 * POST signed for the given user and token, for an account that is not stored yet.
	 */
	public synchronized void sendPostRequest(String url, TreeMap<String, String> params,
			int userId, String token) {
		CustomStringRequest request = new CustomStringRequest(Method.POST,
				getUrl(url), new CustomResponseListener(url),
				new CustomErrorListener(url));
		// The signature is built from the passed userId and token, not from a stored account, and
		// these listeners are created without an action.
		request.setHeaders(getRequestHeaderBySign(getHeaderSignValueByParams(url, params, userId, token)));
		request.setPostParams(params);
		Log.i("NETXX", "-----------sendPostRequest---------user-" + userId);
		Log.i("NETXX", "URL:" + url);
		Log.i("NETXX", "PARAMS:" + params);
		mRequestQueue.add(request);
	}

	/**
	 * POST to url + path, for example "api/v1609/qa" + "/7/reply".
	 */
	public synchronized void sendPostRequest(String url, String path, TreeMap<String, String> params,
			int action) {
		String fullpath = url + path;
		CustomStringRequest request = new CustomStringRequest(Method.POST,
				getUrl(fullpath), new CustomResponseListener(url, action),
				new CustomErrorListener(url, action));
		// The same params go into the header signature and the POST body, so both cover identical
		// values.
		request.setHeaders(getRequestHeaderByParams(fullpath, params));
		request.setPostParams(params);
		Log.i("NETXX", "-----------sendPostRequest---------action-" + action);
		Log.i("NETXX", "URL:" + fullpath);
		Log.i("NETXX", "PARAMS:" + params);
		mRequestQueue.add(request);
	}

	/**
	 * GET url + path with params in the query.
	 */
	public synchronized void nSendGetRequest(String url, String path, TreeMap<String, String> params,
			int action) {
		String fullpath = url + path;
		// nGetRequestUrlByParams places params in the query string for the full path, and the
		// header is signed over that same path and params.
		CustomStringRequest request = new CustomStringRequest(nGetRequestUrlByParams(fullpath, params),
				new CustomResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(fullpath, params));
		mRequestQueue.add(request);
	}

	/**
	 * POST the JSON object to url + path, for example "PublicChannel/v1/blogs/" + "12/praises".
	 */
	public synchronized void sendPostJsonRequest(String url, String path, JSONObject jsonRequest,
			int action) {
		String fullpath = url + path;
		// The JSON body is not passed to the header builder; the header covers only the full path.
		CustomJsonRequest request = new CustomJsonRequest(Method.POST,
				getUrl(fullpath), jsonRequest,
				new CustomJsonResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(fullpath, null));
		Log.i("chjy", "------url----------- " + fullpath);
		mRequestQueue.add(request);
	}

	private static String getUrl(String path) {
		// The path is appended directly to the value Config.at returns, with no separator inserted
		// here.
		return Config.at("https://app-server.example/") + path;
	}
}
