/*
 * Builds and posts the app's status-bar notifications through a NotificationManager fetched once
 * in the constructor. Download progress uses mBuilder: prepareNotifaction must run first, then
 * updateDownloadProgress repeatedly, then updateDownloadComplete, all under ID 0. Album, notice
 * and chat pushes each keep their own builder field, create it on first use and afterwards only
 * refresh title, text and tap intent. pushChat and pushChatMessage share mPushChatNotifyBuilder,
 * so whichever runs first sets its icon, sound and auto-cancel for both. Every push method cancels
 * its ID before posting.
 */
package com.syvitia.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.chatgroup.GroupsChatActivity;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;

import java.io.File;

public class NotificationUtils {
	
	/**
	 * ID for the download notification; the push IDs below double as PendingIntent request codes
	 * and as the NOTIFY_FLAG extra value, while pushChatMessage posts under the group id instead,
	 * so a group id of 0 to 3 shares an ID with one of these.
	 */
	public static final int NOTIFICATIONID = 0;
	
	public static final int NOTIFICATION_PUSHALBUM = 1;
	
	public static final int NOTIFICATION_PUSHNOTICE = 2;
	
	public static final int NOTIFICATION_PUSHCHAT = 3;
	
	/**
	 * Extra key carrying the push type (1 or 2) in the intent that album and notice notifications
	 * open.
	 */
	public static final String NOTIFY_FLAG = "notify_flag";
	
	/**
	 * Used for resources and as the package context of tap intents; the builders and
	 * PendingIntents use AppContext's context instead.
	 */
	Context mContext;
	
	private NotificationManager mNotificationManager;
	
	/**
	 * Null until prepareNotifaction runs; both download update methods dereference it without a
	 * check.
	 */
	NotificationCompat.Builder mBuilder;
	
	/**
	 * Created lazily by pushAlbum and reused for every later album push.
	 */
	NotificationCompat.Builder mPushAlbumNotifyBuilder;
	
	NotificationCompat.Builder mPushNoticeNotifyBuilder;
	
	NotificationCompat.Builder mPushChatNotifyBuilder;
	
	/**
	 * Decoded here, and each push method decodes it again if it is still null.
	 */
	Bitmap mLargeIcon;
	
	public NotificationUtils(Context context){
		mContext = context;
		mNotificationManager= (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
		mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
	}
	
	/**
	 * 更新升级状态
	 * @param title
	 * @param content
	 * @param resIcon
	 */
	public void prepareNotifaction(String title, String content, int resIcon){
		// A fresh builder each time drops any progress and content intent left from a previous
		// download.
		mBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);
		// A value of 0 or below leaves the small icon unset.
		if (resIcon > 0) {
			mBuilder.setSmallIcon(resIcon);
		}	
	}
	
