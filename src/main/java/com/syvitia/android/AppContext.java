/*
 * Holds one shared set of app-wide managers behind a static instance. initialize builds it for the
 * application context, and init creates the managers in dependency order; the rest of the app then
 * reaches them through getInstance and the public fields. It also keeps the list of open
 * activities for exit, stops the background services on logout, and sends in-app broadcasts
 * through its DataBroadcast.
 */
package com.syvitia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.manager.DBManager;
import com.syvitia.android.manager.HomeNetManager;
import com.syvitia.android.manager.NetManager;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.manager.SplitClassDbSaveManager;
import com.syvitia.android.service.ChatRefreshService;
import com.syvitia.android.service.PollService;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.utils.NotificationUtils;
import com.syvitia.android.utils.localcache.ImageFetcher;
import com.syvitia.android.utils.localcache.ImageWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局对象：数据库、账号、网络、设置、通知和应用内广播。App 在 onCreate 里创建它，后台
 * 服务和接收器在它还不存在时也可以自己创建。
 */
public class AppContext {

	private static AppContext mInstance;

	/* 屏幕宽高（像素） */
	public static int mScreenWidth;
	/**
	 * Within this class only init writes these, reading them once from the display metrics when
	 * the instance is built, in the orientation of that moment.
	 */
	public static int mScreenHeight;

	private Context mContext;

	public DBManager mDbManager;
	public AccountManager mAccountManager;
	/* 路径前加 api/1604/ */
	public NetManager mNetManager;
	/* 路径自带版本（api/v1609/、CameraService/v1/、PublicChannel/v1/） */
	public HomeNetManager mHomeNetManager;
	public SettingManager mSettingManager;
	public NotificationUtils mNotificationUtils;
	public ImageFetcher mImageFetcher;
	/* mImageFetcher 的内存缓存，全局共用 */
	public ImageWorker.ImageCache mBitmapCache;
	public AppTipsManager mAppTipsManager;

	private DataBroadcast mBroadcast;
	private SplitClassDbSaveManager mSplitSaveManager;
	/**
	 * Every access locks the list itself, so add, remove and exit cannot interleave.
	 */
	private List<Activity> mActivities = new ArrayList<Activity>();

	private AppContext(Context context) {
		mContext = context;
	}

	/**
	 * Creates the instance once per Application; later calls from it keep the existing one.
	 */
	public static synchronized void initialize(Context context) {
		// Falls back to the given context when it has no application context, so mContext is not
		// null for a non-null argument.
		Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Identity check: a second call from the same application keeps the instance, while a
		// different context object rebuilds every manager and replaces the instance everyone
		// reads.
		if (mInstance == null || mInstance.mContext != application) {
			mInstance = new AppContext(application);
			mInstance.init();
		}
	}

	/**
	 * null until initialize has run.
	 */
	public static AppContext getInstance() {
		return mInstance;
	}

	private void init() {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;

		// Order matters: AccountManager takes the DBManager and SettingManager takes the
		// AccountManager, so each must exist first; mBitmapCache is read from mImageFetcher after
		// it is built.
		mBroadcast = new DataBroadcast(mContext);
		mDbManager = new DBManager(mContext);
		mAccountManager = new AccountManager(mDbManager);
		mSettingManager = new SettingManager(mAccountManager);
		mSplitSaveManager = new SplitClassDbSaveManager();
		mNetManager = new NetManager(mContext);
		mHomeNetManager = new HomeNetManager(mContext);
		mNotificationUtils = new NotificationUtils(mContext);
		mImageFetcher = new ImageFetcher(mContext);
		mBitmapCache = mImageFetcher.getImageCache();
		mAppTipsManager = new AppTipsManager(mContext);
	}

	public Context getContext() {
		return mContext;
	}

	public DataBroadcast getBroadcast() {
		return mBroadcast;
	}

	public void sendBroadcast(String action, int id) {
		mBroadcast.sendBroadcast(action, id);
	}

	public void sendBroadcast(String action, int id, Bundle bundle) {
		mBroadcast.sendBroadcast(action, id, bundle);
	}

	public SplitClassDbSaveManager getSplitSaveManager() {
		return mSplitSaveManager;
	}

	public void addActivity(Activity activity) {
		synchronized (mActivities) {
			mActivities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (mActivities) {
			mActivities.remove(activity);
		}
	}

	/**
	 * 关闭所有界面
	 */
	public void exit() {
		synchronized (mActivities) {
			for (Activity activity : mActivities) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
			// Cleared after the loop, so activities that call removeActivity while finishing find
			// nothing left to remove, and the next screen starts a fresh list.
			mActivities.clear();
		}
	}

	/**
	 * 停止所有后台服务（退出登录时）
	 */
	public void closeAllService(Context context) {
		// Each service is stopped by its own intent; stopping one that is not running has no
		// effect.
		context.stopService(new Intent(context, WebSocketService.class));
		context.stopService(new Intent(context, SendChatMessageService.class));
		context.stopService(new Intent(context, PullService.class));
		context.stopService(new Intent(context, PollService.class));
		context.stopService(new Intent(context, ChatRefreshService.class));
		context.stopService(new Intent(context, RefreshMessageService.class));
	}

	/**
	 * 账号在别处登录或被服务器退出后，通知各界面关闭（"login_out"）。
	 */
	public void loginOut() {
		// Goes through DataBroadcast, so only receivers registered inside this app for the
		// login_out action receive it.
		sendBroadcast("login_out", 1048579);
	}
}
