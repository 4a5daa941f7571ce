/*
 * Shown after a password login whose account data has new_chbb_user set to 0, and logs the account
 * in only if the server accepts the migration. The account arrives as a serializable APPAccount
 * extra. Agreeing posts its user id to the welcome endpoint using that account's own id and token,
 * and onReceive reads the outcome from the "notify_migration_data" broadcast. Refusing just closes
 * the screen without logging in.
 */
package com.syvitia.android.main.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.TreeMap;

/**
 * 此类主要用于老账户，新登录是有老账户迁移数据的授权页
 */
public class MigrationDataActivity extends BaseActivity {

	private TextView tv_title_name;
	private Button   btn_refuse;
	private Button   btn_agree;

	private APPAccount mAPPAccount;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_migration_data;
	}

	@Override
	protected void initTitle() {
		tv_title_name.setText("迁移数据授权");
	}

	@Override
	protected void findViewById() {
		View view = findViewById(R.id.migration_title_bar);
		// The title text view is looked up inside the title bar view, not in the whole layout.
		tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);

		btn_refuse = (Button) findViewById(R.id.btn_migration_refuse);
		btn_refuse.setOnClickListener(mOnClickListener);

		btn_agree = (Button) findViewById(R.id.btn_migration_agree);
		btn_agree.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		APPAccount account = (APPAccount)intent.getSerializableExtra("appaccount_message");
		mAPPAccount = account;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("notify_migration_data");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int e, Bundle bundle) {
		super.onReceive(action, e, bundle);
		if (action.equalsIgnoreCase("notify_migration_data")) {
			// An e of 1048580 shows the network-error toast. On code 0 the stored account is
			// logged in and the main activity opened before closing. Code -1 and other codes toast
			// an error, and a null result shows nothing.
			if (e != 1048580) {
				ResultHandler result = (ResultHandler) bundle.get("bundle_migration_data");
				if (result != null && result.code == 0) {
					AppContext.getInstance().mAccountManager.LoginSuccess(mAPPAccount);
					Intent intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
					UIUtils.startActivityWrapper(mCurrentActivity, intent);
					finish();
				} else if (result != null && result.code == -1) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
				} else if (result != null) {
					ToastUtils.showLongToast(mCurrentActivity, "迁移数据失败,请稍后重试！");
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
			}
		}
	}

	/**
	 * Only positive user ids are sent. The id and token are passed explicitly because the account
	 * is not registered with mAccountManager until the reply confirms the migration.
	 */
	private void handlePostData(){

		int user_id = mAPPAccount.getuser_id();
		if (user_id > 0){

			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("user_id",""+user_id);

			AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/profile/welcome_to_chbb", params,  mAPPAccount.getuser_id(), mAPPAccount.gettoken());
		}else{
			ToastUtils.showLongToast(mCurrentActivity,"账户ID错误！");
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_migration_refuse:
					finish();
					break;
				case R.id.btn_migration_agree:
					handlePostData();
					break;
				default:
					break;
			}

		}
	};
}
