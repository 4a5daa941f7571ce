/*
 * Signs a user in with a phone number and password or through Weixin authorization, then opens the
 * main screen, a data-migration screen or a phone-binding screen. Both paths post a request
 * through AppContext's mHomeNetManager while a progress dialog shows. onReceive reads the outcome
 * from "auth_login" or "notify_third_party_login" broadcasts, each carrying a LoginHandler. A
 * successful login registers the account with mAccountManager, sends the device token and opens
 * the main activity. The Weixin path relies on UMShareAPI, which is fed activity results and saved
 * state and is released on destroy.
 */
package com.syvitia.android.main.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // bt_create_account    立即注册
    private TextView mActiveBtn;
    private EditText mPhoneNumber;
    private EditText mPassword;
    private TextView mLoginBtn;
    private TextView mForgetPasswordBtn;
    private ImageView login_type_weixin;

    private SharePreferenceUtil spUtils;
    /**
     * Reusable parameter map for the device-token request, which updateDeviceToken clears before
     * each fill.
     */
    private TreeMap<String, String> mParms = new TreeMap<String, String>();
    /**
     * Created lazily by showLoginTips and then reused, so every show and dismiss acts on the same
     * dialog.
     */
    private ProgressDialog mLoginTips;
    private ProgressDialog dialog;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_create_account:
                Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
                break;

            case R.id.bt_forget_password:
                resetPassword();
                break;

            case R.id.bt_login_login:
                // Only an empty phone field is rejected. The name is saved before the request so
                // initData can prefill it next time, even if this login then fails.
                String username = mPhoneNumber.getText().toString();
                if (username != null && username.length() > 0) {
                    spUtils.writeStringValue("account_user_name",username);
                    String password = mPassword.getText().toString();
                    // The password is sent as its UIUtils.sha1Hash value, not as typed. The
                    // progress dialog shown next stays up until onReceive dismisses it.
                    login(username, UIUtils.sha1Hash(password));
                    showLoginTips();
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.login_username_hint);
                }
                break;

            case R.id.login_type_weixin:
                // Marks a Weixin login as in progress, since initData resets this flag to empty
                // each time the screen starts. OAuth then begins, and authListener receives the
                // SDK callbacks.
                spUtils.writeStringValue("third_party_login","weixin");
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViewById() {
        mActiveBtn = (TextView) findViewById(R.id.bt_create_account);
        mActiveBtn.setOnClickListener(this);
        mPhoneNumber = (EditText) findViewById(R.id.et_login_phone);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mLoginBtn = (TextView) findViewById(R.id.bt_login_login);
        mLoginBtn.setOnClickListener(this);

        login_type_weixin = (ImageView) findViewById(R.id.login_type_weixin);
        login_type_weixin.setOnClickListener(this);

        mForgetPasswordBtn = (TextView) findViewById(R.id.bt_forget_password);
        mForgetPasswordBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        dialog = new ProgressDialog(mCurrentActivity);

        // Every preference used here lives in the "caihong" file: the saved account name, the
        // third-party flag, the device token and the "appLunch" flag.
        spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
        String oldname = spUtils.getStringValue("account_user_name","");
        spUtils.writeStringValue("third_party_login","");
        if (oldname != ""){
            mPhoneNumber.setText(oldname);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("auth_login");
        intentFilter.addAction("active_success");
        intentFilter.addAction("notify_third_party_login");//目前为微信登录
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int e, Bundle bundle) {
        super.onReceive(action, e, bundle);
        if (action.equalsIgnoreCase("auth_login")) {
            // An e of 1048580 takes the network-error branch. Otherwise the LoginHandler under
            // "authresult" is read: code 0 is success, -1 or a null result gives the
            // invalid-request toast, and any other code shows the server's own message.
            if (e != 1048580) {
                LoginHandler result = (LoginHandler) bundle.get("authresult");
                if (result != null && result.code == 0) {
                    // The typed phone number is written into the returned account data before that
                    // data is passed on.
                    result.data.setmobile(mPhoneNumber.getText().toString());

                    // A new_chbb_user of 0 sends the account to MigrationDataActivity, which logs
                    // in only after the user agrees. Any other value logs in at once. The login
                    // screen closes in both cases.
                    int Tag = result.data.getnew_chbb_user();
                    if (Tag == 0) {
                        Intent intent = new Intent(mCurrentActivity, MigrationDataActivity.class);
                        intent.putExtra("appaccount_message", result.data);
                        startActivity(intent);
                    }else {
                        AppContext.getInstance().mAccountManager.LoginSuccess(result.data);
                        updateDeviceToken();
                    }
                    finish();
                } else if (result != null && result.code == -1) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
                } else if (result != null) {
                    ToastUtils.showLongToast(mCurrentActivity, result.message);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
            }
        } else if (action.equalsIgnoreCase("active_success")) {
            finish();
        } else if (action.equalsIgnoreCase("notify_third_party_login")) {
            Log.i("WX","-----third party login result---- ");
            if (e != 1048580) {
                // Handled like the password result but read under "bundle_third_login". State 0
                // logs in directly, and any other state opens BindPhoneActivity with
                // "LoginActivity" as its input_type. Failures fall back to the third-party failure
                // message.
                LoginHandler result = (LoginHandler) bundle.get("bundle_third_login");
                if (result != null && result.code == 0) {
                    int Tag = result.data.getState();
                    if (Tag == 0) {
                        AppContext.getInstance().mAccountManager.LoginSuccess(result.data);
                        updateDeviceToken();
                    }else {
                        Intent ibind = new Intent(mCurrentActivity, BindPhoneActivity.class);
                        ibind.putExtra("input_type", "LoginActivity");
                        startActivity(ibind);
                    }
                    finish();
                } else if (result != null && result.code == -1) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.third_party_login_fail);
                } else if (result != null) {
                    ToastUtils.showLongToast(mCurrentActivity, result.message);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.third_party_login_fail);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
            }
        }
        // Runs for every action, "active_success" included. dismissLoginTips does nothing when no
        // dialog is showing.
        dismissLoginTips();
    }

    private static final String UPDATE_DEVICE_TOKEN_TAG = "update_device_token_tag";

    /**
     * Sends the stored device token with the user id, form "user" and os "android". The token may
     * be the null default when no token is stored. Success is ignored and failure only toasts,
     * because the main activity opens right away without waiting for the reply.
     */
    private void updateDeviceToken() {
        String deviceToken = spUtils.getStringValue("deviceToken", null);
        String url = "api/v1609/avos/device_token";
        mParms.clear();
        // The user id comes from mAccountManager, so this must run after LoginSuccess, and both
        // callers keep that order.
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid()+"");
        mParms.put("device_token", deviceToken);
        mParms.put("form", "user");
        mParms.put("os", "android");
        VolleyRequestUtils.mPostRequest(this.getApplicationContext(), url, mParms, UPDATE_DEVICE_TOKEN_TAG, new VolleyResultListener(){
            @Override
            public void requestSuccess(JSONObject result) {
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.toast(getApplicationContext(), "更新device_token失败");
            }
        });
        Intent intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    /**
     * Posts the credentials together with package, OS, device and app-version details, with the
     * TreeMap keeping keys in sorted order. Nothing is returned here, and the outcome is handled
     * in onReceive under "auth_login".
     */
    private void login(String username, String password) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", username);
        params.put("password", password);
        params.put("identifier", UIUtils.getAppPackageName(getApplicationContext()));
        params.put("os", "android");
        params.put("os_version", UIUtils.getOsVersion());
        params.put("device_model", UIUtils.getDeviceName());
        params.put("device_id",UIUtils.getPhoneUid(getApplicationContext()));
        params.put("app_version", UIUtils.getAppVersionName(getApplicationContext()));

        AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/users/login", params);
    }

    /**
     * Reuses RegistActivity for password reset by setting the "isresetpassword" extra to true.
     */
    private void resetPassword() {
        Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
        intent.putExtra("isresetpassword", true);
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    private void showLoginTips() {
        // Built once and made non-cancelable so the back key cannot close it, which leaves
        // dismissLoginTips as the only way it closes.
        if (mLoginTips == null) {
            mLoginTips = new ProgressDialog(mCurrentActivity);
            mLoginTips.setMessage(getString(R.string.tips_in_login));
            mLoginTips.setCancelable(false);
        }
        mLoginTips.show();
    }

    private void dismissLoginTips() {
        if (mLoginTips != null && mLoginTips.isShowing()) {
            mLoginTips.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the Weixin authorization started in onClick can
        // finish and reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaving this screen while getUUid still returns 0 sets "appLunch" to false. Any other
        // user id leaves the flag untouched.
        if (AppContext.getInstance().mAccountManager.getUUid() == 0){
            spUtils.writeBooleanValue("appLunch", false);
        }
        UMShareAPI.get(this).release();
    }

    /**
     * 记录 SDK 状态
     * @param outState
     */
    @Override
    protected  void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * SDK callbacks for the Weixin OAuth flow: onStart shows the progress dialog, and completion,
     * error and cancel each dismiss it, with a toast on error or cancel.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showLoginTips();
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null){
                dismissLoginTips();
                Toast.makeText(mCurrentActivity, "授权成功", Toast.LENGTH_LONG).show();
                Log.i("WX","----weixin message data ------ "+data.keySet());


                // A scope containing "snsapi_base" is not used for login, and that authorization
                // is deleted through deleteOauth with this same listener. Any other scope, a
                // missing one included, goes on to ThirdPartyLogin.
                String scope = data.get("scope");
                if (scope != null && scope.contains("snsapi_base")){
                    UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                }else {
                    ThirdPartyLogin(data);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissLoginTips();
            Toast.makeText( mCurrentActivity, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissLoginTips();
            Toast.makeText( mCurrentActivity, "授权取消了", Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Posts the Weixin unionid as uid, both tokens and the same device fields the password login
     * sends. The outcome is handled in onReceive under "notify_third_party_login".
     */
    private void ThirdPartyLogin(Map<String, String> data){

        TreeMap<String,String> params = new TreeMap<>();
        params.put("uid",data.get("unionid"));
        params.put("access_token",data.get("access_token"));
        params.put("refresh_token",data.get("refresh_token"));
        params.put("genre","weixin");//未来如果要做其他第三方登录，此处参数需要更换
        params.put("identifier", UIUtils.getAppPackageName(getApplicationContext()));
        params.put("os", "android");
        params.put("os_version", UIUtils.getOsVersion());
        params.put("device_model", UIUtils.getDeviceName());
        params.put("device_id",UIUtils.getPhoneUid(getApplicationContext()));
        params.put("app_version", UIUtils.getAppVersionName(getApplicationContext()));

        AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/user_tokens/login", params);
    }
}
