/*
 * Runs the app's main screen: a four-tab host, the background services, a profile request and an
 * in-app update flow. initData builds the tabs, registers a system-dialogs receiver, starts the
 * services, requests the profile and launches CheckUpdateTask. Profile replies come back through
 * onReceive under the "profile" action, and a successful account is saved locally with the current
 * auth token. An update goes from CheckUpdateTask to initUpdateDialog, then startDownload and
 * DownloadTask, then a signature check, and finally an installer intent. isTurnBack is set by the
 * receiver and read once by onResume to request the profile again.
 */
package com.syvitia.android.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.UpdateInfo;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.APPAccountDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.fragment.FindTabsFragment;
import com.syvitia.android.main.fragment.MyTabsFragment;
import com.syvitia.android.main.fragment.SchoolTabsFragment;
import com.syvitia.android.map.MapUtil;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.UpdateHandler;
import com.syvitia.android.newdevelop.parenting.HomeParentingFragment;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.TreeMap;

public class CaiHongMainActivity extends BaseFragmentActivity {
	/**
	 * Subfolder of the external cache dir where DownloadTask writes the APK.
	 */
	private static final String DOWNLOAD_APKDIR = "download_apk";
	public static Boolean flag = true;
	SharePreferenceUtil spUtils;
	/**
	 * Set by the first back press and cleared by a delayed runnable 2000 ms later; a second press
	 * inside that window exits.
	 */
	private boolean doubleBackToExitPressedOnce = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	private FragmentTabHost mTabHost;

	/* 定义数组来存放Fragment界面 */
	private Class fragmentArray[] = { SchoolTabsFragment.class, HomeParentingFragment.class, FindTabsFragment.class,
			MyTabsFragment.class };

	/* 定义数组来存放按钮图片 */
	private int mImageViewArray[] = { R.drawable.tab_school_selector, R.drawable.tab_parenting_selector,
			R.drawable.tab_find_selector, R.drawable.tab_my_selector };

	/* Tab选项卡的文字 */
	private int mTextviewArray[] = { R.string.tab_display_school, R.string.tab_display_parenting,
			R.string.tab_display_find, R.string.tab_display_my };

	/**
	 * Assigned in initView before the tab loop, so getTabItemView must not run before initView.
	 */
	private LayoutInflater layoutInflater;

	@Override
	protected void findViewById() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Created first because the tab-change listener and onBackPressed both write through
		// spUtils.
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		initView();

		// MapUtil is set up here and torn down in onDestroy with the same getInstance call.
		MapUtil.getInstance(this);

		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example on a
		// Home press; the receiver only sets isTurnBack, and onDestroy unregisters it.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		startService();
		getAccoutMessage();

