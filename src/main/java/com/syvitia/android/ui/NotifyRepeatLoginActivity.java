/*
 * Shows a blocking notice when opened with notify_type "repeatlogin", and once the user confirms,
 * logs the account out and exits the app. showRepeatLoginDialog builds a dialog that cannot be
 * cancelled; its confirm button dismisses it and calls tellServerImOut. That method shows a
 * progress dialog and starts LogoutTask. The task posts the user, package and device ids to the
 * logout endpoint in the background. Back on the main thread, it closes the progress dialog and
 * clears the local session whatever the server answered.
 */
package com.syvitia.android.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.utils.DbUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class NotifyRepeatLoginActivity extends BaseActivity {
	private static final String TAG="NotifyRepeatLoginActivity";
	private Dialog repeatDialog=null;
	private AccountDbUtils mAccountDbUtils;
	@Override
	protected int getLayoutId() {
		return 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
	}

	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccountDbUtils=new AccountDbUtils(AppContext.getInstance().mDbManager);
		// Any other notify_type leaves the activity open with no dialog.
		if(getIntent().getExtras().getString("notify_type").equals("repeatlogin")){
			showRepeatLoginDialog();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	public void showRepeatLoginDialog(){
		repeatDialog=new Dialog(this,R.style.dayan_setpwdsuccess_dialog);
		repeatDialog.setContentView(R.layout.notification_dialog_layout);
		// Not cancelable, so back presses and outside taps cannot dismiss it; only the confirm
		// button does.
		repeatDialog.setCancelable(false);
		TextView tv_notice=(TextView) repeatDialog.findViewById(R.id.tv_notice);
		RelativeLayout rl_confirm=(RelativeLayout) repeatDialog.findViewById(R.id.rl_confirm);
		tv_notice.setText(R.string.repeat_login_notification);
		rl_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				repeatDialog.dismiss();
				tellServerImOut();
			}
		});
		repeatDialog.show();
	}
	
	private void tellServerImOut() {
		showProgressDialog(R.string.setting_in_exiting_tips);
		new LogoutTask().execute();
	}
	
	private ProgressDialog mProgressDialog;
	public void showProgressDialog(int id) {
		// One dialog is created lazily and reused; later calls only change its message. It can be
		// cancelled with back but not by touching outside.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(getString(id));
		mProgressDialog.show();
	}
	
	/**
	 * 释放progressDialog
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	class LogoutTask extends AsyncTask<Void, Void, ResultHandler> {
		
		@Override
		protected ResultHandler doInBackground(Void... params) {
			TreeMap<String, String> tree_params = new TreeMap<String, String>();
			// A uuid of 0 is sent as an empty user_id rather than "0".
			int id=AppContext.getInstance().mAccountManager.getUUid();
			String user_id="";
			if(id!=0){
				user_id=""+id;
			}
			tree_params.put("user_id", user_id);
			tree_params.put("identifier",UIUtils.getAppPackageName(mCurrentActivity) );
			tree_params.put("device_id", UIUtils.getPhoneUid(mCurrentActivity));
			String result=AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("api/v1609/users/logout", tree_params);
			try {
				ResultHandler fromJson = new Gson().fromJson(result, ResultHandler.class);
				return fromJson;
			} catch (JsonParseException e) {
				return null;
			}
		}
		@Override
		protected void onPostExecute(ResultHandler result) {
			// The parsed result is not read here. The local logout steps run the same for success,
			// error or null, ending with the app exit.
			dismissProgressDialog();
			AppContext.getInstance().closeAllService(mCurrentActivity);
			AppContext.getInstance().mAccountManager.getAPPAccountDbUtils().loginOut();
			DbUtils.clearCache();
			AppContext.getInstance().mAccountManager.LoginOut();
			AppContext.getInstance().exit();
		}
	}
}
