/*
 * Drives a three-step password reset: the user enters a phone number to request an SMS code,
 * enters that code to have it checked, then enters a new password. Each step sends a request
 * through the app's home net manager, and the reply arrives later as a broadcast handled in
 * onReceive. onReceive moves mCurrentLayoutState forward by switching which of three layouts is
 * visible. A background countdown thread posts seconds to a Handler that disables the get-code
 * button for 60 seconds; the last request time is kept in shared preferences, so the wait survives
 * leaving the screen.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.APPAccountDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.SetPasswordHandler;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.TreeMap;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * States of the flow, in order: phone entry, code entry, new password. switchLayout shows one
	 * layout per state and handlerBackClick steps back one state.
	 */
	private final static int REGIST = 201;
	private final static int CHECKCODE = 202;
	private final static int PASSWORD_SET = 203;

	/**
	 * Preference key that holds the phone number from a successful code request until a successful
	 * code check, so checkAuthCode can still find the number when mPhoneNumber is null.
	 */
	private final static String MOBILE = "mobile";


	private AccountManager mAccountManager;
	private APPAccountDbUtils mAppAccountDbUtils;

	private LinearLayout mRegistLayout;
	private LinearLayout mCheckcodeLayout;
	private LinearLayout mPasswordsetLayout;
	private ImageView mBackImgBtn;

	private int mCurrentLayoutState;

	private TextView mTitleNameView;
	private TextView mCheckCodeTextView;

	private Button mGetCodeBtn;
	private Button mCheckCodeBtn;
	private Button mPasswordSet;
	private Button mHasGetBtn;

	private EditText mPasswordEditText;
	private EditText mPasswordCheckEText;
	private EditText mAuthCodeEditText;
	private EditText mPhoneNumberEditText;
	private EditText mUserName;
	private TextView mUserNameTv;

	private Dialog mTipsDialog;

	private AlertDialog mDialog;

	/**
	 * Loop flag for the countdown thread; onDestroy clears it so the thread stops at its next
	 * pass.
	 */
	private boolean isRun = true;

	/**
	 * Number typed when the code was requested; it stays null until the get-code button is used in
	 * this instance.
	 */
	private String mPhoneNumber;

	private ProgressDialog mProgressDialog;

	private SharePreferenceUtil mCommonSp;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_regist_layout;
	}

	@Override
	protected void findViewById() {
		mTitleNameView = (TextView) findViewById(R.id.title_name);
		mBackImgBtn = (ImageView) findViewById(R.id.back);
		mBackImgBtn.setVisibility(View.VISIBLE);
		mBackImgBtn.setOnClickListener(this);

		mRegistLayout = (LinearLayout) findViewById(R.id.ll_regst_layout);
		mCheckcodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode_layout);
		mPasswordsetLayout = (LinearLayout) findViewById(R.id.ll_passwordset_layout);

		mGetCodeBtn = (Button) findViewById(R.id.bt_get_code);
		mCheckCodeBtn = (Button) findViewById(R.id.bt_auth_code);
		mPasswordSet = (Button) findViewById(R.id.bt_password_set);
		mHasGetBtn = (Button) findViewById(R.id.bt_hasget_code);
		// The reset screen reuses the registration layout, so this button and the user name row
		// below stay hidden.
		mHasGetBtn.setVisibility(View.INVISIBLE);

		mGetCodeBtn.setOnClickListener(this);
		mCheckCodeBtn.setOnClickListener(this);
		mPasswordSet.setOnClickListener(this);

		mCheckCodeTextView = (TextView) findViewById(R.id.tv_2_checkcode);
		mCheckCodeTextView.setOnClickListener(this);

		mPasswordEditText = (EditText) findViewById(R.id.et_password);
		mPasswordCheckEText = (EditText) findViewById(R.id.et_password_check);
		mAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
		mPhoneNumberEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
		mUserName = (EditText) findViewById(R.id.et_username);
		mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
		mUserNameTv.setVisibility(View.GONE);
		mUserName.setVisibility(View.GONE);
	}

	@Override
	protected void initTitle() {
		mTitleNameView.setText(R.string.title_resetpassword);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mCurrentLayoutState = REGIST;
		mAccountManager = AppContext.getInstance().mAccountManager;
		mAppAccountDbUtils = new APPAccountDbUtils(AppContext.getInstance().mDbManager);

		mCommonSp = new SharePreferenceUtil(mCurrentActivity, "sp_common");
		initEditText();
		isRun = true;
		// Resumes any countdown left from a code request made in the last 60 seconds, so reopening
		// the screen does not re-enable the button early.
		TimeOFCode(1);
	}

	private void initEditText() {
		String phoneNumber = AppContext.getInstance().mAccountManager.getAPPAccount().getmobile();
		// Only a non-empty stored mobile is filled in, and the field is then locked so the user
		// cannot edit that number.
		if(phoneNumber != null && phoneNumber.length() > 0) {
			mPhoneNumberEditText.setText(phoneNumber);
			mPhoneNumberEditText.setFocusable(false);
			mPhoneNumberEditText.setFocusableInTouchMode(false);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter actionFilter) {
		// These must match the actions onReceive tests; without them its branches never run.
		actionFilter.addAction("notify_auth_resetpwd_code");
		actionFilter.addAction("notify_auth_resetpwd_code_check");
		actionFilter.addAction("password_setting");

	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int statusCode, Bundle bundle) {
		super.onReceive(action, statusCode, bundle);
		// status 1048580 means the request failed for lack of network
		if(action.equalsIgnoreCase("notify_auth_resetpwd_code")) {
			// Code 0 means the SMS request succeeded: the number is saved for checkAuthCode and
			// the code-entry layout is shown. -1 gives a generic server error toast, while -2 and
			// any other code show the server's message in a dialog.
			if(statusCode != 1048580) {
				ResultHandler mResultHandler = (ResultHandler)bundle.get("bundle_resetpwd_code");
				if(mResultHandler.code == 0) {
					mCommonSp.writeStringValue(MOBILE,mPhoneNumber);
					switchLayout(CHECKCODE);
				}else if(mResultHandler.code == -2) {
					showTipsDialog(mResultHandler.message);
				}else if(mResultHandler.code == -1){
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
				}else{
					showTipsDialog(mResultHandler.message);
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_network_error);
			}
		}
		if(action.equalsIgnoreCase("notify_auth_resetpwd_code_check")) {
			if(statusCode != 1048580) {
				// On success the saved number is cleared, the password layout is shown and the
				// returned login data goes to the account manager; setPassword later reads the
				// user id from that account.
				LoginHandler mLoginHandler = (LoginHandler)bundle.get("bundle_resetpwd_code_check");
				if(mLoginHandler == null) {
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
				}else if(mLoginHandler.code == 0) {
					mCommonSp.writeStringValue(MOBILE,"");
					switchLayout(PASSWORD_SET);
					mAccountManager.LoginSuccess(mLoginHandler.data);
				}else if(mLoginHandler.code == -2) {
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_authcode_overdue);
				} else{
					ToastUtils.showLongToast(mCurrentActivity,mLoginHandler.message);
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_network_error);
			}
		}
		if(action.equalsIgnoreCase("password_setting")) {
			if(statusCode != 1048580) {
				SetPasswordHandler mSetPasswordHandler = (SetPasswordHandler)bundle.get("password_set");
				// Only a zero code acts; a null handler or any other code shows nothing, and only
				// the progress dialog is closed below.
				if(mSetPasswordHandler != null && mSetPasswordHandler.code == 0) {
					SetPasswordHandler.Token mToken = mSetPasswordHandler.data;
					// A non-empty token replaces the one on the current account, which is then
					// written back to the database.
					if(mToken != null && !TextUtils.isEmpty(mToken.getToken())) {
						APPAccount mAPPAccount = mAccountManager.getAPPAccount();
						mAPPAccount.settoken(mToken.getToken());
						mAppAccountDbUtils.insertAPPAccount(mAPPAccount);
					}
					showSuccessTipsDialog();
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_network_error);
			}
		}
		// Runs for every received action, success or failure, so a progress dialog opened by a
		// click closes once its reply arrives.
		dissmissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.bt_get_code){
			mPhoneNumber = mPhoneNumberEditText.getText().toString();
			if(!UIUtils.validateMobilePhonenumber(mPhoneNumber)) {
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_phonenumber_error);
			}else{
				showProgressDialog(R.string.tips_get_authcode);
				// The countdown starts, and its time is stored, before the reply is known, so even
				// a failed request locks the button for 60 seconds.
				TimeOFCode(2);
				getAuthCode(mPhoneNumber);
			}

		}else if(id==R.id.bt_password_set){
			String password = mPasswordEditText.getText().toString();
			String check_pwd = mPasswordCheckEText.getText().toString();
			// Passwords shorter than 6 characters are refused; for example, "abc12" (5 characters)
			// gives the length toast. The two entries must then match exactly, and only the
			// UIUtils.sha1Hash result is sent.
			if(TextUtils.isEmpty(password) || password.length() < 6) {
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_password_length);
			}else if(password.equals(check_pwd)){
				setPassword(UIUtils.sha1Hash(password));
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_password_check_error);
			}
		}else if(id==R.id.bt_auth_code){
			String mAuthCode = mAuthCodeEditText.getText().toString();
			if(TextUtils.isEmpty(mAuthCode)) {
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_authcode_exception);
			}else{
				showProgressDialog(R.string.tips_check_authcode);
				// mPhoneNumber can be null here if no code was requested in this instance;
				// checkAuthCode then falls back to the saved preference.
				checkAuthCode(mAuthCode,mPhoneNumber);
			}
		}else if(id==R.id.back){
			handlerBackClick(mCurrentLayoutState);
		}
	}

	// Updates the "get code" button with the remaining countdown seconds
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Values 1 to 60 show the count and disable the button; 0 restores the plain label and
			// re-enables it; any other value is ignored.
			int seconds = msg.what;
			String btn_getcode = getResources().getString(R.string.register_btn_getcode);
			if(seconds<=60 && seconds > 0){
				mGetCodeBtn.setText(btn_getcode+"("+seconds+")");
				mGetCodeBtn.setClickable(false);
				mGetCodeBtn.setBackgroundResource(R.color.gray_3);
			}else if(seconds==0) {
				mGetCodeBtn.setText(btn_getcode);
				mGetCodeBtn.setClickable(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.button_green_selector);
			}
		}
	};

	// mode 1 resumes a running countdown, mode 2 starts a new 60 second one
	public void TimeOFCode(final int mode){
		new Thread(new Runnable() {
			@Override
			public void run() {
				int secondsLeft = 0;
				long new_time = System.currentTimeMillis();
				// Example: if the stored request is 25 s old, time is 25 and the countdown resumes
				// at 35. At 60 s or more, or with no stored time (default 0), secondsLeft stays 0,
				// and a single 0 message just enables the button.
				if(mode == 1) {
					long old_time = mCommonSp.getLongValue("lastrequesttiem",0);
					long time = (new_time - old_time)/1000;
					if(time < 60) {
						secondsLeft = 60-(int)time;
					}
				}else if(mode == 2) {
					secondsLeft = 60;
					mCommonSp.writeLongValue("lastrequesttiem",new_time);
				}
				// Posts secondsLeft down to 0 inclusive, one per second; for example, 60 gives 61
				// messages. Clearing isRun ends the loop early.
				while(secondsLeft>=0 && isRun){
					Message msg = new Message();
					msg.what = secondsLeft;
					handler.sendMessage(msg);
					secondsLeft--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void checkAuthCode(String code, String phonenumber) {
		TreeMap<String, String> params = new TreeMap<String,String>();
		// Falls back to the number saved when the code request succeeded.
		if(TextUtils.isEmpty(phonenumber)) {
			phonenumber = mCommonSp.getStringValue(MOBILE,"");
		}
		if(TextUtils.isEmpty(phonenumber)) {
			// With neither source holding a number, no request is sent and only the toast appears.
			ToastUtils.showLongToast(mCurrentActivity,R.string.tips_authcode_data_error);
		}else{
			params.put("mobile",phonenumber);
			params.put("code", code); // 验证码不hash
			params.put("identifier", UIUtils.getAppPackageName(this));
			params.put("os", "android");
			params.put("os_version", UIUtils.getOsVersion());
			params.put("device_model", UIUtils.getDeviceName());
			params.put("device_id", UIUtils.getPhoneUid(this));
			params.put("app_version", UIUtils.getAppVersionName(this));
			AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/users/sms_code_check",params);
		}
	}

	private void getAuthCode(String phonenumber) {
		TreeMap<String, String> params = new TreeMap<String,String>();
		params.put("mobile", phonenumber);
		AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/users/sms_code",params);
	}

	private void setPassword(String pwd) {
		TreeMap<String, String> params = new TreeMap<String,String>();
		params.put("password", pwd);
		params.put("identifier", UIUtils.getAppPackageName(this));
		params.put("device_id", UIUtils.getPhoneUid(this));
		// The user id comes from the account manager, which was given the code-check login data
		// just before this step became reachable.
		params.put("user_id",""+AppContext.getInstance().mAccountManager.getUUid());
		AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/profile/set_password",params);
	}

	private void switchLayout(int id) {
		// The state is stored first so a back press knows which step is showing.
		mCurrentLayoutState = id;
		switch(id) {
			case REGIST:
				mCheckcodeLayout.setVisibility(View.GONE);
				mRegistLayout.setVisibility(View.VISIBLE);
				mPasswordsetLayout.setVisibility(View.GONE);
				// Refills and locks the phone field that clearEditTextView emptied on the way
				// back.
				initEditText();
				break;
			case CHECKCODE:
				mCheckcodeLayout.setVisibility(View.VISIBLE);
				mRegistLayout.setVisibility(View.GONE);
				mPasswordsetLayout.setVisibility(View.GONE);
				break;
			case PASSWORD_SET:
				mCheckcodeLayout.setVisibility(View.GONE);
				mRegistLayout.setVisibility(View.GONE);
				mPasswordsetLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	private void handlerBackClick(int currentId) {
		// All inputs are cleared before the step changes. Going back to phone entry refills the
		// number only when the account has a mobile.
		clearEditTextView();
		switch(currentId) {
			case REGIST:
				onBackPressed();
				break;
			case CHECKCODE:
				switchLayout(REGIST);
				break;
			case PASSWORD_SET:
				switchLayout(CHECKCODE);
				break;
			default:
				onBackPressed();
				break;
		}
	}

	private void clearEditTextView() {
		mPasswordEditText.setText("");
		mPasswordCheckEText.setText("");
		mAuthCodeEditText.setText("");
		mPhoneNumberEditText.setText("");
	}

	private void showTipsDialog(String data) {
		// Closes any previous tips dialog so only one is shown at a time.
		if (mTipsDialog != null && mTipsDialog.isShowing()) {
			mTipsDialog.dismiss();
		}
		mTipsDialog = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(getString(R.string.dialog_title_tips))
				.setMessage(data)
				.setPositiveButton(R.string.btn_dialog_sure,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						mTipsDialog.dismiss();
					}
				}).create();
		mTipsDialog.show();
	}

	private void showProgressDialog(int message) {
		// One progress dialog is created on first use and reused; only its message changes between
		// steps.
		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(message));
		mProgressDialog.show();
	}

	private void dissmissProgressDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void showSuccessTipsDialog() {
		mDialog = new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage("密码修改成功!")
				.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppContext.getInstance().sendBroadcast("reset_password_setting", 1048581);
						mDialog.dismiss();
						ResetPasswordActivity.this.finish();
					}
				}).create();
		// Not cancelable, so the screen closes only through the button, after the reset broadcast
		// has been sent.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown loop, at the latest one sleep later.
		isRun = false;
	}
}
