/*
 * Screen where the user enters a mobile number to register. The activate button sends that number
 * in a GET request to the register endpoint. The link text instead opens CheckAuthCodeActivity and
 * passes the typed number as "mobile", so the code can be checked against it there. The screen
 * subscribes to "auth_request_authcode", but its branch in onReceive does nothing.
 */
package com.syvitia.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class InputPhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    private TextView mGoToCheckAuthCode;
    private Button mBtnActive;
    private EditText mEtPhoneNumber;

    private TextView title_name;
    private ImageView backButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inputphonenumber_layout;
    }

    @Override
    protected void findViewById() {
        mGoToCheckAuthCode = (TextView) findViewById(R.id.tv_2_checkcode);
        mGoToCheckAuthCode.setOnClickListener(this);

        mBtnActive = (Button) findViewById(R.id.bt_register_activate);
        mBtnActive.setOnClickListener(this);

        // Read on each tap, so both the link and the activate button use whatever the field holds
        // at that moment.
        mEtPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);


        View mTitleview = findViewById(R.id.title_bar);
        title_name = (TextView) mTitleview.findViewById(R.id.title_name);
        backButton = (ImageView) mTitleview.findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.title_input_phone);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // The only broadcast this screen subscribes to; it is the action tested in onReceive.
        filter.addAction("auth_request_authcode");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String what, int event, Bundle info) {
        super.onReceive(what, event, info);

        // The match ignores case, and a null action would throw here, after the base class has
        // already handled it.
        if (what.equalsIgnoreCase("auth_request_authcode")) {
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_2_checkcode:
                // Opens the code screen with the typed number, which the code is checked against.
                Intent intent = new Intent(mCurrentActivity, CheckAuthCodeActivity.class);
                intent.putExtra("mobile", mEtPhoneNumber.getText().toString());
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
                break;
            case R.id.bt_register_activate:
                // No emptiness check is made, unlike on the code screen, so an empty field is
                // still sent to the server.
                String phonenumber = mEtPhoneNumber.getText().toString();
                submitPhoneNumber(phonenumber);
                break;
            default:
                break;
        }
    }


    // 用手机号注册账号
    private void submitPhoneNumber(String phonenumber) {
        // Builds the register request with the number as its only parameter.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("mobile", phonenumber);
        AppContext.getInstance().mNetManager.sendGetRequest("api/v1609/users/register", params);
    }


}
