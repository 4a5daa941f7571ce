/*
 * Collects a new child's name, sex, birthday and the creating parent's role, plus an invited
 * parent's role and an optional mobile number. It posts these to the kids endpoint and stores the
 * returned Children record locally. On start, initData fills defaults and, unless the stored
 * account type already contains "account", asks the home network manager to upgrade the user to a
 * parent account. The answer arrives as a "notify_account_apply" broadcast, which onReceive turns
 * into a handler message. Text watchers, dialog listeners and the date listener mirror the form
 * into member strings that onClick reads when Next is pressed, while one progress dialog is
 * toggled open and shut around each request.
 */
package com.syvitia.android.main.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.ChildrenDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.net.handler.ApplyAccountHandler;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CreateChildActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Tag handed to the Volley helper with the create-child POST.
	 */
	private static final String CREATE_CHILD_EXCUTE_ADD_TAG = "create_child_excute_add_tag";
	/**
	 * Message codes that onReceive posts to the handler after the parent-account request is
	 * answered.
	 */
	private static final int APPLY_ACCOUNT_SUCCESS = 0x0001;
	private static final int APPLY_ACCOUNT_FAIL = 0x0002;

	ChoiceClickListener mChoiceClickListener = new ChoiceClickListener();
	Dialog mParentChoiceDialog;
	EditText mBabyNameView;
	TextView mParentView;
	DatePickerDialog mBirthDayPickerDialog;
	/**
	 * Only used for the first birthday text in initData, which getDisplayDate replaces straight
	 * away, so the shown format is the dashed one.
	 */
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Index into createchild_anotherparent of the creating parent's role; it preselects that row
	 * when the choice dialog reopens.
	 */
	int mParentIndex = 0;
	private Dialog mAnotherParentChoiceDialog;
	/**
	 * Sent as "role"; Next is refused while this is empty.
	 */
	String mFirstInitiaorRole = "";
	String mSecondInitiaorRole;
	private TextView mAnotherParentView;
	EditText mMobileNubmerView;
	/**
	 * Sent as "invite_mobile"; an empty string means no invited number.
	 */
	String mSecondInitiaorMobileNumber = "";
	int mAnotherParentIndex = 0 ;
	AnotherChoiceClickListener mAnotherChoiceClickListener = new AnotherChoiceClickListener();
	RadioGroup mSexSelectGroupPanel;
	/**
	 * Sent as "birth" in getDisplayDate form, e.g. "2020-3-7".
	 */
	String mBirthDay = "";
	String mKidName = "";
	/**
	 * Always "m" or "f", set by the radio group; "m" until the girl button is checked.
	 */
	String mKidSex = "m";
	View mSelectParentPanel;
	View mSelectBirthdayPanel;
	private View mAnotherSelectParentPanel;
	Button mNextBtn;
	TextView mBirthdayTextView;
	ChildrenDbUtils mChildDbUtils;
	String mDefaultParent;
	/**
	 * Read from the "from_which" extra; after a successful create it decides whether to open the
	 * main screen or return to settings.
	 */
	private String keyFromWhitch;
	private TextView mTitleName;
    
	/**
	 * Created lazily and shared by every request; see showProgressDialog for the toggle rule.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Request codes for the gallery pick and the crop that follows it, matched in
	 * onActivityResult.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;
	private ImageView mAvatar;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_createchild_layout;
	}

	@Override
	protected void findViewById() {
		mSelectParentPanel = findViewById(R.id.selectparent_panel);
		mSelectParentPanel.setOnClickListener(this);
		mParentView = (TextView) findViewById(R.id.tv_selectparent);
		
		mSelectBirthdayPanel = findViewById(R.id.ll_select_birthday);
		mSelectBirthdayPanel.setOnClickListener(this);
		
		mBirthdayTextView = (TextView) findViewById(R.id.tv_birthday);
		
		mSexSelectGroupPanel = (RadioGroup) findViewById(R.id.selectsex_panel);
		
		mAnotherSelectParentPanel = findViewById(R.id.selectanotherparent_panel);
		mAnotherSelectParentPanel.setOnClickListener(this);
		
		mAnotherParentView = (TextView) findViewById(R.id.tv_selectanotherparent);
		
		mMobileNubmerView = (EditText) findViewById(R.id.tv_mobilenumber);
		
		mNextBtn = (Button) findViewById(R.id.bt_next);
		mNextBtn.setOnClickListener(this);

		// Before each edit the cached number and any error are cleared, and after it the whole
		// text is copied back, so the field holds the current input once editing ends.
		mMobileNubmerView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mSecondInitiaorMobileNumber = "";
				mMobileNubmerView.setError(null);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mSecondInitiaorMobileNumber = s.toString();
			}
		});
		
		mBabyNameView = (EditText) findViewById(R.id.tv_babyname);
		// Keeps mKidName equal to the full text of the name field after every edit.
		mBabyNameView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mBabyNameView.setFocusable(true);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mKidName = s.toString();
			}
		});
		
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		mTitleName = (TextView)findViewById(R.id.title_name);
		
		mAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
		mAvatar.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_createchild);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Date date = new Date();
		mBirthdayTextView.setText(mFormat.format(date));
		mSexSelectGroupPanel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.creative_girl){
					mKidSex = "f";
				}else{
					mKidSex = "m";
				}
			}
		});
		mChildDbUtils = new ChildrenDbUtils(AppContext.getInstance().mDbManager);
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based and getDisplayDate adds one: March 7, 2020 gives month 2
		// and becomes "2020-3-7".
		mBirthDay = getDisplayDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));
		mBirthdayTextView.setText(mBirthDay);
		
		//get mother role
		mDefaultParent = getString(R.string.createchild_mother);
		// Looks for the mother label in the role array. On a match at index 1, mParentIndex
		// becomes 1. With no match, the loop ends with the last entry as the role while
		// mParentIndex stays 0.
		String[] arrayFir = getResources().getStringArray(R.array.createchild_anotherparent);
		for (int i = 0; i < arrayFir.length; i++) {
			mFirstInitiaorRole = arrayFir[i];
			if(mDefaultParent.equals(mFirstInitiaorRole)){
				mParentIndex = i;
				break;
			}
		}
		mParentView.setText(mFirstInitiaorRole);
		
		//default role of the invited parent
		String[] arraySec = getResources().getStringArray(R.array.createchild_anotherparent);
		// mAnotherParentIndex is still 0 here, so the first array entry is the default invited
		// role.
		mSecondInitiaorRole = arraySec[mAnotherParentIndex];
		mAnotherParentView.setText(mSecondInitiaorRole);
		
		Intent intent=getIntent();
		// getExtras() is dereferenced directly, so the activity must be started with extras.
		keyFromWhitch = intent.getExtras().getString("from_which");
		// Runs last, after the form defaults are in place, because it may open the progress
		// dialog.
		applyParentAccount();
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_account_apply");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	@Override
	public void onReceive(String action, int actionType, Bundle bundle) {
		super.onReceive(action, actionType, bundle);
		if (action.equalsIgnoreCase("notify_account_apply")) {
			// Only this action type counts as the answer to the apply request; any other type on
			// the same action is handled as a failure.
			if (actionType == 1048581) {
				ApplyAccountHandler applyhandler = (ApplyAccountHandler) bundle.get("bundle_account_apply");
				if (applyhandler != null && applyhandler.code == 0) {
					if (applyhandler.data != null) {
						if (applyhandler.data.getaccount() != null) {
							Account account = applyhandler.data.getaccount();
							Log.i("account", "apply parent account-----" + account.getUser_id());
							AppContext.getInstance().mAccountManager.getAccountDbUtils().insertAccount(account , true);
						}
					}
					// Success is reported whenever code is 0, even when the response carries no
					// account to store.
					handler.sendEmptyMessage(APPLY_ACCOUNT_SUCCESS);
				} else {
					handler.sendEmptyMessage(APPLY_ACCOUNT_FAIL);
				}
			}else {
				handler.sendEmptyMessage(APPLY_ACCOUNT_FAIL);
			}
		} 
	}

	public  void startWebSocket(){
		Intent intent  = new Intent(CreateChildActivity.this,WebSocketService.class);
		startService(intent);
	}
	
	public  void stopWebSocket(){
		Intent intent  = new Intent(CreateChildActivity.this,WebSocketService.class);
		stopService(intent);
	}
	/**
	 * Every message restarts the WebSocket service stopped in applyParentAccount. Both cases call
	 * showProgressDialog to close the dialog that applyParentAccount opened. A failure also closes
	 * the screen.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startWebSocket();
			switch (msg.what) {
			case APPLY_ACCOUNT_SUCCESS:
				showProgressDialog();
				ToastUtils.showLongToast(mCurrentActivity,"该账户已升级为家长账户");
				break;
			case APPLY_ACCOUNT_FAIL:
				showProgressDialog();
				ToastUtils.showLongToast(mCurrentActivity,"申请成为家长账户失败！");
				finish();
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Cancels a dialog that is still showing before building a fresh one, so at most one role
	 * chooser is on screen.
	 */
	private void showParentDialog(int defaultchecked){
		if(mParentChoiceDialog != null && mParentChoiceDialog.isShowing()){
			mParentChoiceDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(R.array.createchild_anotherparent, defaultchecked, mChoiceClickListener);
		
		mParentChoiceDialog = builder.create();
		mParentChoiceDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if(viewid == R.id.selectparent_panel){
			showParentDialog(mParentIndex);
		}else if(viewid == R.id.ll_select_birthday){
			Calendar calendar = Calendar.getInstance();
			if(mBirthDayPickerDialog != null && mBirthDayPickerDialog.isShowing()){
				mBirthDayPickerDialog.cancel();
			}
			// The picker always opens at today's date, not at the birthday chosen before.
			mBirthDayPickerDialog = new DatePickerDialog(mCurrentActivity, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			mBirthDayPickerDialog.show();
		}else if(viewid == R.id.selectanotherparent_panel){
			showAnotherParentDialog(mAnotherParentIndex);
		}else if(viewid == R.id.bt_next){
			//next step
			if(TextUtils.isEmpty(mKidSex) || TextUtils.isEmpty(mKidName) || TextUtils.isEmpty(mBirthDay) || TextUtils.isEmpty(mFirstInitiaorRole)){
				ToastUtils.showLongToast(mCurrentActivity, R.string.register_inputerror);
			}else if(!TextUtils.isEmpty(mMobileNubmerView.getText().toString()) && !UIUtils.validateMobilePhonenumber(mMobileNubmerView.getText().toString())){
				mMobileNubmerView.setError(getString(R.string.register_mobilenumberinvalid));
			}else{
				// Opens the progress dialog; requestSuccess or requestError toggles it closed again.
				showProgressDialog();
				excuteAdd(mKidName, mKidSex, mBirthDay, mFirstInitiaorRole,mSecondInitiaorRole,mSecondInitiaorMobileNumber);
			}
		} else if(viewid == R.id.back){
			finish();
		} else if (viewid == R.id.iv_setting_avatar) {
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
		}
	}
	/**
	 * Same as showParentDialog, but for the invited parent's role and its own dialog and listener.
	 */
	private void showAnotherParentDialog(int defaultchecked) {
		if(mAnotherParentChoiceDialog != null && mAnotherParentChoiceDialog.isShowing()){
			mAnotherParentChoiceDialog.cancel();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setSingleChoiceItems(R.array.createchild_anotherparent, defaultchecked, mAnotherChoiceClickListener);
		mAnotherParentChoiceDialog = builder.create();
		mAnotherParentChoiceDialog.show();
	}
	
	/**
	 * Stores the picked row as both index and role label, shows it, and closes the chooser.
	 */
	private class ChoiceClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mParentIndex = which;
			String[] array = getResources().getStringArray(R.array.createchild_anotherparent);
			mParentView.setText(array[which]);
			mFirstInitiaorRole = array[which];
			mParentChoiceDialog.dismiss();
		}
		
	}
	/**
	 * Counterpart of ChoiceClickListener that fills the invited parent's role.
	 */
	private class AnotherChoiceClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mAnotherParentIndex = which;
			String[] array = getResources().getStringArray(R.array.createchild_anotherparent);
			mAnotherParentView.setText(array[which]);
			mSecondInitiaorRole = array[which];
			mAnotherParentChoiceDialog.dismiss();
		}
		
	}
	
	
	
	/**
	 * Keeps mBirthDay and the shown text in the same format.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mBirthDay = getDisplayDate(year, monthOfYear, dayOfMonth);
			mBirthdayTextView.setText(getDisplayDate(year, monthOfYear, dayOfMonth));
		}
	};

	/**
	 * Builds year-month-day with dashes and no zero padding; monthOfYear is zero-based and gets
	 * one added, so (2020, 11, 5) gives "2020-12-5".
	 */
	private String getDisplayDate(int year, int monthOfYear, int dayOfMonth) {
		StringBuilder builder = new StringBuilder();
		builder.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
		return builder.toString();
	}
	
	/**
	 * Sends the form as a POST with nick set to the same value as name and user_id taken from the
	 * account manager; the listener below handles the reply.
	 */
	private void excuteAdd(String name,String sex,String birthday,String role,String inviterole ,String invitemobile){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("role", role);
		params.put("name", name);
		params.put("user_id", ""+ AppContext.getInstance().mAccountManager.getUUid());
		params.put("nick", name);
		params.put("gender", sex);
		params.put("birth", birthday);
		params.put("invite_role", inviterole);
		params.put("invite_mobile", invitemobile);
		
		String url = "api/v1609/kids/kid" ;
		VolleyRequestUtils.mPostRequest(this, url, params, CREATE_CHILD_EXCUTE_ADD_TAG, new VolleyResultListener() {
	
			@Override
			public void requestSuccess(JSONObject result) {
				// Toggles off the dialog opened in onClick; it comes before the null check so
				// every outcome closes it.
				showProgressDialog();
				if(result == null){
					ToastUtil.toast(getApplicationContext(), "创建数据失败");
					return;
				}
				try {
					int code = result.getInt("code");
					// Code 0 with data is parsed into a Children record, code -1 shows a generic
					// error, and any other code shows the server's "message".
					if (code == 0 && !result.isNull("data")) {
						JSONObject data = result.getJSONObject("data");
						Children children = (Children) GsonUtils.json2Bean(data, Children.class);
						if(children != null){
							// The child is stored locally before the avatar upload and navigation
							// that depend on it.
							mChildDbUtils.insertChildren(children);
							// filePath is set only after a gallery pick, crop and save, so the
							// avatar upload needs the child's new kid_id.
							if (!TextUtils.isEmpty(filePath)) {
								uploadAvatar(filePath, children);
							}
							// Any other from_which value keeps this screen open after the child is
							// stored.
							if("key_regist".equals(keyFromWhitch)){
								Intent selectanoparent = new Intent(mCurrentActivity, CaiHongMainActivity.class);
								selectanoparent.putExtra("kid", children);
								startActivity(selectanoparent);
								finish();
							}else if ("key_setting".equals(keyFromWhitch)) {
								Intent selectanoparent = new Intent(mCurrentActivity, SettingActivity.class);
								selectanoparent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								selectanoparent.putExtra("kid", children);
								// Closes this screen and brings the settings screen forward with
								// the new child; the single-top flag lets an existing top instance
								// receive it.
								finish();
								startActivity(selectanoparent);
							}
						}
					} else if (code == -1) {
						ToastUtil.toast(getApplicationContext(), "创建数据失败");
					} else {
						ToastUtil.toast(getApplicationContext(), result.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(getApplicationContext(), "创建数据失败");
				}
			}
	
			@Override
			public void requestError(VolleyError error) {
				showProgressDialog();
				ToastUtil.toast(getApplicationContext(), "创建数据失败");
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop can return no data, so nothing is done.
		if (data == null)
			return;
		try {
			// Pick, then crop: the picked image's Uri is passed to the crop screen, and the crop
			// result is handled by getImageToView.
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, uri);
			} else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
				getImageToView(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	private String filePath;

	/**
	 * Reads the cropped bitmap from the "data" extra, shows it and saves it so it can be uploaded
	 * after the child is created.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
			} else {
				mAvatar.setImageBitmap(photo);
				if (photo != null) {
					filePath = saveImage(photo);
				}
			}
		}
	}
	
	/**
	 * Writes the bitmap as a quality-100 JPEG named avatar.jpg in the external storage root,
	 * overwriting any earlier one. It returns that path, or null when the file cannot be opened.
	 */
	public String saveImage(Bitmap bmp) {
		String dirPath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(dirPath,"avatar.jpg");
		String filePath = null;
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
			filePath = file.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Uses the child's kid_id as the only form field; the caller ignores the returned value.
	 */
	private String uploadAvatar(String filePath, Children children) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("kid_id", ""+children.getKid_id());
		return AppContext.getInstance().mNetManager.uploadMedia("kids/set_avatar", params, filePath);
	}
	
	/**
	 * Each call flips the dialog between shown and hidden, so calls must come in pairs. An extra
	 * call reopens it, and the dialog cannot be cancelled by the user.
	 */
	private void showProgressDialog() {
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mCurrentActivity);
			mProgressDialog.setTitle(R.string.create_baby_dialog);
			mProgressDialog.setMessage(getString(R.string.create_baby_dialog_message));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
		}
		
		if(mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}else{
			mProgressDialog.show();
		}
	}
	
	/**
	 * A null type counts as empty, so such an account is upgraded too. It opens the progress
	 * dialog and stops the WebSocket service, and the handler undoes both once the broadcast
	 * arrives.
	 */
	public void applyParentAccount(){
		APPAccount mAPPAccount= AppContext.getInstance().mAccountManager.getAPPAccount();
		String type = "";
		if (mAPPAccount.gettype() != null) {
			type = mAPPAccount.gettype();
		}
		if (!type.contains("account")) {
			showProgressDialog();
			stopWebSocket();
			int user_id = AppContext.getInstance().mAccountManager.getUUid();
			JSONObject json = new JSONObject();
			try {
				json.put("user_id", user_id);
				AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("api/v1609/users/account/apply", json, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
