/*
 * Builds a Volley string request whose headers and POST form fields come from maps the caller sets
 * before queueing. getHeaders and getParams hand those maps back unchanged, with headers falling
 * back to Volley's defaults when none are set. parseNetworkResponse turns the raw bytes into text
 * and keeps Volley's cache metadata.
 */
package com.syvitia.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A string request that carries its own headers (KS-Sig, api-version) and, for POST, its form
 * params. A body whose Content-Type names no charset is read as UTF-8.
 */
public class CustomStringRequest extends StringRequest {

	/**
	 * Used only when the response's Content-Type carries no charset parameter.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";

	private Map<String, String> mHeaders;
	private Map<String, String> mPostParams;

	public CustomStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public CustomStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}

	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	public void setPostParams(Map<String, String> params) {
		mPostParams = params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Returns null when setPostParams was never called, so the request then has no form fields
		// of its own.
		return mPostParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset takes the charset from Content-Type, so "text/plain; charset=GBK" gives
			// GBK and a bare "application/json" gives UTF-8.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
		} catch (UnsupportedEncodingException e) {
			// Reached when the named charset is unknown to the platform; the bytes are then read
			// with the platform's default charset.
			parsed = new String(response.data);
		}
		// Cache headers are parsed so that Volley's cache can store and reuse this response.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
