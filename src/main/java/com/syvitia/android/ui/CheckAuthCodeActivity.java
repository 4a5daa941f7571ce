/*
 * Screen where the user types the verification code received on their phone. The activate button
 * posts the code to the token endpoint, together with the mobile number passed by
 * InputPhoneNumberActivity and the device's OS version and name. Empty input sends nothing. It
 * subscribes to three broadcast actions, but onReceive only hands them to BaseActivity.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.UIUtils;

import java.util.TreeMap;

public class CheckAuthCodeActivity extends BaseActivity implements View.OnClickListener {


    private EditText mAuthCodeEt;
    private Button mAuthBtn;

    private TextView title_name;
    private ImageView backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_checkauthcode_layout;
    }

    @Override
    protected void findViewById() {
        // Holds the code the user types; it is read only when the activate button is tapped.
        mAuthCodeEt = (EditText) findViewById(R.id.et_register_code);

        mAuthBtn = (Button) findViewById(R.id.bt_register_activate);
        mAuthBtn.setOnClickListener(this);

        View mTitleview = findViewById(R.id.title_bar);
        title_name = (TextView) mTitleview.findViewById(R.id.title_name);
        backButton = (ImageView) mTitleview.findViewById(R.id.back);
        // The back arrow is shown and routed to onClick, but onClick has no case for it.
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.title_input_verify_code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These three action strings are the broadcasts this screen subscribes to; none of them
        // gets its own handling in onReceive.
        filter.addAction("auth_check_authcode");
        filter.addAction("auth_request_authcode");
        filter.addAction("password_setting");

    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String what, int event, Bundle info) {
        super.onReceive(what, event, info);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_register_activate:
                // Empty input sends nothing. Non-empty text is checked as the code sent to the
                // mobile number the phone screen passed.
                String authcode = mAuthCodeEt.getText().toString();
                if (!TextUtils.isEmpty(authcode)) {
                    checkAuthCode(authcode, getIntent().getStringExtra("mobile"));
                }
        }
    }


    private void checkAuthCode(String authcode, String mobilenumber) {
        // TreeMap keeps the keys sorted, so the parameters are ordered code, device, mobile, os. A
        // missing "mobile" extra puts null in as the number.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", mobilenumber);
        params.put("code", authcode);
        params.put("os", UIUtils.getOsVersion());
        params.put("device", UIUtils.getDeviceName());
        AppContext.getInstance().mNetManager.sendPostRequest("api/v1609/users/token", params);
    }

    // 用手机号注册账号
    private void getAuthCode(String mobilenumber) {
        // Sends only the number, as a GET to the register endpoint, and also prints it to standard
        // output.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", mobilenumber);
        System.out.println("mobile***" + mobilenumber);
        AppContext.getInstance().mNetManager.sendGetRequest("api/v1609/users/register", params);
    }


}