		// The version check runs off the main thread; onPostExecute shows the dialog on the UI
		// thread.
		new CheckUpdateTask().execute();
	}

	// 开启服务
	public void startService() {
		startWebSocketService();
		startSendMessageService();
		this.startService(new Intent(this, PullService.class));
	}

	// 关闭服务
	public void closeService() {
		stopSendMessageService();
		stopWebSocketService();
	}

	/* 开启发送聊天消息服务 */
	public void startSendMessageService() {
		Intent intent = new Intent(this, SendChatMessageService.class);
		this.startService(intent);
	}

	/* 关闭发送消息服务，在客户端退出时调用 */
	public void stopSendMessageService() {
		Intent intent = new Intent(this, SendChatMessageService.class);
		this.stopService(intent);
	}

	/* 开启webSocket服务 */
	public void startWebSocketService() {
		Intent intent = new Intent(this, WebSocketService.class);
		this.startService(intent);
	}

	/* 关闭webSocket服务 */
	public void stopWebSocketService() {
		Intent intent = new Intent(this, WebSocketService.class);
		this.stopService(intent);
	}

	/* 初始化布局 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		// setup must come before any addTab; R.id.realtabcontent is the container whose fragment
		// is swapped on each tab change.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		mTabHost.getTabWidget().setDividerDrawable(null);

		// fragmentArray, mImageViewArray and mTextviewArray are parallel: index i in each
		// describes the same tab, so all three must keep the same length and order.
		int count = fragmentArray.length;

		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			String textString = getResources().getString(mTextviewArray[i]);
			// The tag is the localized tab title, so tags differ between locales.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textString).setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置Tab按钮的背景
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.jz_tab_bg);
		}
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tag) {
				// The flag is written as true on every tab change; the tag is not checked, so any
				// tab switch sets it.
				spUtils.writeBooleanValue("is_turnto_parenting", true);

			}
		});

	}

	/* 设置第一个页面 */
	public void SetTab() {
		mTabHost.setCurrentTab(0);
	}

	/* 给Tab按钮设置图标和文字 */
	private View getTabItemView(int index) {
		// Inflated with a null parent because the TabHost attaches the view itself when it is used
		// as the indicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These action strings must match the ones compared in onReceive.
		filter.addAction("login_out");
		filter.addAction("profile");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int handlerType, Bundle extraData) {
		super.onReceive(action, handlerType, extraData);

		// "login_out" is matched case-sensitively, while "profile" ignores case.
		if (action.equals("login_out")) {
			finish();
		} else if (action.equalsIgnoreCase("profile")) {
			// Only this handlerType is treated as a profile reply; a null handler or a non-zero
			// code is ignored.
			if (handlerType == 1048581) {
				LoginHandler profileHandler = (LoginHandler) extraData.get("account_profile");
				if (profileHandler != null) {
					if (profileHandler.code == 0) {
						if (profileHandler.data != null) {
							APPAccount mAppAcount = profileHandler.data;
							// The auth token is copied from the account manager before insert, so
							// the stored record carries the current token.
							mAppAcount.settoken(AppContext.getInstance().mAccountManager.getAuthToken());
							APPAccountDbUtils mAPPAppAccountDbUtils = new APPAccountDbUtils(
									AppContext.getInstance().mDbManager);
							mAPPAppAccountDbUtils.insertAPPAccount(mAppAcount);
						}
					}
				}
			}
		}
	}

	// 获取详细信息
	private void getAccoutMessage() {
		TreeMap<String, String> paramsMap = new TreeMap<>();
		int user_id = AppContext.getInstance().mAccountManager.getUUid();
		paramsMap.put("user_id", user_id + "");
		// No result is read here; profile replies are handled in onReceive under the "profile"
		// action.
		AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/profile/info", paramsMap);
	}

	class CheckUpdateTask extends AsyncTask<Void, Void, UpdateHandler> {

		@Override
		protected UpdateHandler doInBackground(Void... params) {
			// Runs on the background thread because sendHttpGetRequest returns the response body
			// synchronously.
			return checkNewVersion();
		}

		@Override
		protected void onPostExecute(UpdateHandler result) {
			super.onPostExecute(result);
			try {
				// A null result (no network, an empty response or a JSON parse failure) or a
				// non-zero code shows no dialog.
				if (result != null && result.code == 0) {
					initUpdateDialog(result.data);
				}
			} catch (IllegalArgumentException ex) {

			} catch (Exception ex) {

			}
		}

		private UpdateHandler checkNewVersion() {
			if (NetUtils.hasNetwork(mCurrentActivity)) {// 有网络
				TreeMap<String, String> paramsMap = new TreeMap<>();
				// The current versionName is sent as "ver"; the server's reply decides whether an
				// update is offered.
				paramsMap.put("ver", UIUtils.getAppVersionName(mCurrentActivity));
				String response = AppContext.getInstance().mHomeNetManager
						.sendHttpGetRequest("api/v1609/version/check", paramsMap);
				if (!TextUtils.isEmpty(response)) {
					LogUtils.e("--------CaiHongMainActivity", "---" + response);
					try {
						// The reply is mapped to UpdateHandler; a JsonParseException yields null,
						// which onPostExecute ignores.
						return new Gson().fromJson(response, UpdateHandler.class);
					} catch (JsonParseException e) {
						return null;
					}
				}
			}
			return null;
		}
	}

	private Dialog mEditDialog;

	private void initUpdateDialog(final UpdateInfo updateInfo) {
		mEditDialog = new Dialog(this, R.style.dayan_setpwdsuccess_dialog);
		mEditDialog.setContentView(R.layout.dialog_update_version);

		TextView version_text = (TextView) mEditDialog.findViewById(R.id.tv_update_version);
		String str_version = "新版本号：" + updateInfo.current_version;
		version_text.setText(str_version);

		TextView eText = (TextView) mEditDialog.findViewById(R.id.tv_update_content);
		eText.setText(updateInfo.update_discription);

		TextView tv_warning = (TextView) mEditDialog.findViewById(R.id.tv_update_tip);
		TextView tv_cancel = (TextView) mEditDialog.findViewById(R.id.tv_modify_cancel);
		// Optional update: the cancel button is shown. Forced update: the warning tip is shown and
		// Back cannot cancel, so the sure button is the only way out.
		if (!updateInfo.force_upgrade) {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mEditDialog.dismiss();
				}
			});
		} else {
			tv_warning.setVisibility(View.VISIBLE);
			mEditDialog.setCancelable(false);
		}

		TextView tv_sure = (TextView) mEditDialog.findViewById(R.id.tv_modify_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (updateInfo != null) {
					mEditDialog.dismiss();
					// The dialog is dismissed before the download starts, and the download then
					// reports progress only through the notification.
					CaiHongMainActivity.this.startDownload(updateInfo);
				}

			}
		});
		// Touching outside never dismisses the dialog, whether or not the update is forced.
		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.setOwnerActivity(this);
		if (mEditDialog != null) {

			Activity activity = mEditDialog.getOwnerActivity();
			// The check result arrives asynchronously, so the activity may already be finishing;
			// showing a dialog then would fail with a window-token error.
			if (activity != null && !activity.isFinishing()) {
				mEditDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This result code sends the user back to the first tab, whatever the requestCode.
		if (resultCode == 10011) {
			mTabHost.setCurrentTab(0);
		}
	}

	private boolean isTurnBack = false;

	@Override
	protected void onResume() {
		super.onResume();

		// A profile refetch happens only after the system-dialogs broadcast. Resetting the flag
		// limits it to one refetch per such event.
		if (isTurnBack) {
			getAccoutMessage();
		}
		isTurnBack = false;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases what initData set up: the MapUtil instance and the Home-key receiver.
		MapUtil.getInstance(mCurrentActivity).Destory();
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	// 两次返回键退出
	@Override
	public void onBackPressed() {
		// Example: a press at t=0 shows the toast; a press at t=1.5 s exits; a press at t=2.5 s
		// would only show the toast again.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			// "appLunch" is set to false only on this confirmed exit path.
			spUtils.writeBooleanValue("appLunch", false);
			return;
		}
		this.doubleBackToExitPressedOnce = true;
		ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
		// The Handler is created on the main thread, so the reset runs there and needs no
		// synchronization with onBackPressed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doubleBackToExitPressedOnce = false;
			}
		}, 2000);
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				isTurnBack = true;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Accepts the downloaded APK only if it is readable and signed, has this app's package name,
	 * and carries the same signature array as the installed app. It returns false if any check
	 * fails or this package cannot be found.
	 */
	private boolean hasMatchingSignature(File file) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Arrays.equals compares element by element in order using Signature.equals.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startDownload(UpdateInfo updateInfo) {
		// A null update or an empty download_url does nothing, with no notification and no task.
		if (updateInfo != null && !TextUtils.isEmpty(updateInfo.download_url)) {
			// The notification is prepared before the task starts; DownloadTask later updates it
			// and clears it.
			AppContext.getInstance().mNotificationUtils.prepareNotifaction(
					getString(com.upyun.library.R.string.app_name),
					getString(R.string.update_downloading), R.drawable.ic_launcher);
			DownloadTask mTask = new DownloadTask(CaiHongMainActivity.this);
			mTask.execute(updateInfo.download_url);
		}
	}

	/* 下载新版本APK的任务 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		private String filepath;
		public int fileLength = 0;

		/**
		 * Creates the download directory if it is missing. The file name is fixed, so each
		 * download overwrites the previous APK.
		 */
		public DownloadTask(Context context) {
			this.context = context;
			File file = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator
					+ DOWNLOAD_APKDIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + DOWNLOAD_APKDIR
					+ File.separator + "syvitia.apk";
		}

		@Override
		protected String doInBackground(String... sUrl) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off; the finally block
			// releases it on every return path.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wakeLock.acquire();
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				long sTime = System.currentTimeMillis();
				// 实际下载
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				final int ResponseCode = connection.getResponseCode();
				// A 301 or 302 reopens the connection at the Location header, trying both casings
				// of the name; any other non-200 code returns "fail" at once.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					if (ResponseCode == 301 || ResponseCode == 302) {
						String redirectURL = connection.getHeaderField("Location");
						if (redirectURL == null) {
							redirectURL = connection.getHeaderField("location");
						}
						url = new URL(redirectURL);
						connection = (HttpURLConnection) url.openConnection();
						connection.connect();
					} else {
						return "fail";
					}
				}

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(filepath);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// Each read fills up to 4096 bytes; count is the number actually read, and only
				// that many are written.
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						// Cancelling returns "fail"; the finally block still closes the streams
						// and releases the wake lock.
						return "fail";
					}
					total += count;
					// publishing the progress....

					final long cTime = System.currentTimeMillis();
					// Progress is throttled to at most once per 1500 ms and carries the byte
					// total, not a percentage. Example: reaching 300000 bytes 1.6 s after the last
					// update publishes 300000.
					if ((cTime - sTime) > 1500) {
						publishProgress((int) (total));

						sTime = cTime;
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				return "fail";
			} finally {
				// The output is closed before the input; an IOException from either close is
				// ignored.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
				wakeLock.release();
			}
			return "success";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// The notification gets both the total length and the bytes so far; no percentage is
			// computed here.
			AppContext.getInstance().mNotificationUtils.updateDownloadProgress(fileLength, values[0]);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The notification is cleared on every outcome before any toast or install.
			AppContext.getInstance().mNotificationUtils.clearNotify();

			if (!result.equals("fail")) {
				File file = new File(filepath);
				// An empty or missing file shows the not-exists toast instead of starting the
				// installer.
				if (file != null && file.length() > 0) {
					// A file that fails the signature check is deleted, so a rejected APK is never
					// offered for install.
					if (!hasMatchingSignature(file)) {
						file.delete();
						ToastUtils.showLongToast(CaiHongMainActivity.this, "下载APK文件失败！");
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// A file Uri with the APK MIME type opens the system package installer.
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					ToastUtils.showLongToast(CaiHongMainActivity.this, "APK文件不存在！");
				}
			} else {
				ToastUtils.showLongToast(CaiHongMainActivity.this, "下载APK文件失败！");
			}
		}
	}
}
