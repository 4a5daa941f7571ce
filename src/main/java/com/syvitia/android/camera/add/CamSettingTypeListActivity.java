/*
 * Lists two ways to set up a camera, Wi-Fi setup and QR-code setup, plus a title-bar button that
 * opens the camera message screen. findViewById wires the back button, the relabelled add button
 * and both items to onClick. The setup screens open on top of this one, while the add button
 * replaces it by finishing after it starts the message screen.
 */
package com.syvitia.android.camera.add;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.camera.setting.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.camera.setting.wifi.SettingWIFIActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

/**
 * 相机设置方式列表页面
 */
public class CamSettingTypeListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClass;
	
	private Button mAddDevice;
	
	private TextView tv_type_1;
	private TextView tv_type_2;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cam_type_list;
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
		
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		
		// The shared title-bar button is relabelled as the add-camera action and made visible.
		mAddDevice = (Button) findViewById(R.id.add_filter);
		mAddDevice.setText(mCurrentActivity.getResources().getString(R.string.cam_add_msg));
		mAddDevice.setVisibility(View.VISIBLE);
		mAddDevice.setOnClickListener(this);
		
		//选项
		tv_type_1 = (TextView) findViewById(R.id.cam_item_1);
		tv_type_1.setOnClickListener(this);
		tv_type_1.setText(mCurrentActivity.getResources().getString(R.string.cam_setting_type_1));
		
		tv_type_2 = (TextView) findViewById(R.id.cam_item_2);
		tv_type_2.setVisibility(View.VISIBLE);
		tv_type_2.setOnClickListener(this);
		tv_type_2.setText(mCurrentActivity.getResources().getString(R.string.cam_setting_type_2));
		
		// Shows the view that belongs with the second item, which is hidden unless made visible
		// here.
		View view = (View) findViewById(R.id.addcam_view_2);
		view.setVisibility(View.VISIBLE);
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

	/**
	 * The setup items leave this screen on the back stack. Only the add button finishes it, so
	 * back from the message screen does not return here.
	 */
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		
		if (viewid == R.id.back) {
			finish();
		} 
		else if(viewid == R.id.cam_item_1){
			
			Intent intent_qy = new Intent(this, SettingWIFIActivity.class);
			startActivity(intent_qy);
			
		}
		else if(viewid == R.id.cam_item_2){
			Intent intent_qy = new Intent(this, WIFIQRCodeStartActivity.class);
			startActivity(intent_qy);
			
		}
		else if(viewid == R.id.add_filter){
			Intent intent = new Intent(this,QYCamMessageActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
