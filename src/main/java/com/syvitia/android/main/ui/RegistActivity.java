/*
 * Runs a three-step phone account flow on one screen, used both to activate a new account and to
 * reset a password. The user enters a mobile number, then receives and submits a verification
 * code, then sets a password. Each step sends a request through AppContext's mHomeNetManager and
 * moves on only when onReceive gets the matching broadcast with code 0. switchLayout shows one of
 * three panels and records the step in mCurrentLayoutState, which the back button walks in
 * reverse. The code check yields an APPAccount whose user id and token go into the password
 * request, so the steps must run in this order.
 */
package com.syvitia.android.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.RelationshipHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.SetPasswordHandler;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.TreeMap;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key for the number that was just sent a code. checkAuthCode can still find it
     * there if mPhoneNumber is empty, and it is cleared once the code is accepted.
     */
    private static final String MOBILE = "mobile";

    /**
     * Step ids shared by switchLayout and handlerBackClick: REGIST is number entry, CHECKCODE is
     * code entry and PASSWORD_SET is password entry.
     */
    private static final int REGIST = 201;
    private static final int CHECKCODE = 202;
    private static final int PASSWORD_SET = 203;

    private AlertDialog mDialog;

    private EditText mPasswordEditText;

    private EditText mPasswordCheckEText;

    private EditText mAuthCodeEditText;

    private EditText mPhoneNumberEditText;

    private EditText mUserName;
    private TextView mUserNameTv;

    private ImageView mBackImgBtn;

    private TextView mCheckCodeTextView;

    private Button mGetCodeBtn;

    private Button mPasswordSet;

    private Button mCheckCodeBtn;

    private Button mHasGetBtn;
    
    private TextView mTitleNameView;

    private LinearLayout mRegistLayout;

    private LinearLayout mCheckcodeLayout;

    private LinearLayout mPasswordsetLayout;

    /**
     * Number typed at the last get-code tap; it stays null if the user goes straight to code entry
     * through bt_hasget_code.
     */
    private String mPhoneNumber;

    /**
     * Set from the intent for a password reset. In that mode the name field is hidden, the server
     * gets rp=1 and no name, and success ends in a dialog instead of the main screen.
     */
    private boolean mIsResetPassword = false;
    private boolean showCreateChildFlag = true;

    private APPAccountDbUtils mAppAccountDbUtils;

    /**
     * Account returned by a successful code check. setPassword reads its user id and token, and on
     * success it takes the new token and is saved to the database.
     */
    private APPAccount mAPPAccount;

    private SharePreferenceUtil mCommonSp;

    /**
     * Visible step, kept in step by switchLayout; initData starts it at REGIST.
     */
    private int mCurrentLayoutState;
    /**
     * Set from the from_setting extra; it decides what the reset-success dialog does.
     */
    private boolean mIsFromSetting;

    private ProgressDialog mProgressDialog;

    private Dialog mTipsDialog;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_layout;
    }

    @Override
    protected void findViewById() {
    	mTitleNameView = (TextView)findViewById(R.id.title_name);
        mBackImgBtn=(ImageView)findViewById(R.id.back);
        mBackImgBtn.setVisibility(View.VISIBLE);
        mBackImgBtn.setOnClickListener(this);
        mRegistLayout = (LinearLayout) findViewById(R.id.ll_regst_layout);
        mCheckcodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode_layout);
        mPasswordsetLayout = (LinearLayout) findViewById(R.id.ll_passwordset_layout);
        mGetCodeBtn = (Button) findViewById(R.id.bt_get_code);
        mCheckCodeBtn = (Button) findViewById(R.id.bt_auth_code);
        mPasswordSet = (Button) findViewById(R.id.bt_password_set);
        mHasGetBtn = (Button) findViewById(R.id.bt_hasget_code);

        mGetCodeBtn.setOnClickListener(this);
        mCheckCodeBtn.setOnClickListener(this);
        mPasswordSet.setOnClickListener(this);
        mHasGetBtn.setOnClickListener(this);

        mCheckCodeTextView = (TextView) findViewById(R.id.tv_2_checkcode);
        mCheckCodeTextView.setOnClickListener(this);

        mPasswordEditText = (EditText) findViewById(R.id.et_password);
        mPasswordCheckEText = (EditText) findViewById(R.id.et_password_check);
        mAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        mPhoneNumberEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
        mUserName = (EditText) findViewById(R.id.et_username);
        mUserNameTv = (TextView) findViewById(R.id.tv_user_name);
        tv_caihong_phone = (TextView)findViewById(R.id.tv_caihong_phone);
        tv_caihong_phone.setOnClickListener(this);

    }
    private TextView tv_caihong_phone;
   
    @Override
    protected void initTitle() {
    	// Reads mIsResetPassword, which initData fills from the intent.
    	if(mIsResetPassword){
    		mTitleNameView.setText(R.string.title_resetpassword);
    	}else{
    		mTitleNameView.setText(R.string.title_activite_accout);
    	}
    }

    @Override
    protected void initData(Bundle arg0) {
        mIsResetPassword = getIntent().getBooleanExtra("isresetpassword", false);
        mIsFromSetting = getIntent().getBooleanExtra("from_setting", false);
        mCurrentLayoutState = REGIST;

        mAppAccountDbUtils = new APPAccountDbUtils(AppContext.getInstance().mDbManager);

        mCommonSp = new SharePreferenceUtil(mCurrentActivity, "sp_common");

        // In reset mode the name is neither asked for nor sent.
        if (mIsResetPassword) {
            mUserNameTv.setVisibility(View.GONE);
            mUserName.setVisibility(View.GONE);
        }  
        isRun=true;
        // Mode 1 resumes any countdown left from an earlier code request, so reopening the screen
        // within 60 seconds keeps the button locked.
        TimeOFCode(1);
        
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These three actions are the replies that onReceive handles.
        filter.addAction("auth_check_authcode");
        filter.addAction("auth_request_authcode");
        filter.addAction("password_setting");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int result, Bundle bundle) {
        super.onReceive(action, result, bundle);
        // Reply to getAuthCode. Any result other than 1048580 carries a ResultHandler in the
        // bundle; the 1048580 case only shows the network-error toast.
        if (action.equalsIgnoreCase("auth_request_authcode")) {
            if (result != 1048580) {
                ResultHandler resultHandler = (ResultHandler) bundle.get("result_code");
                if (resultHandler.code == 0) {
                    // success send code
                    mCommonSp.writeStringValue(MOBILE, mPhoneNumber);
                    // The number is saved before the switch so that checkAuthCode can recover it
                    // when mPhoneNumber is empty.
                    switchLayout(CHECKCODE);
                } else {
                    // Code -2 and any other non-zero code show the server message in a dialog;
                    // only -1 gets the generic server-error toast.
                    if (resultHandler.code == -2) {
                        showTipsDialog(resultHandler.message);
                    } else if (resultHandler.code == -1) {
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
                    } else {
                        showTipsDialog(resultHandler.message);
                    }
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }

        // check code back
        if (action.equalsIgnoreCase("auth_check_authcode")) {

            if (result != 1048580) {
                // A null LoginHandler is reported as an auth-code exception rather than as a
                // network error.
                LoginHandler loginHandler = (LoginHandler) bundle.get("authresult");
                if (loginHandler != null) {
                    if (loginHandler.code == 0) {
                        // The stored number is no longer needed once the code is accepted.
                        // mAPPAccount must be set here because setPassword depends on its id and
                        // token.
                        mCommonSp.writeStringValue(MOBILE, "");
                        switchLayout(PASSWORD_SET);
                        mAPPAccount = loginHandler.data;
                    } else {
                        // -2 gets a fixed expired-code message; any other failure shows the
                        // server's own text.
                        if (loginHandler.code == -2) {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_overdue);
                        } else {
                            ToastUtils.showLongToast(mCurrentActivity, loginHandler.message);
                        }
                    }
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }

        }

        // password set back
        if (action.equalsIgnoreCase("password_setting")) {

            if (result != 1048580) {
                SetPasswordHandler setPasswordHandler = (SetPasswordHandler) bundle.get("password_set");
                if (setPasswordHandler != null) {
                    if (setPasswordHandler.code == 0) {
                        SetPasswordHandler.Token token = setPasswordHandler.data;
                        // Only a non-empty token updates and saves the account. Without one the
                        // flow still moves on below and the database is left untouched.
                        if (token != null && !TextUtils.isEmpty(token.getToken())) {
                            // cache to database
                            mAPPAccount.settoken(token.getToken());
                            Log.i("regist", "----mIsResetPassword----- " + mIsResetPassword);
                            // The typed name is stored only for activation, which matches what
                            // setPassword sent.
                            if (!mIsResetPassword) {
                                mAPPAccount.setname(mUserName.getText().toString());
                            }
                            mAppAccountDbUtils.insertAPPAccount(mAPPAccount);
                        }

                        if (mIsResetPassword) {
                            Log.i("regist", "----show dialog----- ");
                            showSuccessTipsDialog();
                        } else {
                            Log.i("regist", "----start main tab activity----- ");
                            // Activation success is broadcast before the main screen opens and
                            // this one finishes.
                            AppContext.getInstance().getBroadcast().sendBroadcast("active_success", 1048581);
                            startMainTabsActivity();
                        }

                    }
                }

            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        // Runs after every received action, including failures and unmatched actions, so each
        // request's progress dialog closes whatever the outcome.
        dissmissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bt_get_code) {
            // regist form
            mPhoneNumber = mPhoneNumberEditText.getText().toString();
            // An invalid number stops here, before the countdown starts.
            if (!UIUtils.validateMobilePhonenumber(mPhoneNumber)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_error);
            } else {
                showProgressDialog(R.string.tips_get_authcode);
                // Mode 2 saves the request time and starts the full 60-second lock before the
                // request goes out, so the lock holds even if the request fails.
                TimeOFCode(2);
                getAuthCode(mPhoneNumber);
            }
        } else if (id == R.id.bt_password_set) {
            // password_set form
            String password = mPasswordEditText.getText().toString();
            String check_pwd = mPasswordCheckEText.getText().toString();
            String name = mUserName.getText().toString();
            // Passwords under 6 characters are rejected; for example 'abc12' (length 5) fails. The
            // confirmation must then match exactly.
            if (TextUtils.isEmpty(password) || password.length() < 6) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_length);
            } else if (!password.equals(check_pwd)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_check_error);
            } else {
                // The name is required only in activation mode.
                if (!mIsResetPassword && TextUtils.isEmpty(name)) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_no_name);
                } else {
                    showProgressDialog(R.string.tips_setting_password);
                    // The server receives UIUtils.sha1Hash(password), not the typed text.
                    setPassword(UIUtils.sha1Hash(password), name);
                }
            }
        } else if (id == R.id.bt_auth_code) {
            // checkcode form
            String mAuthCode = mAuthCodeEditText.getText().toString();
            if (TextUtils.isEmpty(mAuthCode)) {
                ToastUtils.showLongToast(mCurrentActivity, "请输入验证码!");
            } else {
                showProgressDialog(R.string.tips_check_authcode);
                // mPhoneNumber may be null here; checkAuthCode then falls back to the stored
                // number.
                checkAuthCode(mAuthCode, mPhoneNumber);
            }
        } else if (id == R.id.back) {
            handlerBackClick(mCurrentLayoutState);
        } else if (id == R.id.tv_2_checkcode) {
            // nothing to do
        } else if (id == R.id.bt_hasget_code) {
        	// Lets a user who already has a code skip requesting a new one.
        	switchLayout(CHECKCODE);
        } else if (id == R.id.tv_caihong_phone) {
        	String phoneNumber = tv_caihong_phone.getText().toString();
        	callFeedbackPhone(phoneNumber);
        }

    }
    /**
     * Used for the support number; the tel: URI takes the label text as it is.
     */
    private void callFeedbackPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
        try {
            startActivity(intent);
        } catch (SecurityException e) {
            // Without the CALL_PHONE permission, the dialer opens with the number filled in.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber)));
        }
    }

    /**
     * Cleared in onDestroy to stop the countdown thread, which checks it before each tick.
     */
    private boolean isRun = true;  
	/**
	 * Mode 1 resumes from the saved timestamp, and mode 2 starts a fresh 60-second count and saves
	 * the time. Any other mode leaves secondsLeft at 0 and sends a single reset tick. Each call
	 * starts its own thread, which posts one message per second to handler.
	 */
	public void TimeOFCode(final int mode) {// 此方法用于实现验证码获取倒计时的功能

        new Thread(new Runnable() {

            int secondsLeft;

            @Override

            public void run() {    
            	long new_time = System.currentTimeMillis(); 
            	if(mode==1){ 
            		long old_time = mCommonSp.getLongValue("lastrequesttiem", 0);
            		// Elapsed whole seconds since the last request. For example, a request 25 s
            		// ago gives time 25 and secondsLeft 35, followed by ticks 35, 34 … 0. With no
            		// saved value old_time is 0, so elapsed time is huge and secondsLeft is 0. A
            		// saved time 10 s in the future gives time -10 and secondsLeft 70, and the
            		// handler ignores ticks above 60.
            		long time = (new_time-old_time)/1000;
					if(time<60){
						secondsLeft = 60 - (int) time;
            		}
            		else{
            			secondsLeft = 0;
            		}
            	}
            	else if(mode==2){
            		secondsLeft = 60;
            		mCommonSp.writeLongValue("lastrequesttiem", new_time);
            	}
				// Counts down to and including 0, so the last message re-enables the button unless
				// isRun was cleared first.
				while (secondsLeft >= 0) {    
                	if(isRun){
	                    Message msg = new Message();    
	                    // The remaining seconds travel in msg.what.
	                    msg.what = secondsLeft; 
	                    handler.sendMessage(msg);
	                    secondsLeft--;    
                    
	                    try {    
	                        Thread.sleep(1000);    
	                    } catch (InterruptedException e) {    
	                        e.printStackTrace();    
	                    }   
                	} else {
                		break;
                	}
                }
            }
        }).start();
    }

    /**
     * Built while the activity is constructed, so it is bound to the main thread's looper.
     * handleMessage therefore updates the button there, even though the messages come from the
     * countdown thread.
     */
    final Handler handler = new Handler() {    
        @Override    
        public void handleMessage(Message msg) {    
            super.handleMessage(msg); 
            int num = msg.what;
            String old_text = getResources().getString(R.string.register_btn_getcode);
            // A value from 1 to 60 shows the remaining seconds and locks the button; 0 restores
            // the plain label and the green style; any other value changes nothing.
            if(num <=60 && num > 0) {    
                mGetCodeBtn.setText(old_text+"(" + num + ")");
                mGetCodeBtn.setClickable(false);
                mGetCodeBtn.setBackgroundResource(R.color.gray_3);
            } else if(num == 0){ 
                mGetCodeBtn.setText(old_text);
                mGetCodeBtn.setClickable(true);
                mGetCodeBtn.setBackgroundResource(R.drawable.button_green_selector);
            }      
        }    
    };
    /**
     * Uses the number saved in sp_common when none is given. With neither, it only shows a toast
     * and sends nothing. The reply arrives as auth_check_authcode.
     */
    private void checkAuthCode(String authcode, String mobilenumber) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        if (TextUtils.isEmpty(mobilenumber)) {
            mobilenumber = mCommonSp.getStringValue(MOBILE, "");
        }
        if (TextUtils.isEmpty(mobilenumber)) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);
        } else {
            params.put("mobile", mobilenumber);
            params.put("code", authcode);
            params.put("identifier", UIUtils.getAppPackageName(this));
            params.put("os", "android");
            params.put("os_version", UIUtils.getOsVersion());
            params.put("device_model", UIUtils.getDeviceName());
            params.put("device_id", UIUtils.getPhoneUid(this));
            params.put("app_version", UIUtils.getAppVersionName(this));
            AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/users/token", params);
        }

    }

    /**
     * Asks the server to send a code, with rp=1 marking a reset request. The reply arrives as
     * auth_request_authcode.
     */
    private void getAuthCode(String mobilenumber) {

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobilenumber);
        if (mIsResetPassword) {
            params.put("rp", "1");
        }
        AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/users/register", params);
    }

    /**
     * Needs mAPPAccount from a successful code check. Its user id goes into the parameters and,
     * together with its token, is also passed as extra request arguments. The reply arrives as
     * password_setting.
     */
    private void setPassword(String password, String userName) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("password", password);
        if (!mIsResetPassword) {
            params.put("name", userName);
        }
        params.put("identifier", UIUtils.getAppPackageName(this));
        params.put("device_id", UIUtils.getPhoneUid(this));
        params.put("user_id", "" + mAPPAccount.getuser_id());
        int user_id = mAPPAccount.getuser_id();
        String token = mAPPAccount.gettoken();
        AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/profile/set_password", params, user_id, token);
    }

    /**
     * Records the step first, then shows exactly one of the three panels; an unknown value changes
     * only the recorded step.
     */
    private void switchLayout(int layoutState) {
        mCurrentLayoutState = layoutState;
        switch (layoutState) {
            case REGIST:
                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.VISIBLE);
                mPasswordsetLayout.setVisibility(View.GONE);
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
        }
    }

    /**
     * Clears the phone, code and password fields, then moves one step back. From REGIST or an
     * unknown step it leaves the screen. The name field is kept.
     */
    private void handlerBackClick(int currentLayoutState) {
        clearEditTextView();
        switch (currentLayoutState) {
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

    private void startCreateActivity() {
    }

    private void startMainTabsActivity() {
        Intent intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses any open tips dialog first, so only one is ever shown.
     */
    private void showTipsDialog(String message) {
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
        mTipsDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(getString(R.string.dialog_title_tips))
                .setMessage(message).setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipsDialog.dismiss();
                    }
                }).create();
        mTipsDialog.show();
    }

    /**
     * Reuses one dialog, created on first use, and only updates its message; touches outside it do
     * not cancel it.
     */
    private void showProgressDialog(int resId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setMessage(getString(resId));
        mProgressDialog.show();
    }

    private void dissmissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void loginOut() {
        mAppAccountDbUtils.loginOut();
    }
    /**
     * Fetches kids/unconfirmed through mNetManager off the UI thread and parses the reply with
     * Gson into a RelationshipHandler. doInBackground returns true when its data list has entries,
     * but onPostExecute ignores that value, closes the progress dialog and finishes the activity.
     */
    class GetUnConfirmKidTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        ProgressDialog pregressDialog;
        RelationshipHandler handler;

        public GetUnConfirmKidTask(Context context) {
            pregressDialog = new ProgressDialog(context);
            this.mContext = context;
            pregressDialog.setMessage(mContext.getString(R.string.register_loadrelatonship_content));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pregressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 检测是否有宝宝确认的信息
            String getUnconfirmedKidsUrl = "kids/unconfirmed";
            String result = AppContext.getInstance().mNetManager.sendHttpGetRequest(getUnconfirmedKidsUrl, null);
            Gson gson = new Gson();
            handler = gson.fromJson(result, RelationshipHandler.class);
            if (handler != null && handler.data.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pregressDialog.dismiss();
            RegistActivity.this.finish();
        }
    }

    /**
     * Shown after a successful reset. It cannot be cancelled, so its button is the only way out.
     * From settings it broadcasts reset_password_setting, otherwise it logs the account out;
     * either way the screen then finishes.
     */
    private void showSuccessTipsDialog() {
        mDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_password_reset_success)
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int paramInt) {
                        if (mIsFromSetting) {
                            AppContext.getInstance().sendBroadcast("reset_password_setting", 1048581);
                        } else {
                            loginOut();
                        }
                        mDialog.dismiss();
                        RegistActivity.this.finish();
                    }
                }).create();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown loop. A thread asleep in Thread.sleep sees the flag at most one
        // second later and exits without sending another tick.
        isRun = false;
    }
}
