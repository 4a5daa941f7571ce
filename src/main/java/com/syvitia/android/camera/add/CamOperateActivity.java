/*
 * One screen shows two panels, camera operations and camera settings, and setView swaps between
 * them. The tag field records which panel is visible. Both the title-bar back button and the
 * system back key use it to return from settings to operations rather than close the screen. The
 * items open Wi-Fi setup, QR-code setup or the camera message screen. initTitle uses mTitleView,
 * which findViewById assigns, so it has to run after findViewById.
 */
package com.syvitia.android.camera.add;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.camera.setting.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.camera.setting.wifi.SettingWIFIActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

/**
 * 相机操作页面
 */
public class CamOperateActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Holds "operate" or "setting" once setView(0) runs in findViewById, and decides what back
	 * does.
	 */
	private String tag = "";
	
	private ImageView mImageBtnBack;//返回按钮
	private TextView mTitleView;//标题栏view
	
	//页面
	private LinearLayout ll_operate;
	private LinearLayout ll_setting;
	
	private TextView operate_type_1;
	private TextView operate_type_2;
	
	private TextView setting_type_1;
	private TextView setting_type_2;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cam_operate;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.cam_setting_type);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);

		ll_operate = (LinearLayout) findViewById(R.id.ll_view_operate);
		operate_type_1 = (TextView) findViewById(R.id.operate_item_1);
		operate_type_1.setOnClickListener(this);
		operate_type_2 = (TextView) findViewById(R.id.operate_item_2);
		operate_type_2.setOnClickListener(this);
		
		ll_setting = (LinearLayout) findViewById(R.id.ll_view_cam_setting);
		setting_type_1 = (TextView) findViewById(R.id.setting_item_1);
		setting_type_1.setOnClickListener(this);
		setting_type_2 = (TextView) findViewById(R.id.setting_item_2);
		setting_type_2.setOnClickListener(this);
		
		// The screen always opens on the operations panel.
		setView(0);
	}
	
	/**
	 * 0 shows operations and 1 shows settings, each with its own title; any other value leaves the
	 * panels, title and tag as they were.
	 */
	public void setView(int type){
		
		if (type == 0) {
			tag = "operate";
			ll_operate.setVisibility(View.VISIBLE);
			ll_setting.setVisibility(View.GONE);
			mTitleView.setText(R.string.cam_setting_type);
		}
		else if(type == 1){
			tag = "setting";
			ll_operate.setVisibility(View.GONE);
			ll_setting.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.cam_setting_type_1);
		}
	}
	

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

	@Override
	public void onClick(View v) {
		
		int viewid = v.getId();
		
		// From the settings panel, back returns to operations; from operations, it closes the
		// screen.
		if (viewid == R.id.back) {
			
			//如果在设置子页面中点击回退，则会返回主页面
			if (tag.equalsIgnoreCase("setting")) {
				setView(0);
			}else {
				finish();
			}
		} 
		else if(viewid == R.id.operate_item_1){//设置相机选项
			setView(1);
		}
		else if(viewid == R.id.operate_item_2){
			//打开相机信息页面
			Intent intent = new Intent(this,QYCamMessageActivity.class);
			startActivity(intent);
			
		}
		else if(viewid == R.id.setting_item_1){//wifi配置
			
			Intent intent_wifi = new Intent(this, SettingWIFIActivity.class);
			startActivity(intent_wifi);
			
		}
		else if(viewid == R.id.setting_item_2){
			
			Intent intent_qy = new Intent(this, WIFIQRCodeStartActivity.class);
			startActivity(intent_qy);
			
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	/**
	 * super is not called, so closing happens only through the explicit finish.
	 */
	@Override
	public void onBackPressed() {
		//如果在设置子页面中点击回退，则会返回主页面
		if (tag.equalsIgnoreCase("setting")) {
			setView(0);
		}else {
			finish();
		}
	}
}
