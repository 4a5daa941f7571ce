/*
 * Screen that lists cameras merged from two backends and decides whether a tapped camera may be
 * played. When the network is up, initData starts two AsyncTasks in parallel; each task turns its
 * reply into CameraInfo rows and appends them to the shared adapter. A tap on a row first checks
 * that row's flags, then either uses a cached permission result or shows the spinner and asks the
 * server. The permission callback resumes the pending tap through click_pos. An expired service
 * leads to one of two charge prompts, chosen by charge_type. One progress dialog is shared by both
 * tasks and the permission request.
 */
package com.syvitia.android.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.CameraInfosHandler;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.pay.CommonSelectDialog;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtil;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraInfoListActvity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String API_KINDERGARTEN_CAMERA_PERMISSION = "api_kindergarten_camera_permission";

	ImageView mImageBtnBack;
	TextView mTitleView;
	ListView mListView;

	com.syvitia.android.camera.CameraListAdapter mAdapter;

	public TextView mBottomView;

	/**
	 * Shared by both list tasks and the permission request. It is created in initData, so
	 * showDialog must not run before initData.
	 */
	protected ProgressDialog mInitProgressDialog;
	
	private TextView mTitleClass;

	private TextView mDefautPage;

	/**
	 * Playback right from the last permission reply. When false, a tap opens a charge prompt
	 * instead of the player.
	 */
	private boolean status;
	/**
	 * Taken from school_charge. It chooses which charge prompt appears when status is false.
	 */
	private boolean charge_type= false;
	/**
	 * Set to true only after a permission reply parses. While it is true, taps reuse status and
	 * charge_type without sending a new request.
	 */
	private boolean isSuccess = false;
	private CommonSelectDialog dialog;
	private ImageLoader mImageLoader;
	



	@Override
	protected int getLayoutId() {
		return R.layout.activity_cameralist_layout;
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.camera_listview);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mDefautPage = (TextView) findViewById(R.id.default_page);
		mDefautPage.setVisibility(View.GONE);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mDefautPage);
		
		

	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		// Built once and reused. Confirming it opens the payment screen.
		dialog = new CommonSelectDialog(CameraInfoListActvity.this, "您的直播服务时间已到期，是否前去充值？");
		dialog.setSureBtnText("去充值");
		dialog.setOnSureClickListener(new CommonSelectDialog.OnSureClickListener() {
			
			@Override
			public void sure() {
				// charge
				Intent intent = new Intent(CameraInfoListActvity.this, PayMoneySelecyActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Shared with the adapter for thumbnails, with photo_thumbnail as the placeholder image.
		mImageLoader=new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAdapter = new com.syvitia.android.camera.CameraListAdapter(mCurrentActivity,mImageLoader);
		// The null check keeps a second initData call from replacing a dialog that may already be
		// showing.
		if (mInitProgressDialog == null) {
			mInitProgressDialog = new ProgressDialog(mCurrentActivity);
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
		mListView.setAdapter(mAdapter);
		
		// Both lists are requested at once. Each task appends its own result, so row order follows
		// whichever reply finishes first.
		if(NetUtils.hasNetwork(mCurrentActivity)){
			new LoadCameraListTask().execute();
			new LoadCaiHongCameraListTask().execute();
		}else{
			ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mIntentFilter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	/**
	 * Request parameters that are reused and cleared on each permission call.
	 */
	private TreeMap<String, String> mParms = new TreeMap<String, String>();

	/**
	 * Asks the server whether the user's live service is still valid. On success it stores status
	 * and charge_type, sets isSuccess and, if the saved click_pos is still inside the adapter,
	 * goes on to playback. A nonzero code, missing data, a JSON error or a network error hides the
	 * spinner, asks the user to tap again and leaves isSuccess false.
	 */
	private void getOpenPermission() {
		mParms.clear();
		// Reset first, so that a failed request makes the next tap ask again.
		isSuccess = false;
		mParms.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		String url = "api/v1609/cameras/valid_time_expired";

		VolleyRequestUtils.mGetRequest(CameraInfoListActvity.this, url, mParms, API_KINDERGARTEN_CAMERA_PERMISSION, new VolleyResultListener() {
			@Override
			public void requestSuccess(JSONObject bean) {

				// The spinner shown by onItemClick is hidden before parsing, whatever the outcome.
				demissDialog();
				try {
					int code = bean.getInt("code");
					if (code == 0 && !bean.isNull("data")) {
						JSONObject data_object = bean.getJSONObject("data");
						CameraInfoListActvity.this.status = data_object.getBoolean("status");
						CameraInfoListActvity.this.charge_type = data_object.getBoolean("school_charge");
						isSuccess = true;
						// Guards the saved position in case the list changed while the request was
						// pending.
						if (click_pos > -1 && click_pos < mAdapter.getCount()) {
							
							turnToPlayingActivity(click_pos);
						}
					} else {
						ToastUtil.toast(CameraInfoListActvity.this, "获取播放权限失败,请重新点击！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toast(CameraInfoListActvity.this, "获取播放权限失败,请重新点击！");
				}
			}

			@Override
			public void requestError(VolleyError error) {
				demissDialog();
				ToastUtil.toast(CameraInfoListActvity.this, "获取播放权限失败,请重新点击！");
				
			}
		});

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * The last tapped row that passed every check, or -1 before any such tap. The permission
	 * callback reads it.
	 */
	private int click_pos = -1;

	/**
	 * Checks in order that the row is available, that device_sw equals 1 and that is_online is
	 * true; each failed check shows its own toast. A row that passes all three is remembered and
	 * played at once if a permission is cached, or after the permission request otherwise.
	 */
	@Override
	public void onItemClick( AdapterView<?> parent, View view,
			int position, long id) {
		if (mAdapter.getItem(position).available) {
			if (mAdapter.getItem(position).device_sw == 1) {

				if (mAdapter.getItem(position).is_online) {
					click_pos = position;
					if (isSuccess) {
						turnToPlayingActivity(position);
					} else {
						showDialog();
						getOpenPermission();
					}

				} else {// 设备离线
					ToastUtils.showLongToast(CameraInfoListActvity.this, R.string.camera_status_2);
				}

			} else {
				// Reached when device_sw is anything other than 1.
				ToastUtils.showLongToast(CameraInfoListActvity.this, R.string.camera_status_1);
			}
		} else {
			// Reached when available is false.
			ToastUtils.showLongToast(CameraInfoListActvity.this, R.string.camera_live_hasstoped);
		}

	}
	
	/**
	 * When status is false, a true charge_type shows the contact-school alert and otherwise the
	 * recharge dialog appears. When status is true, the row's CameraInfo goes to the player under
	 * the key camerainfo, with input_tag set to cameralive.
	 */
	public void turnToPlayingActivity(int position){
		if(!status){
			if(charge_type){
				showChargeAlertDialog();
			}else{
				dialog.show();
			}
			
			
		}else{
			Intent intent = new Intent(CameraInfoListActvity.this, VideoViewPlayingActivity.class);
			intent.putExtra("camerainfo", mAdapter.getItem(position));
			intent.putExtra("input_tag","cameralive");
			startActivity(intent);
		}
		
	}
	
	/**
	 * Builds the query for the education endpoint from the account's children. Each confirmed
	 * school link adds its school id and class id once, in first-seen order, and the ids are
	 * joined with commas. Example: links (school 3, class 10), (3, 11) and (5, 10) give owner_ids
	 * "3,5" and class_id "10,11". With no account or no confirmed link, both values are empty
	 * strings.
	 */
	public TreeMap<String, String> getAllIDList(){
		List<String> school_id_list = new ArrayList<String>();
		List<String> class_id_list = new ArrayList<String>();
		String school_ids="";
		String class_ids="";
		Account account = AppContext.getInstance().mAccountManager.getAccount();
		if (account != null) {

			// kids, and each child's schools, are read without null checks.
			List<Children> kids = account.kids;
			for (int i = 0; i < kids.size(); i++) {
				List<School> schools = kids.get(i).schools;
				for (int j = 0; j < schools.size(); j++) {
					boolean Unconfirm = schools.get(j).getUnconfirm();
					if (!Unconfirm) {// 未通过的不算
						String school_id = schools.get(j).getSchool_id() + "";
						String class_id = schools.get(j).getClass_id() + "";
						if (!school_id_list.contains(school_id)) {
							school_id_list.add(school_id);
						}
						if (!class_id_list.contains(class_id)) {
							class_id_list.add(class_id);
						}
					}
				}
			}
		}
		
		if(school_id_list!=null&&school_id_list.size()>0){
			for(int i=0;i<school_id_list.size();i++){
				if(i==0){
					school_ids = school_id_list.get(i);
				}else{
					school_ids = school_ids+","+school_id_list.get(i);
				}
			}
		}
		
		if(class_id_list!=null&&class_id_list.size()>0){
			for(int i=0;i<class_id_list.size();i++){
				if(i==0){
					class_ids = class_id_list.get(i);
				}else{
					class_ids = class_ids+","+class_id_list.get(i);
				}
			}
		}
		TreeMap<String, String> paramsmap = new TreeMap<String, String>();
		paramsmap.put("owner_type", "school");
		paramsmap.put("owner_ids", school_ids);
		paramsmap.put("public_level", "class");
		paramsmap.put("class_id", class_ids);
		return paramsmap;
		
	}

	/**
	 * Loads cameras from the first backend. A reply code of e0000, compared ignoring case, counts
	 * as success.
	 */
	class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mInitProgressDialog.isShowing()) {
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			// Current time in whole seconds since the epoch.
			paramsmap.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras", paramsmap);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				CameraInfosHandler handler = gson.fromJson(result, CameraInfosHandler.class);
				if (handler != null && handler.code.equalsIgnoreCase("e0000")) {
					return handler.data;
				}
			}
			// An empty reply, a null parse or any other code returns null, and onPostExecute
			// ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			// Any exception from dismiss is swallowed so that the results are still added below.
			try {
				if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
					mInitProgressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			} finally {

			}
			// 数据不为空
			if (result != null && result.size() > 0) {
				// Appended after any rows the other task already added; addDatas neither sorts nor
				// drops duplicates.
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads cameras from the education endpoint, using the ids from getAllIDList, and wraps each
	 * CaiHongCamera in a CameraInfo.
	 */
	class LoadCaiHongCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			
			TreeMap<String, String> paramsmap = getAllIDList();
			if(paramsmap!=null){
				String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("CameraService/v1/cameras/education", paramsmap);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					CaiHongCameraListHandler handler = gson.fromJson(result, CaiHongCameraListHandler.class);
					// Code 0 counts as success. Null data gives an empty list, which adds no rows.
					if (handler != null && handler.code==0) {
						List<CaiHongCamera> list = handler.data;
						List<CameraInfo> list1 = new ArrayList<CameraInfo>();
						if(list!=null){
							for(int i=0;i<list.size();i++){
								CameraInfo info = new CameraInfo(list.get(i));
								list1.add(info);
							}
						}
						return list1;
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			try {
				// Hides the shared spinner even if the other task is still running.
				demissDialog();
			} catch (Exception e) {
			}
			// 数据不为空
			if (result != null && result.size() > 0) {
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Built on first use and then reused. The sure button has no listener, so it only closes the
	 * alert.
	 */
	private void showChargeAlertDialog(){
		if(ChargeAlertDialog==null){
			ChargeAlertDialog=new AlertDialog.Builder(mCurrentActivity)
			.setTitle(R.string.common_alert)
			.setMessage("对不起，您的直播服务已到期，请联系学校代理进行充值！")
			.setPositiveButton(R.string.btn_dialog_sure, null)
			.create();
		}
		ChargeAlertDialog.show();
		
	}
	
	/**
	 * Shows the dialog only when it is not already showing, so overlapping callers share one
	 * spinner.
	 */
	public void showDialog() {
		if (! mInitProgressDialog.isShowing()) {
			mInitProgressDialog.show();
		}
	}
	
	/**
	 * Tolerates a dialog that was never created or is already hidden.
	 */
	public void demissDialog() {
		if (mInitProgressDialog != null) {
			if(mInitProgressDialog.isShowing()){
				mInitProgressDialog.dismiss();
			}
		}
	}
	
	private AlertDialog ChargeAlertDialog;

	
}
