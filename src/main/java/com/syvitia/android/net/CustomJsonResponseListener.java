/*
 * Volley success callback built per request with the request path and an optional sub-action. It
 * logs the JSON, and for a few paths turns the whole response back into a string and has Gson map
 * it onto a result class. That object goes into a Bundle under a fixed key and is broadcast with
 * status 1048581. The action names match those in CustomErrorListener, so one receiver can handle
 * both outcomes of a call; paths or sub-actions with no branch are only logged.
 */
package com.syvitia.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.certification.CertificationPostHandler;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.ResultTaskSolutionHandler;
import com.syvitia.android.net.handler.ApplyAccountHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.publicchannel.PublishContentHandler;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CustomJsonResponseListener implements Response.Listener<JSONObject> {
	
	/**
	 * Matched the same way as in the error listener: the exact relative path, ignoring case.
	 */
	private String mUrl;
	/**
	 * With the default -1, the blogs, cameras and homework branches send nothing on success.
	 */
	private int mSubAction = -1;

	public CustomJsonResponseListener(final String url) {
		mUrl = url;
	}

	public CustomJsonResponseListener(final String url, final int action) {
		this(url);
		mSubAction = action;
	}

	// Parses the response and broadcasts it with success status 1048581
	@Override
	public void onResponse(final JSONObject response) {
		// Each branch below calls response.toString() again and lets Gson reparse the text instead
		// of reading JSONObject fields directly.
		Log.i("chjyjson", "receive json object result------- " + response.toString());
		if (mUrl.equalsIgnoreCase("PublicChannel/v1/blogs/")) {
			// Only post blog, praise and comment have branches; a successful
			// STATE_PUBLICCHANNEL_GET_LIST response is just logged.
			if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_BLOG) {
				// Gson fills the fields whose names match JSON keys and leaves the rest at their
				// defaults; a type mismatch makes fromJson throw JsonSyntaxException, which is not
				// caught here.
				PublishContentHandler tokenHandler = new Gson().fromJson(response.toString(), PublishContentHandler.class);
				Bundle localBundle = new Bundle();
				// Receivers must read the object back with this exact key; putSerializable accepts
				// it because the handler class is Serializable.
				localBundle.putSerializable("bundle_publicchannel_post_blog", tokenHandler);
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_blog", 1048581, localBundle);
			} else if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_PRAISE) {
				ResultHandler tokenHandler = new Gson().fromJson(response.toString(), ResultHandler.class);
				Bundle localBundle = new Bundle();
				localBundle.putSerializable("bundle_publicchannel_post_praise", tokenHandler);
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_praise", 1048581, localBundle);
			} else if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_COMMENT) {
				ResultHandler tokenHandler = new Gson().fromJson(response.toString(), ResultHandler.class);
				Bundle localBundle = new Bundle();
				localBundle.putSerializable("bundle_publicchannel_post_comment", tokenHandler);
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_comment", 1048581, localBundle);
			}
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/seller/apply")) {
			CertificationPostHandler tokenHandler = new Gson().fromJson(response.toString(), CertificationPostHandler.class);
			Bundle localBundle = new Bundle();
			localBundle.putSerializable("bundle_certification_post", tokenHandler);
			AppContext.getInstance().sendBroadcast("notify_certification_post", 1048581, localBundle);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/account/apply")) {
			ApplyAccountHandler tokenHandler = new Gson().fromJson(response.toString(), ApplyAccountHandler.class);
			Bundle localBundle = new Bundle();
			localBundle.putSerializable("bundle_account_apply", tokenHandler);
			AppContext.getInstance().sendBroadcast("notify_account_apply", 1048581, localBundle);
		} else if (mUrl.equalsIgnoreCase("CameraService/v1/cameras/")) {
            // Only add and rename have success branches; a successful delete is only logged.
            if (mSubAction == Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA) {
                ResultHandler tokenHandler = new Gson().fromJson(response.toString(), ResultHandler.class);
                Bundle localBundle = new Bundle();
                localBundle.putSerializable("bundle_camera_add", tokenHandler);
                AppContext.getInstance().sendBroadcast("notify_camera_add", 1048581, localBundle);
            } else if (mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME) {
                ResultHandler tokenHandler = new Gson().fromJson(response.toString(), ResultHandler.class);
                Bundle localBundle = new Bundle();
                localBundle.putSerializable("bundle_camera_modify", tokenHandler);
                AppContext.getInstance().sendBroadcast("notify_camera_nodify", 1048581, localBundle);
            }
        } else if (mUrl.equalsIgnoreCase("homework/v1/parent/solutions/")) {
			// Only post-solution and praise are handled; a successful STATE_HW_GET_TASK_SOLUTION
			// response has no branch and is only logged.
			if (mSubAction == Config.HomeWorkState.STATE_HW_POST_TASK_SOLUTION) {
				// The posted solution's response is parsed as ResultTaskListHandler and sent under
				// the key "bundle_hw_post_task_solution".
				ResultTaskListHandler tokenHandler = new Gson().fromJson(response.toString(), ResultTaskListHandler.class);
				Bundle localBundle = new Bundle();
				localBundle.putSerializable("bundle_hw_post_task_solution", tokenHandler);
				AppContext.getInstance().sendBroadcast("notify_hw_post_task_solution", 1048581, localBundle);
			} else if (mSubAction == Config.HomeWorkState.STATE_HW_PUT_SOLUTION_PRAISE) {
				// Sub-action 39 sends the praise action and key with a ResultTaskSolutionHandler.
				final ResultTaskSolutionHandler tokenHandler = new Gson().fromJson(response.toString(), ResultTaskSolutionHandler.class);
				final Bundle localBundle = new Bundle();
				localBundle.putSerializable("bundle_hw_put_task_solution_praise", tokenHandler);
				AppContext.getInstance().sendBroadcast("notify_hw_put_task_solution_praise", 1048581, localBundle);
			}
		}
	}
}
