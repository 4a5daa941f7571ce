/*
 * Lets the user register a camera by entering or QR-scanning its ID, optionally naming it, and
 * choosing whether it belongs to the personal account or, for seller accounts, to the seller.
 * Clicking add builds a JSON body for the chosen owner and posts it through the shared network
 * manager while a progress dialog shows. The outcome comes back as a "notify_camera_add"
 * broadcast, and onReceive turns it into a message for the handler. The handler closes the dialog
 * and shows a toast for success, transport failure or a server error text.
 */
package com.syvitia.android.camera.add;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.camera.add.scanqrcode.ScanQRCodeActivity;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add camera info: camera id ,camera desc 
 *
 */
public class QYCamMessageActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_add;
	private EditText et_cam_id,et_cam_name;
	private ImageView mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClass;
	private Spinner sp_type;
	private ProgressDialog mProgress;
	private ImageButton mImageBtnScan;
	
	/**
	 * Spinner labels: index 0 is always the personal label, and a second seller label is appended
	 * only for seller accounts, so pos_type indexes into this list.
	 */
	private List<String> account_type_names;
	private APPAccount mAppAccount;
	private Seller mSeller;
	/**
	 * Starts at 0, so the personal path is used if the user never changes the spinner.
	 */
	private int pos_type=0;
	/**
	 * Message codes posted by onReceive to handle; each maps to one toast.
	 */
	private static final int ADD_CAMERA_SUCCESS=1;
	private static final int ADD_CAMERA_FAIL=2;
	private static final int ADD_CAMERA_ERROR=3;
	/**
	 * Set by onReceive just before ADD_CAMERA_ERROR is posted, then read by the handler for its
	 * toast.
	 */
	private String message_error="";
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_qycam_message;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.cam_add_msg);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack=(ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView=(TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass=(TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		et_cam_id=(EditText) findViewById(R.id.ed_cam_id);
		et_cam_name=(EditText) findViewById(R.id.ed_cam_desc);
		mImageBtnScan=(ImageButton) findViewById(R.id.iv_scan_qrcode);
		mImageBtnScan.setOnClickListener(this);
		sp_type=(Spinner) findViewById(R.id.sp_classid);
		btn_add=(Button) findViewById(R.id.bt_add_qycam_msg);
		btn_add.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAppAccount=AppContext.getInstance().mAccountManager.getAPPAccount();
		mSeller=AppContext.getInstance().mAccountManager.getSeller();
		initSpinner();
	}
	
	/**
	 * Must run after initData has loaded mAppAccount, because the seller entry depends on its type
	 * string containing "seller".
	 */
	private void initSpinner(){
		account_type_names=new ArrayList<String>();
		String type=mAppAccount.gettype();
		account_type_names.add("个人");
		if(type.contains("seller")){
			account_type_names.add("商户");
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.layout_spinner_show,account_type_names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(adapter);
		sp_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				pos_type=pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_camera_add");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		// Only this action carries the add-camera result; a ResultHandler code of 0 means success,
		// and any other code has its message kept for the toast.
		if (action.equalsIgnoreCase("notify_camera_add")) {
			// 1048580: the request could not reach the server
			if(code!=1048580){
				Log.i("HOME", "--------add camera get return data!------------");
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_add");
				Log.i("HOME", "------code----- "+resulthandler.code);
				Log.i("HOME", "------message---- "+resulthandler.message);
				if(resulthandler.code==0){
				    handle.sendEmptyMessage(ADD_CAMERA_SUCCESS);
				}else{
					message_error=resulthandler.message;
					handle.sendEmptyMessage(ADD_CAMERA_ERROR);
				}
			}else{
				handle.sendEmptyMessage(ADD_CAMERA_FAIL);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.back) {
			finish();
		} else if (viewid == R.id.bt_add_qycam_msg) {
			handleData();
		} else if (viewid == R.id.iv_scan_qrcode) {
			// Request code 1000 ties this launch to the check in onActivityResult.
			Intent intent=new Intent(mCurrentActivity,ScanQRCodeActivity.class);
			startActivityForResult(intent, 1000);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of -1 is Activity.RESULT_OK; the scanned text then replaces whatever was
		// typed as the camera ID.
		if(requestCode==1000&&resultCode==-1){
			String codedata=(String) data.getCharSequenceExtra("qrcodedata");
			et_cam_id.setText(codedata);
		}
	}

	/**
	 * A camera ID that is blank after trimming only shows a toast and sends nothing. Otherwise the
	 * label at pos_type picks the owner: the seller label goes to addSellerCamera and anything
	 * else to addPersonalCamera.
	 */
	public void handleData(){
		String camid=et_cam_id.getText().toString().trim();
		if(camid==null||camid.length()<=0){
			ToastUtils.showLongToast(mCurrentActivity, "请输入正确的相机ID！");
		}else{
			if(pos_type>=0&&pos_type<account_type_names.size()){
				String type=account_type_names.get(pos_type);
				if(type.equals("商户")){
					addSellerCamera(camid);
				}else{
					addPersonalCamera(camid);
				}
			}
		}
	}
	
	/**
	 * Builds {camera_id, camera_name, owner:{type:"personal", name, id}}, with the user id sent as
	 * a string. The progress dialog is shown only after the JSON builds, so a JSONException leaves
	 * no dialog open.
	 */
	private void addPersonalCamera(String camid){
		try {
			JSONObject data=new JSONObject();
			data.put("camera_id", camid);
			String name=et_cam_name.getText().toString().trim();
			data.put("camera_name", name);
			JSONObject owner=new JSONObject();
			owner.put("type", "personal");
			owner.put("name", mAppAccount.getname());
			String userid=String.valueOf(mAppAccount.getuser_id());
			owner.put("id", userid);
			data.put("owner", owner);
			Log.i("HOME", "----add personal camera request json data-----"+data.toString());
			showProgressDialog();
			AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("CameraService/v1/cameras/", data, Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same body as the personal request, plus a seller owner and an authorities array.
	 */
	private void addSellerCamera(String camid){
		try {
			JSONObject data=new JSONObject();
			data.put("camera_id", camid);
			String cam_name=et_cam_name.getText().toString().trim();
			data.put("camera_name", cam_name);
			JSONObject owner=new JSONObject();
			owner.put("type", "seller");
			String name;
			// The seller's nickname is used when it is non-empty; for example, a null or ""
			// nickname falls back to the real name.
			if(mSeller.getnickname()!=null&&mSeller.getnickname().length()>0){
				name=mSeller.getnickname();
			}else{
				name=mSeller.getrealname();
			}
			owner.put("name", name);
			owner.put("id", mSeller.getId());
			
			data.put("owner", owner);
			// A single authority grants public GET access with an empty authority_id.
			JSONArray authoritie=new JSONArray();
			JSONObject auth=new JSONObject();
			auth.put("public_level", "public");
			auth.put("authority_id", "");
			JSONArray action=new JSONArray();
			action.put("GET");
			auth.put("actions", action);
			authoritie.put(auth);
			
			data.put("authorities", authoritie);
			Log.i("HOME", "----add seller camera request json data-----"+data.toString());
			showProgressDialog();
			AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("CameraService/v1/cameras/", data, Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
   /**
    * Runs on the main thread, so the dialog and toasts are touched there. Each result closes the
    * progress dialog first, so it never stays open after any response.
    */
   final Handler handle=new Handler(){

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(mProgress!=null&&mProgress.isShowing()){
			mProgress.dismiss();
		}
		switch(msg.what){
		case ADD_CAMERA_SUCCESS:
			ToastUtils.showLongToast(mCurrentActivity,"添加相机成功！");
			break;
		case ADD_CAMERA_FAIL:
			ToastUtils.showLongToast(mCurrentActivity,"添加相机失败,请重试！");
			break;
		case ADD_CAMERA_ERROR:
			ToastUtils.showLongToast(mCurrentActivity,message_error);
			break;
		default:
			break;
		}
	}
	   
   };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Created once and reused, so repeated add clicks reuse the same dialog rather than stacking
	 * new ones.
	 */
	private void showProgressDialog(){
		if(mProgress==null){
			mProgress=new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}
	
	

}
