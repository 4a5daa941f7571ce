/*
 * Explains QR-code Wi-Fi setup and leads to network selection: the next button opens
 * WIFIListSelectActivity and the back button closes this page. initTitle relies on findViewById
 * having set mTitleView first. Nothing is loaded in initData and no broadcasts are received.
 */
package com.syvitia.android.camera.setting.qrcode;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

/**
 * 二维码配置wifi的说明页面，下一步选择wifi
 */
public class WIFIQRCodeStartActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mImageBtnBack;
	private TextView mTitleView, mTitleClass;
	private Button mBtnNext;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wifiqrcode_start;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.wifi_qrcode_title_start);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mBtnNext = (Button) findViewById(R.id.btn_wifiqrcode_next);
		// Both buttons use this activity as their listener, and onClick tells them apart by view
		// id.
		mBtnNext.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		// Any other clicked view falls through both branches and is ignored.
		if (viewid == R.id.back) {
			finish();
		} else if (viewid == R.id.btn_wifiqrcode_next) {
			// 这个页面留在栈中，从选择页面返回时回到这里
			Intent intent = new Intent(this, WIFIListSelectActivity.class);
			startActivity(intent);
		}
	}
}
