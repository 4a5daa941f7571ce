/*
 * Decides where the app goes on launch. onResume checks the locally stored account: with none, the
 * login flow starts after 1.5 s; with one, a check request is posted, and onReceive handles its
 * login_check_repeat broadcast. Every transition goes through the handler's three message codes.
 * The login path always logs the device out on the server and wipes local account state before
 * opening LoginActivity. The main path marks the login valid, then opens the main screen or the
 * screen named by the activity extra.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.APPAccountDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.CheckRepeatHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.parenting.UMengPushDetailActivity;
import com.syvitia.android.photowall.AlbumWallActivity;
import com.syvitia.android.utils.DbUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class SplashActivity extends BaseActivity {

	private final static String TAG = "SplashActivity";
	private static final int START_LOGIN_TAB = 0x000;
	private static final int START_MAIN_TAB = 0x001;
	private static final int LOGIN_CHECK_FAIL = 0x002;
	private static final int SPLASH_DISPLAY_TIME = 1500;
	private TextView mTitle;
	private AlertDialog mTips;
	private Dialog mUpdateAlertDialog;
	/**
	 * Counts re-checks after failed check broadcasts. Nothing resets it on resume, so this
	 * instance makes at most three retries in its lifetime.
	 */
	private int loginCheckRetries = 0;
	/**
	 * Routing extras read in initData. mActivity picks the target screen in init_MainTabs, and
	 * both values are passed to whichever next screen is opened.
	 */
	private String mActivity;
	private String info;
	private SharePreferenceUtil spUtils;
	private APPAccount mAPPAccount;
	private APPAccountDbUtils mAppAccountDbUtils;

	/**
	 * Sets the appLunch flag in the caihong preferences every time the splash is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		spUtils.writeBooleanValue("appLunch", true);
	}

	/**
	 * Created during field initialisation on the UI thread, so every navigation step scheduled
	 * below runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_LOGIN_TAB:
				init_Login();
				break;
			case START_MAIN_TAB:
				// 用户ID,token设置为有效
				AppContext.getInstance().mAccountManager.LoginSuccess();
				init_MainTabs();
				break;
			// Worked case: the first failure raises the count to 1 and checks again, and failures
			// at counts 1 and 2 retry once more each. At count 3 only the toast is shown and
			// nothing further is scheduled, so the screen stays on the splash.
			case LOGIN_CHECK_FAIL:
				if(loginCheckRetries<3){
					loginCheckRetries++;
					checklogin();
				}else{
					ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
				}
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initTitle() {

	}

	/**
	 * mAppAccountDbUtils built here is what isHasLogined reads in onResume. AppContext is
	 * initialised first because the account utilities are built from its mDbManager.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

		mActivity = getIntent().getStringExtra("activity");
		info = getIntent().getStringExtra("info");

		AppContext.initialize(getApplicationContext());
		mAppAccountDbUtils = new APPAccountDbUtils(
				AppContext.getInstance().mDbManager);
		MobclickAgent.openActivityDurationTrack(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen repeats the check.
		if (isHasLogined()) {
			checklogin();
		} else {
			// The delay matches SPLASH_DISPLAY_TIME, keeping the splash visible for 1.5 s before
			// the logout-and-login flow.
			handler.sendEmptyMessageDelayed(START_LOGIN_TAB, 1500);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("login_check_repeat");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * 检查是否已经登陆
	 */
	private boolean isHasLogined() {
		boolean result = false;

		mAPPAccount = mAppAccountDbUtils.queryAPPAccount();

		if ((mAPPAccount != null) && (mAPPAccount.getuser_id() != 0)) {

			Log.i(TAG, "----app account user id-------- "
					+ mAPPAccount.getuser_id());
			result = true;
		}

		return result;
	}

	/**
	 * With no network it toasts and goes straight to the login path, without retrying. Otherwise
	 * it posts app and device details with the account manager's uuid as a string, so 0 is sent as
	 * "0". No result is returned here; the answer is handled in onReceive.
	 */
	private void checklogin() {
		boolean mIsNetworkAvailable = NetUtils.hasNetwork(mCurrentActivity);
		if (!mIsNetworkAvailable) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
			handler.sendEmptyMessageDelayed(START_LOGIN_TAB, 0);
		} else {
			TreeMap<String, String> params = new TreeMap<String, String>();
			String user_id = AppContext.getInstance().mAccountManager
					.getUUid() + "";
			Log.i(TAG, "account user id-------- " + user_id);
			params.put("uuid", user_id);
			params.put("identifier",
					UIUtils.getAppPackageName(getApplicationContext()));
			params.put("app_version",
					UIUtils.getAppVersionName(getApplicationContext()));
			params.put("os", "android");
			params.put("os_version", UIUtils.getOsVersion());
			params.put("device_model", UIUtils.getDeviceName());
			params.put("device_id",
					UIUtils.getPhoneUid(getApplicationContext()));
			AppContext.getInstance().mHomeNetManager.sendPostRequest(
					"api/v1609/users/check", params);
		}
	}

	/**
	 * 登录broadcast
	 */
	@Override
	public void onReceive(final String action, final int type,
			final Bundle bundle) {
		super.onReceive(action, type, bundle);

		// Only the check action is handled. On the success type, a reply code other than 0 goes to
		// login. With code 0 the state string is parsed as an integer: 0 or 1 opens the main UI, 2
		// shows the repeat-login dialog, whose button leads to login, and any other value goes to
		// login. The failure type hands off to the retry logic in the handler.
		if (action.equalsIgnoreCase("login_check_repeat")) {
			// 请求成功
			if (type == 1048581) {

				Log.i(TAG, "----login check repeat success-------- ");
				CheckRepeatHandler checkRepeathandler = (CheckRepeatHandler) bundle
						.get("check_repeat");
				if (checkRepeathandler.code == 0) {
					if (handler != null) {

						Log.i(TAG, "check repeat code-------- "
								+ checkRepeathandler.code);
						Log.i(TAG, "check repeat msg-------- "
								+ checkRepeathandler.data.msg);
						Log.i(TAG, "check repeat state-------- "
								+ checkRepeathandler.data.state);
						String result_state = checkRepeathandler.data.state;
						int iresult_state = Integer.parseInt(result_state);

						switch (iresult_state) {
						case 0:
							handler.sendEmptyMessageDelayed(START_MAIN_TAB, 0);
							break;
						case 1:
							handler.sendEmptyMessageDelayed(START_MAIN_TAB, 0);
							break;
						case 2:
							String str = mCurrentActivity.getResources()
									.getString(R.string.repeat_login_msg);
							showDialog(str);
							break;
						default:
							handler.sendEmptyMessageDelayed(START_LOGIN_TAB, 0);
							break;
						}

					} else {
						handler.sendEmptyMessageDelayed(START_LOGIN_TAB, 0);
					}
				} else {
					handler.sendEmptyMessageDelayed(START_LOGIN_TAB, 0);
				}

			// 请求失败
			} else if (type == 1048580) {
				Log.i(TAG, "----login check repeat fail-------- ");
				handler.sendEmptyMessage(LOGIN_CHECK_FAIL);
			}
		}
	}

	/**
	 * Built fresh on each call and kept in mTips so the button listener can dismiss it. The
	 * button's only action is to start the login path.
	 */
	public void showDialog(String msg) {
		mTips = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(msg)
				.setPositiveButton(R.string.btn_dialog_sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mTips.dismiss();
								init_Login();
							}
						}).create();
		mTips.show();
	}

	/** 开启主 UI */
	public void init_MainTabs() {
		Intent intent = null;
		// An empty mActivity, or one that is none of the cases below, opens the main UI.
		if (TextUtils.isEmpty(mActivity)) {
			intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
		} else {
			switch (mActivity) {
			case "system_message":// 系统消息
			case "message":// 有新消息,未读,我的
			case "issue": {// 家园互动(发布家园互动)
				intent = new Intent(mCurrentActivity,
						UMengPushDetailActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("activity", mActivity);
				break;
			}
			case "album": // 相册跳转
				intent = new Intent(mCurrentActivity, AlbumWallActivity.class);
				break;
			default:
				intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
				break;
			}

		}
		// finish() after the start removes the splash from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
		finish();
	}

	/** 开启登录UI */
	public void init_Login() {
		// Runs the logout request off the UI thread. The move to login happens only after it
		// completes.
		new LogoutTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateAlertDialog != null && mUpdateAlertDialog.isShowing()) {
			mUpdateAlertDialog.cancel();
		}
	}

	/**
	 * Posts a logout on a background thread with the current uuid, the package name and the device
	 * id; an id of 0 is sent as an empty user_id. onPostExecute clears services, the stored
	 * account, the cache and the login state, then opens LoginActivity. It does this whatever the
	 * reply, including a null from a parse failure.
	 */
	class LogoutTask extends AsyncTask<Void, Void, ResultHandler> {

		@Override
		protected ResultHandler doInBackground(Void... params) {
			TreeMap<String, String> tree_params = new TreeMap<String, String>();
			int id = AppContext.getInstance().mAccountManager
					.getUUid();
			String user_id = "";
			if (id != 0) {
				user_id = id + "";
			}
			tree_params.put("user_id", user_id);

			tree_params.put("identifier", UIUtils
					.getAppPackageName(mCurrentActivity));
			tree_params.put("device_id",
					UIUtils.getPhoneUid(mCurrentActivity));

			String result = AppContext.getInstance().mHomeNetManager
					.sendHttpPostRequest("api/v1609/users/logout", tree_params);

			Gson gson = new Gson();
			ResultHandler handler;
			try {
				handler = gson.fromJson(result, ResultHandler.class);
			} catch (JsonParseException e) {
				handler = null;
			}
			
			return handler;
		}

		@Override
		protected void onPostExecute(ResultHandler result) {
			super.onPostExecute(result);
			AppContext.getInstance().closeAllService(mCurrentActivity);
			AppContext.getInstance().mAccountManager
					.getAPPAccountDbUtils().loginOut();
			DbUtils.clearCache();
			AppContext.getInstance().mAccountManager.LoginOut();
			// 跳登录
			Intent intent = new Intent(mCurrentActivity, LoginActivity.class);
			// Passes the routing extras on to LoginActivity.
			intent.putExtra("activity", mActivity);
			intent.putExtra("info", info);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
			finish();
		}

	}

}
