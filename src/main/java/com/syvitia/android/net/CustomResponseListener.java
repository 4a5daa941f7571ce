/*
 * Turns each string body that Volley delivers for a request into a typed result object and
 * announces it through AppContext broadcasts. onResponse only queues a ParseRunnble on the shared
 * ThreadPoolManager; that task re-decodes the body, and parseResultAndDeal picks a branch by
 * comparing the stored request path, case-insensitively, against a fixed set of paths. Each branch
 * parses the JSON with Gson into its handler class, puts it in a Bundle under a branch-specific
 * key and sends a named broadcast; two branches also write parsed rows to a local database first.
 * The sub-action given at construction selects a parser for some paths and is forwarded as the
 * broadcast code for others.
 */
package com.syvitia.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.certification.CertificationPostHandler;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.ResultTaskSolutionHandler;
import com.syvitia.android.homework.object.ResultTaskStatisticsHandler;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.AlbumHandler;
import com.syvitia.android.net.handler.ChatGroupInfoHandler;
import com.syvitia.android.net.handler.CheckRepeatHandler;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.KidWeightHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.MediaCollectHandler;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.net.handler.QaAnswerHandler;
import com.syvitia.android.net.handler.QaDetailHandler;
import com.syvitia.android.net.handler.QaHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.SchoolListHandler;
import com.syvitia.android.net.handler.SetPasswordHandler;
import com.syvitia.android.publicchannel.ResultGetPublicChannelHandler;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

public class CustomResponseListener implements Response.Listener<String> {
	/**
	 * Request path used as the dispatch key; it must equal one of the literal paths in
	 * parseResultAndDeal, ignoring case, with no host or query part, or the response is logged and
	 * dropped.
	 */
	private String mUrl;
	/**
	 * Caller-supplied action; -1 when the one-argument constructor is used. The public channel and
	 * qa paths branch on it, and the notice, album, album discussion and group chat branches pass
	 * it through as the broadcast code.
	 */
	private int mSubAction = -1;
	/**
	 * Every listener instance gets the same pool from getInstance, so parsing for all requests is
	 * queued onto that one pool.
	 */
	ThreadPoolManager mThreadPooManager = ThreadPoolManager.getInstance();
	
	
	/**
	 * Use this form for paths whose branch ignores the sub-action. With mSubAction left at -1, the
	 * qa path matches neither of its sub-branches and sends nothing.
	 */
	public CustomResponseListener(String url){
		super();
		mUrl = url;
	}
	
	/**
	 * Use this form when the branch depends on or forwards the action, for example 1048582 or
	 * 1048583 for the qa path.
	 */
	public CustomResponseListener(String url, int action){
		this(url);
		mSubAction = action;
	}

	@Override
	public void onResponse(String result) {
		// Only hands the body to the pool and returns, so the thread Volley delivers on does no
		// JSON parsing; parse errors are caught inside ParseRunnble.run instead.
		try{
			mThreadPooManager.addTask(new ParseRunnble(result));
		}catch(JsonSyntaxException error){
			Log.d("JsonSyntax", error.toString());
		}
	}
	
	/**
	 * Encodes the text with the platform default charset and decodes those bytes as UTF-8. When
	 * the default charset is UTF-8, the string comes back unchanged.
	 */
	private String getUtf8EncodeString(String response){
		return new String(response.getBytes(), Charset.forName("UTF-8"));
	}
	
