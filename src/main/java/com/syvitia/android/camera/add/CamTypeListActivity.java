/*
 * Shows a single camera model on the shared type-list layout, with its title hidden. Choosing it
 * opens CamOperateActivity and finishes this screen, so back from the operations screen does not
 * return to the list.
 */
package com.syvitia.android.camera.add;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;

/**
 * 相机型号列表页面
 */
public class CamTypeListActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClass;
	
	private TextView tv_type_1;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cam_type_list;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.cam_type);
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
		
		// Only the first item is wired here; the second item and its view are not made visible.
		tv_type_1 = (TextView) findViewById(R.id.cam_item_1);
		tv_type_1.setOnClickListener(this);
		tv_type_1.setText(mCurrentActivity.getResources().getString(R.string.cam_type_1));
		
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
		
		if (viewid == R.id.back) {
			finish();
		} 
		else if(viewid == R.id.cam_item_1){
			
			Intent intent = new Intent(this,CamOperateActivity.class);
			startActivity(intent);
			finish();
			
		}
	}

}
