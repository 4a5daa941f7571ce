package com.syvitia.android.certification;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

/**
 * Tips screen shown before real-name certification. The user must keep the agreement box ticked to
 * go on to the message form.
 */
public class CertificationTipsActivity extends BaseActivity {
	private ImageView back;
	private TextView title_name;
	private CheckBox cb_certification_tips;
	private Button btn_apply_certification;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_certification_tips;
	}

	@Override
	protected void findViewById() {
		View title_view = findViewById(R.id.certification_tips_title_bar);
		back = (ImageView)title_view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		
		title_name = (TextView)title_view.findViewById(R.id.tv_title_name);
		
		cb_certification_tips = (CheckBox)findViewById(R.id.cb_certification_tips);
		cb_certification_tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
			}
		});
		// The box starts ticked, so the apply button proceeds unless the user unticks it.
		cb_certification_tips.setChecked(true);
		btn_apply_certification = (Button)findViewById(R.id.btn_apply_certification);
		btn_apply_certification.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.certification_name);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.btn_apply_certification:
				handleApplyButton();
				break;
			}
			
		}
	};
	/**
	 * Opens the certification message screen only while the box is ticked. Otherwise it shows a
	 * long toast and stays here.
	 */
	private void handleApplyButton(){
		boolean cb_status = cb_certification_tips.isChecked();
		if(cb_status){
			Intent intent = new Intent(mCurrentActivity,CertificationMessageActivity.class);
			startActivity(intent);
		}else{
			ToastUtils.showLongToast(mCurrentActivity, "请阅读并同意实名认证服务协议！");
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intent) {
		intent.addAction("post_certification_success");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int returnCode, Bundle bundle) {
		super.onReceive(action, returnCode, bundle);
		// A successful certification post closes this screen too. The action is matched
		// case-insensitively.
		if(action.equalsIgnoreCase("post_certification_success")){
			finish();
		}
	}

}