	/**
	 * Branches are tested top to bottom and the first path that matches wins; a path that matches
	 * none of them broadcasts nothing. Gson's JsonSyntaxException for malformed JSON leaves this
	 * method before any Bundle is sent.
	 */
	private void parseResultAndDeal(String result) throws JsonSyntaxException{
		// Logs the path and the full response body for every call, whether or not a branch
		// matches.
		Log.i("TOMXX", "------------response----------" + mUrl);
		Log.i("TOMXX", result + "\n");
		// The login and token branches both put a LoginHandler under the key "authresult" but send
		// different action names, so receivers separate them by action.
		if (mUrl.equalsIgnoreCase("api/v1609/users/login")) {
			LoginHandler loginHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", loginHandler);
			AppContext.getInstance().sendBroadcast("auth_login", 1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("api/v1609/profile/set_name")) {
			ResultHandler nameHandler = new Gson().fromJson(result, ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_user_name", nameHandler);
			AppContext.getInstance().sendBroadcast("notify_user_name" , 1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/token")) {
			LoginHandler authcodeHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", authcodeHandler);
			AppContext.getInstance().sendBroadcast("auth_check_authcode" , 1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("api/v1609/profile/set_password")) {
			SetPasswordHandler setPasswordHandler = new Gson().fromJson(result, SetPasswordHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("password_set", setPasswordHandler);
			AppContext.getInstance().sendBroadcast("password_setting" , 1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("api/v1609/users/register")) {
			ResultHandler jsonHandler = new Gson().fromJson(result, ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result_code", jsonHandler);
			AppContext.getInstance().sendBroadcast("auth_request_authcode" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("api/v1609/users/sms_code")) {
			ResultHandler getcodeHandler = new Gson().fromJson(result, ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_resetpwd_code", getcodeHandler);
			AppContext.getInstance().sendBroadcast("notify_auth_resetpwd_code" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("api/v1609/users/sms_code_check")) {
			LoginHandler getcodeHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_resetpwd_code_check", getcodeHandler);
			AppContext.getInstance().sendBroadcast("notify_auth_resetpwd_code_check" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("PublicChannel/v1/blogs/")) {
			// If mSubAction equals the delete constant, the body is read as a plain ResultHandler;
			// otherwise, including the default -1 unless that constant is -1 too, it is read as a
			// blog list.
			if(mSubAction == Config.PublicChannelState.STATE_PUBLICCHANNEL_DELETE_BLOG){
				ResultHandler opHandler = new Gson().fromJson(result, ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_publicchannel_delete_blog", opHandler);
				AppContext.getInstance().sendBroadcast("notify_publicchannel_delete_blog" , 1048581, bundle);
			}else{
				ResultGetPublicChannelHandler rGetBlogHandler = new Gson().fromJson(result, ResultGetPublicChannelHandler.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_publicchannel_get_list", rGetBlogHandler);
				AppContext.getInstance().sendBroadcast("notify_publicchannel_get_list" , 1048581, bundle);
			}
		}else if (mUrl.equalsIgnoreCase("api/v1609/profile/info")) {
			LoginHandler getProfileHandler = new Gson().fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("account_profile", getProfileHandler);
			AppContext.getInstance().sendBroadcast("profile" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("api/v1609/users/seller/profile/")) {
			CertificationPostHandler certiHandler = new Gson().fromJson(result, CertificationPostHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_certification_get", certiHandler);
			AppContext.getInstance().sendBroadcast("notify_certification_get" , 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/messages")){//notice info
			NotifyHandler notifyHandler = new Gson().fromJson(result, NotifyHandler.class);//parse json handler 
			
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("notify", notifyHandler);
			AppContext.getInstance().sendBroadcast("notice", mSubAction, mBundle);//notify
		}else if(mUrl.equalsIgnoreCase("api/v1609/albums")){//album wall refresh
			AlbumHandler albumHandler = new Gson().fromJson(result, AlbumHandler.class);//parse json handler  
			
			Bundle mBundle = new Bundle();
			// Parsed albums are batch-inserted into the local database before the broadcast goes
			// out, so a receiver that reloads from the database on "albumwall_refresh" already
			// sees the new rows.
			AlbumDbUtils mDbUtils = new AlbumDbUtils();
			mDbUtils.batchInertAlbum(albumHandler.data);
			mBundle.putSerializable("albums", albumHandler);
			AppContext.getInstance().sendBroadcast("albumwall_refresh", mSubAction, mBundle);//notify
		}else if(mUrl.equalsIgnoreCase("chat_groups")){//group chat session
			GroupChatSessionHandler groupChatHandler = new Gson().fromJson(result, GroupChatSessionHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat_groups_key", groupChatHandler);
			AppContext.getInstance().sendBroadcast("chat_groups", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("homework/v1/parent/tasks/")){//get all taskList
			ResultTaskListHandler resultTasksHandler = new Gson().fromJson(result, ResultTaskListHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_hw_get_alltask", resultTasksHandler);
			AppContext.getInstance().sendBroadcast("notify_hw_get_alltask", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("homework/v1/parent/statistics/")){//get taskListStatistics
			ResultTaskStatisticsHandler resultTaskStatisticsHandler = new Gson().fromJson(result, ResultTaskStatisticsHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_hw_get_task_statistics", resultTaskStatisticsHandler);
			AppContext.getInstance().sendBroadcast("notify_hw_get_task_statistics", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("homework/v1/parent/solutions/")){//get taskList solutions
			ResultTaskSolutionHandler resultTaskSolutionHandler = new Gson().fromJson(result, ResultTaskSolutionHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_hw_get_task_solution", resultTaskSolutionHandler);
			AppContext.getInstance().sendBroadcast("notify_hw_get_task_solution", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/qa/search")){//search qa handler
			QaHandler qaHandler = new Gson().fromJson(result, QaHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("qa_search", qaHandler);
			AppContext.getInstance().sendBroadcast("qa_search", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("school/search")){//search school handler
			SchoolListHandler schoolListHandler = new Gson().fromJson(result, SchoolListHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("search_school", schoolListHandler);
			AppContext.getInstance().sendBroadcast("search_school", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("school/invited_schools")){//has invited schools handler
			SchoolListHandler schoolListHandler = new Gson().fromJson(result, SchoolListHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("search_school", schoolListHandler);
			AppContext.getInstance().sendBroadcast("has_invited_schools", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("CameraService/v1/cameras/")){//delete camera
			ResultHandler handler = new Gson().fromJson(result, ResultHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_camera_delete", handler);
			AppContext.getInstance().sendBroadcast("notify_camera_delete", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/profile/welcome_to_chbb")){//migration data
			ResultHandler handler = new Gson().fromJson(result, ResultHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_migration_data", handler);
			AppContext.getInstance().sendBroadcast("notify_migration_data", 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("api/v1609/users/register")) {
			JsonHandler jsonHandler = new Gson().fromJson(result, JsonHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result_code", jsonHandler);
			AppContext.getInstance().sendBroadcast("auth_request_authcode" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("messages/discussions")) {
			CommentHandler commentHandler = new Gson().fromJson(result, CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notify_discuss", commentHandler);
			AppContext.getInstance().sendBroadcast("notify_discuss" , 1048581, bundle);
		}else if (mUrl.equalsIgnoreCase("album/discussions")) {
			CommentHandler commentHandler = new Gson().fromJson(result, CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("album_discuss", commentHandler);
			// Forwards mSubAction, unlike the message discussions branch above, which always sends
			// 1048581.
			AppContext.getInstance().sendBroadcast("album_discuss" , mSubAction, bundle);
		}else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
			// Chat messages are stored through GroupsChatDbUtils before the broadcast, the same
			// insert-then-notify order as the album branch, and the caller's sub-action goes out
			// as the broadcast code.
			GroupsChatDbUtils mGroupsChatDbUtils = new GroupsChatDbUtils();
			MessageHandler messageHandler = new Gson().fromJson(result, MessageHandler.class);
			mGroupsChatDbUtils.batchInsertGroupsChat(messageHandler.data);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_message", messageHandler);
			AppContext.getInstance().sendBroadcast("groupchat_message" , mSubAction, bundle);
		}else if (mUrl.equalsIgnoreCase("api/v1609/qa")) {
			// 1048582 parses the body as a posted answer and 1048583 as question detail; both send
			// code 1048581. Any other value, including the default -1, parses nothing and sends
			// nothing for this path.
			if(mSubAction == 1048582){
				QaAnswerHandler qaAnswerHandler = new Gson().fromJson(result, QaAnswerHandler.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("qa_replies_post", qaAnswerHandler);
				AppContext.getInstance().sendBroadcast("qa_detail_post" , 1048581, bundle);
			}else if(mSubAction == 1048583){
				QaDetailHandler detailHandler = new Gson().fromJson(result, QaDetailHandler.class);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("qa_replies_get", detailHandler);
				AppContext.getInstance().sendBroadcast("qa_detail_get" , 1048581, bundle);
			}
		}else if(mUrl.equalsIgnoreCase("chat_groups/info")){
			ChatGroupInfoHandler groupInfoHandler = new Gson().fromJson(result, ChatGroupInfoHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("chat_groups_info", groupInfoHandler);
			AppContext.getInstance().sendBroadcast("get_chat_groups_info", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("album/set_kid")){
			MediaCollectHandler mediaCollectHandler = new Gson().fromJson(result, MediaCollectHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("collect_video", mediaCollectHandler);
			AppContext.getInstance().sendBroadcast("collection_video", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("profile/weight")){
			KidWeightHandler kidWeightHandler = new Gson().fromJson(result, KidWeightHandler.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("kid_weight", kidWeightHandler);
			AppContext.getInstance().sendBroadcast("profile_weight", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/users/check")){
			CheckRepeatHandler repeatHandler = new Gson().fromJson(result, CheckRepeatHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("check_repeat", repeatHandler);
			AppContext.getInstance().sendBroadcast("login_check_repeat", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/user_tokens/sms_code")){
			ResultHandler thirdBindHandler = new Gson().fromJson(result, ResultHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_third_bind_data", thirdBindHandler);
			AppContext.getInstance().sendBroadcast("notify_third_party_bind_code", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/user_tokens/token_sms_code")){
			ResultHandler thirdBindHandler = new Gson().fromJson(result, ResultHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_third_bind_data", thirdBindHandler);
			AppContext.getInstance().sendBroadcast("notify_third_party_bind_code", 1048581, bundle);
		}else if(mUrl.equalsIgnoreCase("api/v1609/user_tokens/login")){
			LoginHandler loginHandler = new Gson().fromJson(result, LoginHandler.class);

			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_third_login", loginHandler);
			AppContext.getInstance().sendBroadcast("notify_third_party_login", 1048581, bundle);
		}
	}
	
	/**
	 * Holds the raw body until the pool runs it. The charset pass and the parsing both happen on
	 * the pool thread, and a JsonSyntaxException from parsing is caught and logged here.
	 */
	class ParseRunnble implements Runnable{
		/**
		 * Holds the body handed in by onResponse; the empty default is always replaced by the
		 * constructor.
		 */
		String result = "";
		public ParseRunnble(String result){
			this.result = result;
		}
		@Override
		public void run() {
			try{
				// The charset pass runs before parsing, so the dispatch sees the re-decoded text;
				// any exception other than JsonSyntaxException is not caught here and passes to
				// the pool thread.
				parseResultAndDeal(getUtf8EncodeString(result));
			}catch(JsonSyntaxException error){
				Log.d("JsonSyntax", error.toString());
			}
		}
	}
}