	/**
	 * 更新下载状态
	 * @param totalsize
	 * @param receivedSize
	 */
	public void updateDownloadProgress(int totalsize, int receivedSize){
		// Determinate bar: totalsize 2048 and receivedSize 512 show a quarter filled; posting
		// under the same ID replaces the previous notification.
		mBuilder.setProgress(totalsize, receivedSize, false);
		mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());		
	}
	
	/**
	 * 更新下载状态
	 * @param title
	 * @param content
	 * @param filepath
	 */
	public void updateDownloadComplete(String title, String content, String filepath){			
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(content);
		// Max and progress of 0 remove the progress bar.
		mBuilder.setProgress(0, 0, false);
		Intent installintent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW on a file URI with the APK MIME type hands the file to the package installer
		// when tapped.
		installintent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
		PendingIntent pendingIntent=PendingIntent.getActivity(AppContext.getInstance().getContext(), 0, installintent,0);
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(NOTIFICATIONID, mBuilder.build());
	}

	/**
	 * 清空当前Notify信息
	 */
	public void clearNotify(){
		// Removes every notification this app has posted, push ones included, not only the
		// download one.
		mNotificationManager.cancelAll();
	}
	
	/**
	 * 发送相册新添加通知
	 * @param title
	 * @param text
	 */
	public void pushAlbum(String title, String text){
		// The first call configures everything; later calls change only the intent, title and, if
		// given, text.
		if (mPushAlbumNotifyBuilder == null) {
			if (mLargeIcon == null) {
				mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			}
			mPushAlbumNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
			mPushAlbumNotifyBuilder.setAutoCancel(true);
			mPushAlbumNotifyBuilder.setTicker("有新相册...");
			mPushAlbumNotifyBuilder.setContentTitle(title);
			// Empty or null text keeps the previous text: pushAlbum("A","x") then
			// pushAlbum("B","") shows B over x.
			if (!TextUtils.isEmpty(text)){
				mPushAlbumNotifyBuilder.setContentText(text);
			}
			mPushAlbumNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
			mPushAlbumNotifyBuilder.setLargeIcon(mLargeIcon);	
			mPushAlbumNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
			
			Intent intent = new Intent(mContext, CaiHongMainActivity.class);
			intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHALBUM);
			// FLAG_ONE_SHOT lets the intent fire once, which is why the else branch builds a new
			// one on every push; the distinct request code keeps it apart from the notice intent.
			PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
	                .getContext(), NOTIFICATION_PUSHALBUM, intent,
	                PendingIntent.FLAG_ONE_SHOT);
			mPushAlbumNotifyBuilder.setContentIntent(pd);
		}else {
			Intent intent = new Intent(mContext, CaiHongMainActivity.class);
			intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHALBUM);
			PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
			        .getContext(), NOTIFICATION_PUSHALBUM, intent,PendingIntent.FLAG_ONE_SHOT);
			mPushAlbumNotifyBuilder.setContentIntent(pd);
			mPushAlbumNotifyBuilder.setContentTitle(title);
			if (!TextUtils.isEmpty(text)){				
				mPushAlbumNotifyBuilder.setContentText(text);
			}			
		}		
		// Cancelling first makes the system post a new entry rather than update the existing one
		// in place.
		mNotificationManager.cancel(NOTIFICATION_PUSHALBUM);
		mNotificationManager.notify(NOTIFICATION_PUSHALBUM, mPushAlbumNotifyBuilder.build());
	}
	
	/**
	 * 发送消息通知
	 * @param title
	 * @param text
	 */
	public void pushNotice(String title, String text){
		// Same flow as pushAlbum with ID and request code 2 and a different ticker.
		if (mPushNoticeNotifyBuilder == null) {
			if (mLargeIcon == null) {
				mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			}
			mPushNoticeNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
			mPushNoticeNotifyBuilder.setAutoCancel(true);
			mPushNoticeNotifyBuilder.setContentTitle(title);
			if (!TextUtils.isEmpty(text)){
				mPushNoticeNotifyBuilder.setContentText(text);
			}
			mPushNoticeNotifyBuilder.setTicker("新通知...");						
			mPushNoticeNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
			mPushNoticeNotifyBuilder.setLargeIcon(mLargeIcon);	
			mPushNoticeNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
			
			Intent intent = new Intent(mContext, CaiHongMainActivity.class);
			intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHNOTICE);
			PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
		                .getContext(), NOTIFICATION_PUSHNOTICE, intent,
		                PendingIntent.FLAG_ONE_SHOT);
			mPushNoticeNotifyBuilder.setContentIntent(pd);
			
		}else {
			Intent intent = new Intent(mContext, CaiHongMainActivity.class);
			intent.putExtra(NOTIFY_FLAG, NOTIFICATION_PUSHNOTICE);
			PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
		                .getContext(), NOTIFICATION_PUSHNOTICE, intent,
		                PendingIntent.FLAG_ONE_SHOT);
			mPushNoticeNotifyBuilder.setContentIntent(pd);
			mPushNoticeNotifyBuilder.setContentTitle(title);
			if (!TextUtils.isEmpty(text)){
				mPushNoticeNotifyBuilder.setContentText(text);
			}			
		}		
		mNotificationManager.cancel(NOTIFICATION_PUSHNOTICE);
		mNotificationManager.notify(NOTIFICATION_PUSHNOTICE, mPushNoticeNotifyBuilder.build());
	}
	
	/**
	 * 聊天消息通知
	 * @param title
	 * @param text
	 */
	public void pushChat(String title, String text){
		// No content intent is attached here, so the notification keeps whatever intent
		// pushChatMessage last set on the shared builder, if any.
		if (mPushChatNotifyBuilder == null) {
			if (mLargeIcon == null) {
				mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			}
			mPushChatNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
			mPushChatNotifyBuilder.setAutoCancel(true);
			mPushChatNotifyBuilder.setContentTitle(title);
			if (!TextUtils.isEmpty(text)){
				mPushChatNotifyBuilder.setContentText(text);
			}
			mPushChatNotifyBuilder.setTicker("新消息...");						
			mPushChatNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
			mPushChatNotifyBuilder.setLargeIcon(mLargeIcon);	
			mPushChatNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
			
		}else {
			mPushChatNotifyBuilder.setContentTitle(title);
			if (!TextUtils.isEmpty(text)){
				mPushChatNotifyBuilder.setContentText(text);
			}			
		}		
		mNotificationManager.cancel(NOTIFICATION_PUSHCHAT);
		mNotificationManager.notify(NOTIFICATION_PUSHCHAT, mPushChatNotifyBuilder.build());
	}

	/**
	 * 圈聊消息通知
	 * @param chat
	 * @param title
	 * @param id
	 */
	public void pushChatMessage(GroupsChat chat, String title, int id){
		// p2p 1 is checked against the single-chat switch and 0 against the group switch; any
		// other value always sends.
		boolean sendFlag = true;    //是否可以发送通知
		if (chat.getP2p() == 1 && !AppContext.getInstance().mSettingManager.getGroupPushSingleSwitchState()) {     //单聊
			sendFlag = false;
		}else if (chat.getP2p() == 0 && !AppContext.getInstance().mSettingManager.getGroupPushSwitchState()) {    //群聊
			sendFlag = false;
		}
		if (sendFlag){  //允许接收信息
			if (mPushChatNotifyBuilder == null) {
				if (mLargeIcon == null) {
					mLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
				}
				mPushChatNotifyBuilder = new NotificationCompat.Builder(AppContext.getInstance().getContext());
				mPushChatNotifyBuilder.setAutoCancel(true);
				mPushChatNotifyBuilder.setContentTitle(title);
				// Type 1 shows a fixed placeholder; every other type shows the message text.
				if (chat.getType() == 1){    //图片类型
					mPushChatNotifyBuilder.setContentText("[图片]");
				}else {     //文字类型
					mPushChatNotifyBuilder.setContentText(chat.getText());
				}
				mPushChatNotifyBuilder.setTicker(title);						
				mPushChatNotifyBuilder.setSmallIcon(R.drawable.ic_launcher);
				mPushChatNotifyBuilder.setLargeIcon(mLargeIcon);	
				mPushChatNotifyBuilder.setDefaults(Notification.DEFAULT_SOUND);
				mPushChatNotifyBuilder.setWhen(System.currentTimeMillis());
				
				Intent intent = new Intent(mContext, GroupsChatActivity.class);
				intent.putExtra("group_id", chat.getCg_id().intValue());
				intent.putExtra("group_name", title);
				intent.putExtra("group_class_id", chat.getClass_id().intValue());
				intent.putExtra("group_p2p", chat.getP2p());
				// CLEAR_TOP removes activities above an existing GroupsChatActivity instead of
				// stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The group id as request code gives each group its own PendingIntent;
				// FLAG_UPDATE_CURRENT rewrites that intent's extras, so two messages in group 42
				// leave one intent holding the latest name and p2p.
				PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
			                .getContext(), chat.getCg_id().intValue(), intent,
			                PendingIntent.FLAG_UPDATE_CURRENT);
				mPushChatNotifyBuilder.setContentIntent(pd);
			}else {  //已有通知本身的情况
				Intent intent = new Intent(mContext, GroupsChatActivity.class);
				intent.putExtra("group_id", chat.getCg_id().intValue());
				intent.putExtra("group_name", title);
				intent.putExtra("group_class_id", chat.getClass_id().intValue());
				intent.putExtra("group_p2p", chat.getP2p());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pd =  PendingIntent.getActivity(AppContext.getInstance()
			                .getContext(), chat.getCg_id().intValue(), intent,
			                PendingIntent.FLAG_UPDATE_CURRENT);
				mPushChatNotifyBuilder.setContentIntent(pd);
				
				mPushChatNotifyBuilder.setContentTitle(title);
				mPushChatNotifyBuilder.setTicker(title);
				mPushChatNotifyBuilder.setWhen(System.currentTimeMillis());
				if (chat.getType() == 1){    //图片类型
					mPushChatNotifyBuilder.setContentText("[图片]");
				}else {     //文字类型
					mPushChatNotifyBuilder.setContentText(chat.getText());
				}
			}
			
			// One notification per group id, each built from the shared builder's current content.
			mNotificationManager.cancel(chat.getCg_id().intValue());
			mNotificationManager.notify(chat.getCg_id().intValue(), mPushChatNotifyBuilder.build());
		}
		
	}
	
	/**
	 * 取消 推送Notify
	 * @param notifyID
	 */
	public void cancelNotification(int notifyID){
		mNotificationManager.cancel(notifyID);
	}
	
	/**
	 * 取消所有Notify推送
	 */
	public void cancelAllNotification(){
		// Same effect as clearNotify.
		mNotificationManager.cancelAll();
	}

}
