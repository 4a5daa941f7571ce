/*
 * Volley error callback built per request with the request path and an optional sub-action. On
 * failure it logs the path and error, then walks a chain of path checks and broadcasts through
 * AppContext on the action name that path maps to. Shared paths such as qa, homework, public
 * channel and cameras also need the sub-action to pick the action name. No bundle is attached, so
 * receivers learn only that the call failed; a path that matches nothing is only logged.
 */
package com.syvitia.android.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;

public class CustomErrorListener implements Response.ErrorListener {

	/**
	 * Compared with equalsIgnoreCase against fixed relative paths, so it must be non-null and
	 * match exactly apart from case; for example "api/v1609/albums?page=2" matches no branch and
	 * nothing is broadcast.
	 */
	private String mUrl;
	/**
	 * Stays -1 when the one-argument constructor is used; the shared-path branches then match no
	 * sub-action and send nothing.
	 */
	private int mSubAction = -1;

	public CustomErrorListener(final String url) { mUrl = url; }

	public CustomErrorListener(final String url, final int action) {
		this(url);
		mSubAction = action;
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		handlerError(error);
	}

	// Broadcasts the failure (status 1048580) to the receiver matching the request url
	private void handlerError(final VolleyError error) {
		Log.i("TOMXX", "------------Response Error----------" + mUrl);
        Log.i("TOMXX", error + "\n");
		// The first matching path wins; each broadcast passes a null bundle, so the VolleyError
		// itself never reaches the receiver.
		if (mUrl.equalsIgnoreCase("api/v1609/albums")) {
			AppContext.getInstance().sendBroadcast("albumwall_refresh", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/profile/set_name")) {
			AppContext.getInstance().sendBroadcast("notify_user_name", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/register")) {
			AppContext.getInstance().sendBroadcast("auth_request_authcode", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/token")) {
			AppContext.getInstance().sendBroadcast("auth_check_authcode", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/login")) {
			AppContext.getInstance().sendBroadcast("auth_login", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("messages/discussions")) {
			AppContext.getInstance().sendBroadcast("notify_discuss", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
			AppContext.getInstance().sendBroadcast("groupchat_message", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/messages")) {
			AppContext.getInstance().sendBroadcast("notice", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("class/kids")) {
			AppContext.getInstance().sendBroadcast("class_kids", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("chat_groups")) {
			AppContext.getInstance().sendBroadcast("chat_groups", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("album/discussions")) {
			AppContext.getInstance().sendBroadcast("album_discuss", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("school/search")) {
			AppContext.getInstance().sendBroadcast("search_school", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/qa")) {
			// This path serves two calls: 1048582 broadcasts the post action and 1048583 the get
			// action; any other sub-action sends nothing.
			if (mSubAction == 1048582) {
				AppContext.getInstance().sendBroadcast("qa_detail_post", 1048580, null);
			} else if (mSubAction == 1048583) {
				AppContext.getInstance().sendBroadcast("qa_detail_get", 1048580, null);
			}
		} else if (mUrl.equalsIgnoreCase("api/v1609/qa/search")) {
			AppContext.getInstance().sendBroadcast("qa_search", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("chat_groups/info")) {
			AppContext.getInstance().sendBroadcast("get_chat_groups_info", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("album/set_kid")) {
			AppContext.getInstance().sendBroadcast("collection_video", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/profile/info")) {
			AppContext.getInstance().sendBroadcast("profile", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("profile/weight")) {
			AppContext.getInstance().sendBroadcast("profile_weight", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/check")) {
			AppContext.getInstance().sendBroadcast("login_check_repeat", 1048580, null);
		} else if (mUrl.equalsIgnoreCase("homework/v1/parent/solutions/")) {
			// Sub-actions 37 to 39 broadcast here. Other values are only logged.
			if (mSubAction == Config.HomeWorkState.STATE_HW_POST_TASK_SOLUTION) {
				AppContext.getInstance().sendBroadcast("notify_hw_post_task_solution", 1048580, null);
			} else if (mSubAction == Config.HomeWorkState.STATE_HW_GET_TASK_SOLUTION) {
				AppContext.getInstance().sendBroadcast("notify_hw_get_task_solution", 1048580, null);
			} else if (mSubAction == Config.HomeWorkState.STATE_HW_PUT_SOLUTION_PRAISE) {
				AppContext.getInstance().sendBroadcast("notify_hw_put_task_solution_praise", 1048580, null);
			}
		} else if (mUrl.equalsIgnoreCase("PublicChannel/v1/blogs/")) {
			// Unlike the success listener, the failure side also covers
			// STATE_PUBLICCHANNEL_GET_LIST, so a failed list fetch is broadcast.
			if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_GET_LIST) {
				AppContext.getInstance().sendBroadcast("notify_publicchannel_get_list", 1048580, null);
			} else if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_BLOG) {
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_blog", 1048580, null);
			} else if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_PRAISE) {
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_praise", 1048580, null);
			} else if (mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_POST_COMMENT) {
				AppContext.getInstance().sendBroadcast("notify_publicchannel_post_comment", 1048580, null);
			}
		} else if (mUrl.equalsIgnoreCase("CameraService/v1/cameras/")) {
            // Add, delete and rename each map to their own action; any other sub-action is only
            // logged.
            if (mSubAction == Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA) {
                AppContext.getInstance().sendBroadcast("notify_camera_add", 1048580, null);
            } else if (mSubAction == Config.AddCameraState.STATE_ADDCAMERA_DELETE_CAMERA) {
                AppContext.getInstance().sendBroadcast("notify_camera_delete", 1048580, null);
            } else if (mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME) {
                // The same action string is used by the success listener, so a receiver registered
                // for it gets both outcomes.
                AppContext.getInstance().sendBroadcast("notify_camera_nodify", 1048580, null);
            }
        } else if (mUrl.equalsIgnoreCase("api/v1609/users/sms_code")) {
            AppContext.getInstance().sendBroadcast("notify_auth_resetpwd_code", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("api/v1609/users/sms_code_check")) {
            AppContext.getInstance().sendBroadcast("notify_auth_resetpwd_code_check", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("api/v1609/profile/welcome_to_chbb")) {
            AppContext.getInstance().sendBroadcast("notify_migration_data", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("api/v1609/user_tokens/sms_code")) {
            // Two different paths share this action name, so a receiver cannot tell from the
            // broadcast which of them failed.
            AppContext.getInstance().sendBroadcast("notify_third_party_bind_code", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("api/v1609/user_tokens/token_sms_code")) {
            AppContext.getInstance().sendBroadcast("notify_third_party_bind_code", 1048580, null);
        } else if (mUrl.equalsIgnoreCase("api/v1609/user_tokens/login")) {
            AppContext.getInstance().sendBroadcast("notify_third_party_login", 1048580, null);
        }
	}
}
