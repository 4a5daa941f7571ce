/*
 * Sends the app's HTTP calls to the host from Config.at and signs each one with a KS-Sig header.
 * The synchronized send methods add CustomStringRequest or CustomJsonRequest objects to the one
 * Volley queue made in the constructor; their listeners receive the bare url path and, where
 * given, an action code. The other methods block the calling thread, using HttpURLConnection or
 * Apache HttpClient multipart posts, and return the response body on a 2xx status, else an empty
 * string. Both kinds share the same URL and signature builders: the sorted params are joined into
 * a query string, passed to UIUtils.hmac_sha1 with the account's auth token, and combined with
 * device, package and user ids.
 */
package com.syvitia.android.manager;

import com.syvitia.android.Config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.CustomErrorListener;
import com.syvitia.android.net.CustomJsonRequest;
import com.syvitia.android.net.CustomJsonResponseListener;
import com.syvitia.android.net.CustomResponseListener;
import com.syvitia.android.net.CustomStringRequest;
import com.syvitia.android.net.upload.ProgressMultipartEntity;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.utils.URLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetManager {

	/**
	 * Connect timeout in milliseconds for every blocking call; the two HttpURLConnection methods
	 * let a "connection_timeout" param replace it.
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Read timeout in milliseconds, used only by sendHttpGetRequest unless an "so_timeout" param
	 * replaces it; the uploads set their own.
	 */
	public static final int SO_TIMEOUT = 20000;
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	private Context mContext;
	/**
	 * Shared by every asynchronous send; those methods are synchronized on this instance while
	 * they add to it.
	 */
	protected RequestQueue mRequestQueue;
	/**
	 * The version path put before the path in the plain requests, the uploads and the KS-Sig.
	 */
	private String mApiPath = "api/1604/";

	public NetManager(Context context) {
		mContext = context;
		// Each NetManager owns its own Volley queue, so requests from two instances are not
		// ordered against each other.
		mRequestQueue = Volley.newRequestQueue(mContext);
	}

	/**
	 * For a server whose paths carry their own version: apiPath takes the place of "api/1604/".
	 */
	protected NetManager(Context context, String apiPath) {
		// The delegating constructor must run first, so the queue exists before mApiPath is
		// replaced.
		this(context);
		mApiPath = apiPath;
	}

	/**
	 * The full URL carries the params as a query, and the KS-Sig header is signed over the same
	 * sorted params, so both agree on key order. The URL and headers are rebuilt for the log
	 * lines; each rebuild reads the account again but gives the same text.
	 */
	public synchronized void sendGetRequest(String url, TreeMap<String, String> params) {
		CustomStringRequest request = new CustomStringRequest(
				getRequestUrlByParams(url, params), new CustomResponseListener(url),
				new CustomErrorListener(url));
		request.setHeaders(getRequestHeaderByParams(url, params));
		Log.i("NETXX", "-----------sendGetRequest----------");
		Log.i("NETXX", "URL:" + getRequestUrlByParams(url, params));
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:" + getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	/**
	 * Params go in the form body through setPostParams rather than in the URL, yet the signature
	 * still covers them, joined as if they were a query on mApiPath + url.
	 */
	public synchronized void sendPostRequest(String url, TreeMap<String, String> params) {
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(Config.at("https://app-server.example/")).append(mApiPath).append(url);
		CustomStringRequest request = new CustomStringRequest(Method.POST, urlbuilder.toString(),
				new CustomResponseListener(url), new CustomErrorListener(url));
		request.setHeaders(getRequestHeaderByParams(url, params));
		request.setPostParams(params);
		Log.i("NETXX", "-----------sendPostRequest----------");
		Log.i("NETXX", "URL:" + urlbuilder);
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:" + getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	/**
	 * The action is passed to both listeners, which lets two callers of the same path tell their
	 * responses apart.
	 */
	public synchronized void sendGetRequest(String url, TreeMap<String, String> params, int action) {
		CustomStringRequest request = new CustomStringRequest(getRequestUrlByParams(url, params),
				new CustomResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(url, params));
		Log.i("NETXX", "-----------sendGetRequest---------action-" + action);
		Log.i("NETXX", "URL:" + getRequestUrlByParams(url, params));
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:" + getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	public synchronized void sendPostRequest(String url, TreeMap<String, String> params, int action) {
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(Config.at("https://app-server.example/")).append(mApiPath).append(url);

		CustomStringRequest request = new CustomStringRequest(Method.POST, urlbuilder.toString(),
				new CustomResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(url, params));
		request.setPostParams(params);
		Log.i("NETXX", "-----------sendPostRequest---------action-" + action);
		Log.i("NETXX", "URL:" + urlbuilder);
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:" + getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	/**
	 * Returns true only when there is an active network that reports itself available; no active
	 * network gives null and so false.
	 */
	public static boolean isHasNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();
		return workinfo != null && workinfo.isAvailable();
	}

	protected Map<String, String> getRequestHeaderByParams(String url, TreeMap<String, String> params) {
		// Signs first, then wraps the signature with the api-version header.
		return getRequestHeaderBySign(getHeaderSignValueByParams(url, params));
	}

	/**
	 * The request headers with the given KS-Sig value.
	 */
	protected Map<String, String> getRequestHeaderBySign(String signvalue) {
		Map<String, String> headers = new HashMap<String, String>();
		// Values from this class's sign builders always start with "d=", so this check only drops
		// the header for a caller that passes an empty value.
		if (!TextUtils.isEmpty(signvalue)) {
			headers.put("KS-Sig", signvalue);
		}
		// api-version holds the app's version code from UIUtils, not the path version in mApiPath.
		headers.put("api-version", UIUtils.getAppVersionCode(mContext));
		return headers;
	}

	private String getHeaderSignValueByParams(String url, TreeMap<String, String> params) {
		// The parent uid and auth token are read from the AppContext account manager on every
		// call, so a login change applies to the next request.
		return getHeaderSignValueByParams(url, params, AppContext.getInstance().mAccountManager
				.getParentUid(), AppContext.getInstance().mAccountManager.getAuthToken());
	}

	/**
	 * The same value for the given user id and auth token instead of the stored account's.
	 */
	protected String getHeaderSignValueByParams(String url, TreeMap<String, String> params,
			int uid, String token) {
		// The signed text has no host: for url "kids/list" and params {page=2, id=7} it is
		// mApiPath + "kids/list?id=7&page=2", since TreeMap yields keys in ascending order.
		StringBuilder builder = new StringBuilder(mApiPath + url);
		// With null or empty params no "?" is added, so the signed text is just mApiPath + url.
		if (params != null && params.size() > 0) {
			builder.append("?");
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (String key : keys) {
				try {
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index >= keyscount ? "" : "&");
					index++;
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
		}
		// The auth token is the key, so a request signed under one token will not match under
		// another.
		String ks_sig = UIUtils.hmac_sha1(builder.toString(), token);

		StringBuilder headerbuilder = new StringBuilder();
		// The header reads "d=<phone uid>,c=<package>,u=<uid>,sig=<encoded signature>", with
		// commas between parts and "=" inside each.
		headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
		headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(mContext)).append(",");
		// A uid below 1, such as 0, leaves out the u part, giving "d=...,c=...,sig=...".
		if (uid >= 1) {
			headerbuilder.append("u").append("=")
					.append(uid).append(",");
		}
		try {
			headerbuilder.append("sig").append("=")
					.append(URLEncoder.encode(ks_sig, "UTF-8"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return headerbuilder.toString();
	}

	private String getRequestUrlByParams(String url, TreeMap<String, String> params) {
		// The "?" is always appended, so with no params the URL ends in it, e.g. host + mApiPath +
		// "kids/list?".
		StringBuilder builder = new StringBuilder(Config.at("https://app-server.example/") + mApiPath + url + "?");
		if (params != null && params.size() > 0) {
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (String key : keys) {
				try {
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index >= keyscount ? "" : "&");
					index++;
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Uploads a file together with the given params as a multipart request.
	 */
	public String uploadMedia(String url, TreeMap<String, String> params, String filepath) {
		// Blocks until the server replies, so it must not run on the Android main thread.
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(Config.at("https://app-server.example/")).append(mApiPath).append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		// The 5000000 ms socket timeout is about 83 minutes (5000000 / 60000), which leaves room
		// for slow transfers of large files.
		HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		MultipartEntity reqEntity = new MultipartEntity();
		File file = new File(filepath);
		// When no file exists at the path nothing is sent and the result stays an empty string.
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			// The file part's name depends on the path: "kids/set_avatar" matched exactly gives
			// "image", the profile avatar path matched ignoring case gives "avatar", and every
			// other path gives "file".
			if ("kids/set_avatar".equals(url)) {
				reqEntity.addPart("image", uploadFilePart);
			} else if("api/v1609/profile/set_avatar".equalsIgnoreCase(url))
			{
				reqEntity.addPart("avatar", uploadFilePart);
			}else {
				reqEntity.addPart("file", uploadFilePart);
			}
			HttpPost httpPost = new HttpPost(urlbuilder.toString());
			try {
				// The signature covers the same params that follow as text parts, prefixed with
				// mApiPath + url.
				httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));
				// params is iterated without a null check, so it must not be null here.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				// A non-2xx status returns the same empty string as a missing file or an
				// IOException, so callers cannot tell these cases apart.
				if (code < 300 && code >= 200) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public String sendHttpPostRequest(String url, TreeMap<String, String> params) {
		String result = "";
		URL connurl = null;
		try {
			connurl = new URL(Config.at("https://app-server.example/") + mApiPath + url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) connurl.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] body = null;
		try {
			// getBody gives null for null or empty params, and then nothing is written below.
			body = getBody(params);
		} catch (AuthFailureError e1) {
			e1.printStackTrace();
		}
		Log.i("NETXX", "-----------sendHttpPostRequest----------");
		Log.i("NETXX", "URL:" + connurl);
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:\n" + "Content-Type:" + getBodyContentType() + "\nKS-Sig:"
				+ getHeaderSignValueByParams(url, params) + "\napi-version:"
				+ UIUtils.getAppVersionCode(mContext));
		if (connection != null) {
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
			connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
			connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));
			// A "connection_timeout" param holds milliseconds and must parse as an integer; it is
			// also sent in the body and signed like any other param.
			if (params == null || params.get("connection_timeout") == null) {
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
			} else {
				connection.setConnectTimeout(Integer.valueOf(params.get("connection_timeout")));
			}
			DataOutputStream out;
			try {
				// Writing and closing the body before getResponseCode matters, because reading the
				// code is what sends the request and waits for the reply.
				if (body != null) {
					out = new DataOutputStream(connection.getOutputStream());
					out.write(body);
					out.close();
				}
				int responsecode = connection.getResponseCode();
				if (responsecode >= 200 && responsecode < 300) {
					result = dealResponseResult(connection.getInputStream());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		Log.i("NETXX", "----result------" + result);
		return result;
	}

	/**
	 * Both the Content-Type charset and the body encoding come from this method, so a subclass
	 * that overrides it changes both together.
	 */
	protected String getParamsEncoding() {
		return DEFAULT_PARAMS_ENCODING;
	}

	public String getBodyContentType() {
		// With the default encoding this gives "application/x-www-form-urlencoded; charset=UTF-8".
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	/**
	 * Returns the raw POST or PUT body to be sent.
	 *
	 * @throws AuthFailureError
	 *             in the event of auth failure
	 */
	public byte[] getBody(Map<String, String> params) throws AuthFailureError {
		// Returns null rather than an empty array when params is null or empty.
		return params != null && params.size() > 0 ? encodeParameters(params, getParamsEncoding())
				: null;
	}

	/**
	 * Converts <code>params</code> into an application/x-www-form-urlencoded
	 * encoded string.
	 */
	private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			// Pairs come in the map's own order, which is sorted for a TreeMap; each pair ends
			// with "&", so {a=1, b=2} becomes "a=1&b=2&".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append('&');
			}
			return encodedParams.toString().getBytes(paramsEncoding);
		} catch (UnsupportedEncodingException uee) {
			// An unknown charset name becomes an unchecked exception, so callers see no checked
			// exception.
			throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
		}
	}

	/**
	 * Reads the whole response stream into a string.
	 */
	public static String dealResponseResult(InputStream inputStream) {
		String resultData = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		try {
			// Reads in 1024-byte chunks until read returns -1; after an IOException the bytes read
			// so far are still returned.
			while ((len = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decoded with the platform default charset, which is UTF-8 on Android.
		resultData = new String(byteArrayOutputStream.toByteArray());
		return resultData;
	}

	public String sendHttpGetRequest(String url, TreeMap<String, String> params) {
		String result = "";
		// The query is in the URL, and the signature is built over the same params, so the two
		// stay in step.
		String requestUrl = getRequestUrlByParams(url, params);

		URL connurl = null;
		try {
			connurl = new URL(requestUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection connection = null;
		if (connurl != null) {
			try {
				connection = (HttpURLConnection) connurl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		Log.i("NETXX", "-----------sendHttpGetRequest----------");
		Log.i("NETXX", "URL:" + connurl);
		Log.i("NETXX", "PARAMS:" + params);
		Log.i("NETXX", "HEADERS:\n" + "Content-Type:" + getBodyContentType() + "\nKS-Sig:"
				+ getHeaderSignValueByParams(url, params) + "\napi-version:2");
		if (connection != null) {
			connection.setUseCaches(false);
			connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
			connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
			connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));
			if (params == null || params.get("connection_timeout") == null) {
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
			} else {
				connection.setConnectTimeout(Integer.valueOf(params.get("connection_timeout")));
			}
			// "so_timeout" works like "connection_timeout", in milliseconds, replacing the
			// 20-second default read timeout.
			if (params == null || params.get("so_timeout") == null) {
				connection.setReadTimeout(SO_TIMEOUT);
			} else {
				connection.setReadTimeout(Integer.valueOf(params.get("so_timeout")));
			}
			try {
				// A failed connect is only logged; getResponseCode then tries to connect again,
				// and if that throws, the result stays empty.
				connection.connect();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				int responsecode = connection.getResponseCode();
				if (responsecode >= 200 && responsecode < 300) {
					result = dealResponseResult(connection.getInputStream());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Disconnect runs whether or not the response was read, ending this connection.
			connection.disconnect();
		}
		Log.i("NETXX", "----------Get Request result ----------" + result);
		return result;
	}

	/**
	 * Uploads a media file with progress reporting and stores the request
	 * length in the media.
	 */
	public String uploadMedia(String url, TreeMap<String, String> params, Media media,
			ProgressMultipartEntity.ProgressListener listener, Album album) {
		// Works like the file-path upload but reads the file from media and passes the listener to
		// ProgressMultipartEntity; the profile avatar path names the part "avatar", any other path
		// "file".
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(Config.at("https://app-server.example/")).append(mApiPath).append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);
		File file = new File(media.getLocalpath());
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			if("api/v1609/profile/set_avatar".equalsIgnoreCase(url))
			{
				reqEntity.addPart("avatar", uploadFilePart);
			} else {
				reqEntity.addPart("file", uploadFilePart);
			}
			HttpPost httpPost = new HttpPost(urlbuilder.toString());
			try {
				httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));
				for (Map.Entry<String, String> entry : params.entrySet()) {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
				// filelength gets the length of the whole multipart entity, file plus text parts,
				// and is set before the request is executed.
				media.filelength = reqEntity.getContentLength();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code < 300 && code >= 200) {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uploads the chat's image file as a part always named "image", with the same signing,
	 * timeouts and 2xx rule as uploadMedia.
	 */
	public String uploadChatMedia(String url, TreeMap<String, String> params,
			ProgressMultipartEntity.ProgressListener listener, GroupsChat mGroupsChat) {
		StringBuilder urlbuilder = new StringBuilder();
		urlbuilder.append(Config.at("https://app-server.example/")).append(mApiPath).append(url);
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);
		// The file comes from mGroupsChat.image, so that image must be set before the call.
		File file = new File(mGroupsChat.image.getLocalpath());
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			reqEntity.addPart("image", uploadFilePart);
			HttpPost httpPost = new HttpPost(urlbuilder.toString());
			try {
				httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
				httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));
				for (Map.Entry<String, String> entry : params.entrySet()) {
					reqEntity.addPart(entry.getKey(),
							new StringBody(entry.getValue(), Charset.forName("UTF-8")));
				}
				// As in uploadMedia, the stored length is the whole entity's, written before the
				// upload starts.
				mGroupsChat.image.filelength = reqEntity.getContentLength();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code < 300 && code >= 200) {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public synchronized void nSendGetRequest(String url, TreeMap<String, String> params, int action) {
		// The URL is built without mApiPath, but the headers come from getRequestHeaderByParams,
		// whose signed text still starts with mApiPath + url.
		CustomStringRequest request = new CustomStringRequest(nGetRequestUrlByParams(url, params),
				new CustomResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(url, params));
		mRequestQueue.add(request);
	}

	public synchronized void nSendGetRequest(String url, String url_params, int action) {
		// url_params is appended as given, without encoding; the listeners get only url, so
		// responses are keyed without it.
		String path = url + url_params;
		// Passing null params still appends "?", so a path "user/7" becomes host + "user/7?".
		CustomStringRequest request = new CustomStringRequest(nGetRequestUrlByParams(path, null),
				new CustomResponseListener(url, action), new CustomErrorListener(url, action));
		request.setHeaders(getRequestHeaderByParams(path, null));
		mRequestQueue.add(request);
	}

	/**
	 * Builds the request URL; when params contain is_wholeurl, url is taken
	 * as the full address instead of a path on the server.
	 */
	protected String nGetRequestUrlByParams(String url, TreeMap<String, String> params) {
		StringBuilder builder;
		// Only the key's presence counts, whatever its value; the is_wholeurl pair is then added
		// to the query too, so {is_wholeurl=1, q=x} gives url + "?is_wholeurl=1&q=x".
		if (params != null && params.get("is_wholeurl") != null) {
			builder = new StringBuilder(url + "?");
		} else {
			builder = new StringBuilder(Config.at("https://app-server.example/") + url + "?");
		}
		if (params != null && params.size() > 0) {
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (String key : keys) {
				try {
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index >= keyscount ? "" : "&");
					index++;
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
		}
		Log.i("chjy", "------url----------- " + builder.toString());
		return builder.toString();
	}

	/**
	 * Builds the KS-Sig header value for a path without the api prefix,
	 * using the account's UUid.
	 */
	private String nGetHeaderSignValueByParams(String url, TreeMap<String, String> params) {
		// The signed text is the bare url with no mApiPath, unlike getHeaderSignValueByParams.
		StringBuilder builder = new StringBuilder(url);
		if (params != null && params.size() > 0) {
			builder.append("?");
			Set<String> keys = params.keySet();
			int keyscount = params.size();
			int index = 1;
			for (String key : keys) {
				try {
					builder.append(key).append("=")
							.append(URLEncoder.encode(params.get(key), "UTF-8"))
							.append(index >= keyscount ? "" : "&");
					index++;
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}
		}
		String ks_sig = UIUtils.hmac_sha1(builder.toString(), AppContext.getInstance()
				.mAccountManager.getAuthToken());

		StringBuilder headerbuilder = new StringBuilder();
		headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
		headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(mContext)).append(",");
		// The u part uses the account's getUUid rather than getParentUid, and is left out when
		// that value is below 1.
		if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
			headerbuilder.append("u").append("=")
					.append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
		}
		try {
			headerbuilder.append("sig").append("=")
					.append(URLEncoder.encode(ks_sig, "utf-8"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return headerbuilder.toString();
	}

	public synchronized void sendPostJsonRequest(String url, JSONObject jsonRequest, int action) {
		StringBuilder urlbuilder = new StringBuilder();
		// The URL and signature both leave out mApiPath; the JSON body is not signed, as the
		// signature is built with null params.
		urlbuilder.append(Config.at("https://app-server.example/")).append(url);
		Log.i("chjy", "------url----------- " + urlbuilder.toString());
		CustomJsonRequest request = new CustomJsonRequest(Method.POST, urlbuilder.toString(),
				jsonRequest, new CustomJsonResponseListener(url, action), new CustomErrorListener(
						url, action));
		request.setHeaders(getRequestHeaderByParams(url, null));
		mRequestQueue.add(request);
	}

	public synchronized void sendPutJsonRequest(String url, String path, JSONObject jsonRequest, int action) {
		StringBuilder urlbuilder = new StringBuilder();
		// path is added only to the URL; the listeners and the signature use url alone.
		urlbuilder.append(Config.at("https://app-server.example/")).append(url).append(path);
		Log.i("chjy", "------url----------- " + urlbuilder.toString());
		CustomJsonRequest request = new CustomJsonRequest(Method.PUT, urlbuilder.toString(),
				jsonRequest, new CustomJsonResponseListener(url, action), new CustomErrorListener(
						url, action));
		request.setHeaders(getRequestHeaderByParams(url, null));
		mRequestQueue.add(request);
	}

	public String uploadHMMedia(String url, TreeMap<String, String> params, String filepath) {
		StringBuilder urlbuilder = new StringBuilder();
		// The URL has no mApiPath, matching the signature from nGetHeaderSignValueByParams below.
		urlbuilder.append(Config.at("https://app-server.example/")).append(url);
		Log.i("HOME", "----update file-------url----- " + urlbuilder.toString());
		String result = "";
		HttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);
		HttpClient httpclient = new DefaultHttpClient(mHttpParams);
		MultipartEntity reqEntity = new MultipartEntity();
		File file = new File(filepath);
		if (file.exists()) {
			FileBody uploadFilePart = new FileBody(file);
			reqEntity.addPart("file", uploadFilePart);
			HttpPost httpPost = new HttpPost(urlbuilder.toString());
			// Signed with no params. Each param goes as a UTF-8 text part after the file part.
			try {
				// Unlike the other uploads, params may be null here and then only the file part is
				// sent.
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Built once for the log and again for the header, from the same inputs, so the logged
			// and sent values agree.
			String sig = nGetHeaderSignValueByParams(url, null);
			Log.i("HOME", "----update file-------sig----- " + sig);
			httpPost.setHeader("KS-Sig", nGetHeaderSignValueByParams(url, null));
			httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));
			httpPost.setEntity(reqEntity);
			try {
				HttpResponse response = httpclient.execute(httpPost);
				int code = response.getStatusLine().getStatusCode();
				if (code < 300 && code >= 200) {
					result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
}
