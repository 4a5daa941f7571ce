/*
 * Sends a JSON body through Volley with headers chosen per request. Callers set a map with
 * setHeaders before queueing, and getHeaders returns that map as it is, falling back to Volley's
 * default headers while none is set.
 */
package com.syvitia.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON request (the JSONObject is the body) that carries its own headers.
 */
public class CustomJsonRequest extends JsonObjectRequest {

	private Map<String, String> mHeaders;

	public CustomJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The stored map itself is returned, so changes made to it after setHeaders still reach
		// the request.
		return mHeaders != null ? mHeaders : super.getHeaders();
	}
}
