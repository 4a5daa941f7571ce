/*
 * Only forwards to CustomStringRequest; headers and POST params still have to be set through its
 * setters before the request is queued.
 */
package com.syvitia.android.netrequest;

import com.android.volley.Response;
import com.syvitia.android.net.CustomStringRequest;

/**
 * The string request of VolleyRequestUtils: a CustomStringRequest (own headers, POST params).
 */
public class MyStringRequest extends CustomStringRequest {

	public MyStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
}
