/*
 * Adapts Volley's string callbacks to JSON. The success listener parses the body into a JSONObject
 * and calls requestSuccess. Transport errors and bodies that are not a JSON object both go to
 * requestError, the latter with null.
 */
package com.syvitia.android.netrequest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VolleyResultListener {
	private JSONObject jsonResult ;
	private Response.Listener<String> mListener;
	private Response.ErrorListener mErrorListener;

	public Response.Listener<String> mLoadingListener() {
		mListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					jsonResult = new JSONObject(response);
				} catch (JSONException e) {
					jsonResult = null;
					e.printStackTrace();
				}finally{
					if(jsonResult == null){
						requestError(null);
						return;
					}
				}
				requestSuccess(jsonResult);
			}
		};

		return mListener;
	}
	
	public Response.ErrorListener mMyErrorListener(){
		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				requestError(error);
			}
		};
		return mErrorListener;
	}
	
	public abstract void requestSuccess(JSONObject resultObject);
	public abstract void requestError(VolleyError error);
}
