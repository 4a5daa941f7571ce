/*
 * Links a WeChat account to a phone number verified by an SMS code. initData reads the
 * "input_type" extra to pick one of two flows (1 for "LoginActivity", 2 for "SettingActivity") and
 * fetches the WeChat profile through UMShareAPI into info_data. Tapping the code button sends a
 * GET request; onReceive takes the result from the "notify_third_party_bind_code" broadcast and
 * forwards it to the Handler, which either starts a 60-second countdown or shows the error. The
 * finish button runs the AsyncTask for the current flow, which posts the profile, phone and code.
 * A successful bind sets isDone, so onDestroy keeps the WeChat authorization; in every other case
 * it deletes it.
 */
package com.syvitia.android.main.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.BindThirdHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BindPhoneActivity extends BaseActivity {

	private SharePreferenceUtil spUtils; 
	private ImageView iback;
	private EditText et_input_code;
	private EditText et_phone_number;
	private TextView tv_get_code;
	private Button btn_bind_finish;
	/**
	 * A single spinner dialog used for both the profile fetch and the bind request. It is created
	 * in findViewById and dismissed by the auth listener or by a task's onPostExecute.
	 */
	protected ProgressDialog mloadProgressDialog;
	
	/**
	 * Message codes for handler. SHOW_TIME carries the remaining seconds in arg1.
	 */
	private static final int GET_AUTH_CODE_SUCCESS = 1;
	private static final int GET_AUTH_CODE_FAIL = 2;
	private static final int SHOW_TIME = 3;
	
	private String phone;
	private String code;
	private String error_msg;
	/**
	 * Stays 0 when input_type matches neither known value, and in that case neither the code
	 * request nor a bind task runs.
	 */
	private int input_status;
	/**
	 * Filled by umAuthListener.onComplete. The tasks read "unionid", "name" and "iconurl", and the
	 * logged-in flow also reads "accessToken" and "refreshToken". If the fetch failed the map
	 * stays empty and those parameters are sent as null.
	 */
	private Map<String, String> info_data = new HashMap<String, String>();
	
	/**
	 * Set to true only after a bind returns code 0. onDestroy reads it to decide whether to revoke
	 * the WeChat authorization.
	 */
	private boolean isDone = false;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				BindPhoneActivity.this.finish();
				break;
			case R.id.tv_get_code:
				phone = et_phone_number.getText().toString();
				// The only check is that the field is not empty; the number's format is not
				// checked here.
				if(phone != null && phone.length() > 0) {
					GetAuthCode();
				} else {
					ToastUtils.showLongToast(BindPhoneActivity.this, "手机号不能为空！");
				}
				break;
			case R.id.btn_bind_finish:
				// info_data is initialized at declaration and never reassigned, so this branch is
				// the one taken.
				if(info_data != null) {
					Log.i("WX", "----Platform Info data ------ " + info_data.keySet());
					phone = et_phone_number.getText().toString();
					code = et_input_code.getText().toString();
					if(phone != null && phone.length() > 0) {
						if(code != null && code.length() > 0) {
							mloadProgressDialog.setMessage("正在绑定数据....");
							mloadProgressDialog.show();
							// Entry from login posts to "binding" and then logs the user in, while
							// entry from settings posts to "user_bind" for the signed-in account.
							if(input_status == 1) {
								new BindingPhoneTask().execute();
							} else if(input_status == 2) {
								new BindingPhoneTaskLogined().execute();
							}
						} else {
							ToastUtils.showLongToast(BindPhoneActivity.this, "验证码不能为空！");
						}
					} else {
						ToastUtils.showLongToast(BindPhoneActivity.this, "手机号不能为空！");
					}
				} else {
					ToastUtils.showLongToast(BindPhoneActivity.this, "获取用户信息失败！");
				}
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so messages sent from onReceive and from the countdown thread
	 * are handled on the UI thread, where views may be changed.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_AUTH_CODE_SUCCESS:
				TimeOFCode();
				break;
			case GET_AUTH_CODE_FAIL:
				// error_msg is assigned in onReceive before this message is sent, so it already
				// holds the text for this failure.
				ToastUtils.showLongToast(mCurrentActivity, error_msg);
				break;
			case SHOW_TIME:
				// For example, arg1 = 42 shows "42s".
				String time = (msg.arg1) + "s";
				tv_get_code.setText(time);
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bind_phone;
	}

	@Override
	protected void findViewById() {
		iback = (ImageView) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(mOnClickListener);
		et_phone_number = (EditText)findViewById(R.id.et_bind_phone_number);
		et_input_code = (EditText)findViewById(R.id.et_input_code);
		tv_get_code = (TextView)findViewById(R.id.tv_get_code);
		tv_get_code.setOnClickListener(mOnClickListener);
		btn_bind_finish = (Button)findViewById(R.id.btn_bind_finish);
		btn_bind_finish.setOnClickListener(mOnClickListener);
		
		// The guard keeps a single dialog if this method runs again.
		if(mloadProgressDialog == null)
		{
			mloadProgressDialog = new ProgressDialog(mCurrentActivity);
			mloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mloadProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mloadProgressDialog.setCanceledOnTouchOutside(false);
			mloadProgressDialog.setIndeterminate(true);
		}
	}

	@Override
	protected void initTitle() {

	}
	
	/**
	 * Receives the profile requested in initData. Both completion and error dismiss the spinner
	 * that initData showed.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		   
		   @Override
		   public void onStart(SHARE_MEDIA platform) {

		   }
		   
		   @Override
		   public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			   if(mloadProgressDialog != null && mloadProgressDialog.isShowing()) {
				   mloadProgressDialog.dismiss();
			   }
			   if(data != null) {
				   Log.i("WX", "----weixin Platform Info data ------ " + data.keySet());
				   // putAll merges the entries, so a repeated callback overwrites keys with the
				   // same name.
				   info_data.putAll(data);
			   } else {
				   ToastUtils.showLongToast(BindPhoneActivity.this, "获取用户微信信息失败,请重新授权！");
			   }
		   }
		   
		   @Override
		   public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		       Log.i("WX", "Authorize fail");
		       if(mloadProgressDialog != null && mloadProgressDialog.isShowing()) {
		    	   mloadProgressDialog.dismiss();
			   }
		       ToastUtils.showLongToast(BindPhoneActivity.this, "获取用户微信信息失败,请重新授权！");
		   }
		   
		   @Override
		   public void onCancel(SHARE_MEDIA platform, int action) {
		       Log.i("WX", "Authorize cancel");
		   }
	};
	/**
	 * Callback for the deleteOauth call in onDestroy. It only logs failure and cancellation.
	 */
	private UMAuthListener umDeleteAuthListener = new UMAuthListener() {
		   
		   @Override
		   public void onStart(SHARE_MEDIA platform) {

		   }
		   
		   @Override
		   public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

		   }
		   
		   @Override
		   public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		       Log.i("WX", "Authorize fail");
		   }
		   
		   @Override
		   public void onCancel(SHARE_MEDIA platform, int action) {
		       Log.i("WX", "Authorize cancel");
		   }
	};
	
	@Override
	protected void initData(Bundle savedInstanceState) {
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		// Selects the flow, which then sets both the code endpoint and the bind task.
		String input_type = getIntent().getStringExtra("input_type");
		if(input_type.equalsIgnoreCase("LoginActivity")) {
			input_status = 1;
		} else if(input_type.equalsIgnoreCase("SettingActivity")) {
			input_status = 2;
		}
		// The spinner is shown before the request; umAuthListener dismisses it when the request
		// completes or fails.
		mloadProgressDialog.setMessage("正在获取微信参数....");
		mloadProgressDialog.show();
		UMShareAPI.get(this).getPlatformInfo(BindPhoneActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Subscribes to the action that onReceive checks for.
		filter.addAction("notify_third_party_bind_code");

	}
	
	@Override
	protected boolean registerReceiver(){
		return true;
	}
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equalsIgnoreCase("notify_third_party_bind_code")) {
			// Any type other than this value is treated as a reply carrying a ResultHandler. This
			// value shows the network-error toast instead.
			if (type != 1048580) {
				final ResultHandler resulthandler = (ResultHandler) bundle.get("bundle_third_bind_data");
				// Code 0 starts the countdown, any other code shows the server's message, and a
				// missing result shows a generic failure text.
				if (resulthandler != null && resulthandler.code == 0) {
					handler.sendEmptyMessage(GET_AUTH_CODE_SUCCESS);
				} else if(resulthandler != null && resulthandler.code != 0) { 
					error_msg = resulthandler.message;
					handler.sendEmptyMessage(GET_AUTH_CODE_FAIL);
				} else {
					error_msg = "获取验证码失败！";
					handler.sendEmptyMessage(GET_AUTH_CODE_FAIL);
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
			}
		}
	}
	
	/**
	 * Counts down on a new thread, posting SHOW_TIME for 60, 59, … 0 about one second apart. That
	 * is 61 messages over roughly 61 seconds. The label is left disabled for the whole run, and
	 * its text stays at "0s" afterwards.
	 */
	public void TimeOFCode() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int secondsLeft = 60;
				tv_get_code.setClickable(false);
				while (secondsLeft >= 0) {
					Message msg = new Message();
					msg.what = SHOW_TIME;
					msg.arg1 = secondsLeft;
					handler.sendMessage(msg);
					secondsLeft--;
					// An interrupt is only printed, and the loop keeps counting.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
				tv_get_code.setClickable(true);
			}
		}).start();
	}
	
	/**
	 * Sends a GET request with the "mobile" parameter and returns nothing. Status 1 uses sms_code
	 * and status 2 uses token_sms_code. The outcome is read from the broadcast handled in
	 * onReceive.
	 */
	private void GetAuthCode() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("mobile", phone);
		if(input_status == 1) {
			AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/user_tokens/sms_code", params);
		} else if(input_status == 2) {
			AppContext.getInstance().mHomeNetManager.sendGetRequest("api/v1609/user_tokens/token_sms_code", params);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Revokes the WeChat authorization unless a bind succeeded.
		if(!isDone) {
			UMShareAPI.get(this).deleteOauth(BindPhoneActivity.this, SHARE_MEDIA.WEIXIN, umDeleteAuthListener);
		}
	}
	
	/**
	 * Bind for a user who is already signed in. It sends the WeChat tokens with the phone and code
	 * to "user_bind" and parses the JSON reply into BindThirdHandler.
	 */
	class BindingPhoneTaskLogined extends AsyncTask<Void, Void, BindThirdHandler> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BindThirdHandler doInBackground(Void... params) {
			// A TreeMap keeps the parameters ordered by key.
			TreeMap<String, String> params_binding = new TreeMap<String, String>();
			params_binding.put("uid", info_data.get("unionid"));
			params_binding.put("access_token", info_data.get("accessToken"));
			params_binding.put("refresh_token", info_data.get("refreshToken"));
			params_binding.put("genre", "weixin");
			params_binding.put("mobile", phone);
			params_binding.put("sms_code", code);
			params_binding.put("name", info_data.get("name"));
			params_binding.put("iconurl", info_data.get("iconurl"));
			
			String result = null;
			if(params_binding != null) {
				result = AppContext.getInstance().mHomeNetManager
						.sendHttpPostRequest("api/v1609/user_tokens/user_bind", params_binding);
				Log.i("WX", "----bind phone number result ------ " + result);
				// An empty reply returns null, which onPostExecute reports as a generic bind
				// failure.
				if(!TextUtils.isEmpty(result)) {
					BindThirdHandler handler = new Gson().fromJson(result, BindThirdHandler.class);
					return handler;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(BindThirdHandler result) {
			super.onPostExecute(result);
			if(mloadProgressDialog != null && mloadProgressDialog.isShowing()) {
	    		mloadProgressDialog.dismiss();
	    	}
	    	if(result != null) {
				// On success the task sets isDone, shows a toast and closes the screen. Any other
				// code shows the server's message.
				if(result.code == 0) {
					isDone = true;
					ToastUtils.showLongToast(BindPhoneActivity.this, "绑定成功！");
					BindPhoneActivity.this.finish();
				} else {
					ToastUtils.showLongToast(BindPhoneActivity.this, result.message);
				}
			} else {
				ToastUtils.showLongToast(BindPhoneActivity.this, "绑定失败！");
			}
		}
		
	}
	
	/**
	 * Bind used when entering from login. It sends no WeChat tokens but adds app and device
	 * details, posts to "binding" and parses the reply into LoginHandler.
	 */
	class BindingPhoneTask extends AsyncTask<Void, Void, LoginHandler> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected LoginHandler doInBackground(Void... params) {
			TreeMap<String, String> params_binding = new TreeMap<String, String>();
			params_binding.put("uid", info_data.get("unionid"));
			params_binding.put("mobile", phone);
			params_binding.put("sms_code", code);
			params_binding.put("name", info_data.get("name"));
			params_binding.put("iconurl", info_data.get("iconurl"));
			params_binding.put("identifier", UIUtils.getAppPackageName(getApplicationContext()));
			params_binding.put("os", "android");
			params_binding.put("os_version", UIUtils.getOsVersion());
			params_binding.put("device_model", UIUtils.getDeviceName());
			params_binding.put("device_id", UIUtils.getPhoneUid(getApplicationContext()));
			params_binding.put("app_version", UIUtils.getAppVersionName(getApplicationContext()));
			
			String result = null;
			if(params_binding != null) {
				result = AppContext.getInstance().mHomeNetManager
						.sendHttpPostRequest("api/v1609/user_tokens/binding", params_binding);
				Log.i("WX", "----bind phone number result ------ " + result);
				// An empty reply returns null, which onPostExecute shows as a failure.
				if(!TextUtils.isEmpty(result)) {
					LoginHandler handler = new Gson().fromJson(result, LoginHandler.class);
					return handler;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(LoginHandler result) {
			super.onPostExecute(result);
			if(mloadProgressDialog != null && mloadProgressDialog.isShowing()) {
	    		mloadProgressDialog.dismiss();
	    	}
	    	if(result != null) {
				if(result.code == 0) {
					isDone = true;
					// The returned data is handed to the account manager before the main activity
					// opens, and then this screen closes.
					AppContext.getInstance().mAccountManager.LoginSuccess(result.data);
					Intent intent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
	       			UIUtils.startActivityWrapper(mCurrentActivity, intent);
					BindPhoneActivity.this.finish();
				} else {
					ToastUtils.showLongToast(BindPhoneActivity.this, result.message);
				}
			} else {
				ToastUtils.showLongToast(BindPhoneActivity.this, "绑定失败！");
			}
		}
		
	}
}
