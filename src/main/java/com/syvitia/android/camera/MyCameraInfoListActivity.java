/*
 * Shows a list of cameras fetched from a camera service, and lets the user rename or delete them.
 * On every resume it clears the adapter and starts one background load for the account's personal
 * cameras. When the account type contains "seller", it also starts a load for the seller's public
 * cameras, and both loads append to the same adapter. Rename and delete send PUT and DELETE
 * requests. Their replies arrive as broadcasts in onReceive, which posts a message to handle so
 * the spinner is dismissed and the adapter updated. The camera, camera_new_name and message_error
 * fields are shared between the dialogs, onReceive and the handler, so a reply acts on whatever
 * camera holds when it arrives.
 */
package com.syvitia.android.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.camera.add.CamTypeListActivity;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.camera.CameraListAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's own cameras, plus the seller's public cameras for seller accounts.
 */
public class MyCameraInfoListActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	private ListView mListView;
	private APPAccount mAppAccount;
	private Seller mSeller;
	private TextView mDefautPage;
	protected ProgressDialog mInitProgressDialog;
	private TextView mTitleView;
	private ImageView mImageBtnBack;
	private ImageLoader mImageLoader;
	private Button mAddDevice;
	private CameraListAdapter mAdapter;
	/**
	 * Item last long-pressed. The rename dialog, both requests and the success branches of handle
	 * all read it.
	 */
	private CameraInfo camera;
	private Dialog mEditDialog;
	private DialogInterface.OnClickListener mDialogListener;
	/**
	 * Message codes sent to handle from onReceive. The two FAIL codes toast message_error, so it
	 * must be set before they are sent.
	 */
	private static final int DELETE_CAMERA_SUCCESS = 1;
	private static final int DELETE_CAMERA_FAIL = 2;
	private static final int MODIFY_CAMERA_SUCCESS = 3;
	private static final int MODIFY_CAMERA_FAIL = 4;
	private EditText eText;
	private String message_error = "";
	/**
	 * Set when the rename dialog is confirmed. It is copied into camera.desc only after the server
	 * reports success.
	 */
	private String camera_new_name = "";
	/**
	 * A Handler built with no Looper runs on the thread that creates the activity, so adapter
	 * changes happen on the UI thread. The spinner is dismissed before any message is handled,
	 * whatever its code.
	 */
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
				mInitProgressDialog.dismiss();
            }
			
			switch (msg.what) {
			case DELETE_CAMERA_SUCCESS:
				ToastUtils.showLongToast(mCurrentActivity, "删除相机成功！");
				// Removes the long-pressed entry only once the server has returned code 0.
				mAdapter.removeCameraInfo(camera);
				break;
			case DELETE_CAMERA_FAIL:
				ToastUtils.showLongToast(mCurrentActivity, message_error);
				break;
			case MODIFY_CAMERA_SUCCESS:
				ToastUtils.showLongToast(mCurrentActivity, "修改相机名称成功！");
				// The local name changes only after a successful reply, so a failed rename leaves
				// the old text in the list.
				camera.desc = camera_new_name;
				mAdapter.updateCameraInfoByDeviceId(camera);
				break;
			case MODIFY_CAMERA_FAIL:
				ToastUtils.showLongToast(mCurrentActivity, message_error);
				break;
				
			default:
				break;

			}
		}
	};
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
		
		mDefautPage = (TextView) findViewById(R.id.default_page);
		mAddDevice = (Button) findViewById(R.id.add_filter);
		mAddDevice.setText(mCurrentActivity.getResources().getString(R.string.cam_add_msg));
		mAddDevice.setVisibility(View.VISIBLE);
		mAddDevice.setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.camera_listview);
		mListView.setOnItemClickListener(this);
		// The default_page view is shown whenever the adapter has no items, for example while
		// loads are running or when both return nothing.
		mListView.setEmptyView(mDefautPage);
		mListView.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // The item is kept in a field because the choice dialog and the network reply come
			    // later. Returning true consumes the long press, so no normal item click follows
			    // it.
			    camera = mAdapter.getItem(position);
			    showOperationDialog();
				return true;
			}
			
		});
	}
	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Both accounts are read once here. initCameraData uses mAppAccount's type, and the seller
		// task uses mSeller's id.
		mAppAccount = AppContext.getInstance().mAccountManager.getAPPAccount();
		mSeller = AppContext.getInstance().mAccountManager.getSeller();
		// 加载小图片
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
		mAdapter = new CameraListAdapter(mCurrentActivity, mImageLoader);
		// One spinner is shared by both loads, rename and delete. Each path shows it only if it is
		// not already showing, and the first onPostExecute or handler message to run dismisses it.
		if (mInitProgressDialog == null) {
			mInitProgressDialog = new ProgressDialog(mCurrentActivity);
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 设置progressdialog不可取消显示
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
		
		mListView.setAdapter(mAdapter);
		// which is the index into R.array.camera_operation: 0 opens the rename dialog, 1 deletes
		// at once, and any other index does nothing.
		mDialogListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showEditDialog();
					break;
				case 1:
					handleDeleteCamera();
					break;

				default:
					break;
				}
				
			}
		};
	}
	/**
	 * Sends {"camera_name": new_name} as a PUT to CameraService/v1/cameras/ with path
	 * "<device_id>/camera_name", for example "abc/camera_name" for device_id "abc". It does
	 * nothing when no camera is selected or its device_id is empty. The outcome arrives later
	 * through the notify_camera_nodify broadcast.
	 */
	public void handleModifyName(String new_name) {
		if (camera != null && camera.device_id.length() > 0) {
			String camera_id = camera.device_id;
			JSONObject json;
			try {
				json = new JSONObject();
				json.put("camera_name", new_name);
				// The spinner is shown only after the JSON is built, so a JSONException leaves no
				// spinner waiting for a reply.
				if (!mInitProgressDialog.isShowing()) {
					mInitProgressDialog.show();
				}
				String path = camera_id + "/camera_name";
				AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("CameraService/v1/cameras/", path, json, Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a new dialog on each call. The field is prefilled with the current description, or
	 * shows a hint when the description is empty.
	 */
	private void showEditDialog() {
		mEditDialog = new Dialog(this, R.style.dayan_setpwdsuccess_dialog);
		mEditDialog.setContentView(R.layout.dialog_modify_name);
		eText = (EditText) mEditDialog.findViewById(R.id.et_input_name);
		if (TextUtils.isEmpty(camera.desc)) {
			eText.setHint(R.string.setting_dlog_etname_etxhint);
		} else {
			eText.setText(camera.desc);
		}
		TextView tv_cancel = (TextView) mEditDialog.findViewById(R.id.tv_modify_cancel);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditDialog.dismiss();
			}
		});
		TextView tv_sure = (TextView) mEditDialog.findViewById(R.id.tv_modify_sure);
		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				camera_new_name = eText.getText().toString();
				// An empty name keeps the dialog open with a toast and sends nothing.
				if (TextUtils.isEmpty(camera_new_name)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.content_is_null);
				} else {
					mEditDialog.dismiss();
					handleModifyName(camera_new_name);
				}
			}
		});
		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.show();
	}
	/**
	 * Sends a DELETE for CameraService/v1/cameras/<device_id>, unless no camera is selected or its
	 * device_id is empty. The result comes back through the notify_camera_delete broadcast.
	 */
	public void handleDeleteCamera() {
		if (camera != null && camera.device_id.length() > 0) {
			String camera_id = camera.device_id;
			if (!mInitProgressDialog.isShowing()) {
				mInitProgressDialog.show();
			}
			AppContext.getInstance().mHomeNetManager.sendDeleteRequest("CameraService/v1/cameras/", camera_id, Config.AddCameraState.STATE_ADDCAMERA_DELETE_CAMERA);
		}
	}
	
	private void showOperationDialog() {
		String[] choices = getResources().getStringArray(R.array.camera_operation);
		AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setItems(choices, mDialogListener).create();
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes cameras added in CamTypeListActivity appear after
		// returning from it.
		initCameraData();
	}
	private void initCameraData(){
		// The adapter is cleared first because both tasks only append; without this, each resume
		// would duplicate the list.
		mAdapter.clean();
		String type = mAppAccount.gettype();
		new LoadPersonalCameraListTask().execute();
		// This is a substring test, so any type containing "seller" also loads the seller's public
		// cameras into the same list.
		if (type.contains("seller")) {
			new LoadSellerCameraListTask().execute();
		}
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These action strings must match the ones compared in onReceive.
		filter.addAction("notify_camera_delete");
		filter.addAction("notify_camera_nodify");
	}
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		
		// A type of 1048580 is treated as failure with a fixed message. Any other type expects a
		// ResultHandler in the bundle, where code 0 means success and anything else shows the
		// server's message.
		if (action.equalsIgnoreCase("notify_camera_delete")) {
			if (type != 1048580) {
				Log.i("HOME", "--------add camera get return data!------------");
                ResultHandler resulthandler = (ResultHandler) bundle.get("bundle_camera_delete");
                Log.i("HOME", "------code----- " + resulthandler.code);
                Log.i("HOME", "------message---- " + resulthandler.message);
                if (resulthandler.code == 0) {
                	handle.sendEmptyMessage(DELETE_CAMERA_SUCCESS);
                } else {
                	message_error = resulthandler.message;
                    handle.sendEmptyMessage(DELETE_CAMERA_FAIL);
                }
			} else {
				message_error = "删除失败！";
				handle.sendEmptyMessage(DELETE_CAMERA_FAIL);
			}
		} else if (action.equalsIgnoreCase("notify_camera_nodify")) {
			// Same pattern as the delete reply, using the bundle_camera_modify key and the MODIFY
			// codes.
			if (type != 1048580) {
				Log.i("HOME", "--------modify camera get return data!------------");
                ResultHandler resulthandler = (ResultHandler) bundle.get("bundle_camera_modify");
                Log.i("HOME", "------code----- " + resulthandler.code);
                Log.i("HOME", "------message---- " + resulthandler.message);
                if (resulthandler.code == 0) {
                	handle.sendEmptyMessage(MODIFY_CAMERA_SUCCESS);
                } else {
                	message_error = resulthandler.message;
                    handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);
                }
			} else {
				message_error = "修改失败！";
				handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The checks run in order: available, then device_sw == 1, then is_online. The first one
		// that fails picks the toast, and playback opens only when all three pass.
		if (mAdapter.getItem(position).available) {
			if (mAdapter.getItem(position).device_sw == 1) {
				if (mAdapter.getItem(position).is_online) {
					Intent intent = new Intent(this, VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo", mAdapter.getItem(position));
					intent.putExtra("input_tag", "cameralive");
					startActivity(intent);
				}else{
					ToastUtils.showLongToast(this, R.string.camera_status_2);
				}
			}else{
				ToastUtils.showLongToast(this, R.string.camera_status_1);
			}
		} else {
			ToastUtils.showLongToast(this, R.string.camera_live_hasstoped);
		}		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_filter:
			Intent intent = new Intent(this, CamTypeListActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
		
	}
	

	/**
	 * Fetches the seller's public cameras with owner_type=seller, owner_id=the seller id and
	 * public_level=public. Each CaiHongCamera in the reply becomes a CameraInfo.
	 */
	class LoadSellerCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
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
			paramsmap.put("owner_type", "seller");
			paramsmap.put("owner_id", mSeller.getId());
			paramsmap.put("public_level", "public");
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("CameraService/v1/cameras/", paramsmap);
			if (!TextUtils.isEmpty(result)) {
				CaiHongCameraListHandler handler = new Gson().fromJson(
						result, CaiHongCameraListHandler.class);
				if (handler != null && handler.code == 0) {
					List<CaiHongCamera> list = handler.data;
					List<CameraInfo> list1 = new ArrayList<CameraInfo>();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							CameraInfo info = new CameraInfo(list.get(i));
							list1.add(info);
						}
					}
					return list1;
				}
			}
			// An empty response or a non-zero code yields null, and a null data list yields an
			// empty list. onPostExecute ignores both.
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
				mInitProgressDialog.dismiss();
			}
			// Only non-empty results are appended, after the shared spinner is dismissed. The
			// personal and seller results therefore appear in whichever order the tasks finish.
			if (result != null && result.size() > 0) {
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Same as the seller task, but it queries owner_type=personal with the account's user_id
	 * turned into a string.
	 */
	class LoadPersonalCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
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
			paramsmap.put("owner_type", "personal");
			paramsmap.put("owner_id", "" + mAppAccount.getuser_id());
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("CameraService/v1/cameras/", paramsmap);
			if (!TextUtils.isEmpty(result)) {
				CaiHongCameraListHandler handler = new Gson().fromJson(
						result, CaiHongCameraListHandler.class);
				if (handler != null && handler.code == 0) {
					List<CaiHongCamera> list = handler.data;
					List<CameraInfo> list1 = new ArrayList<CameraInfo>();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							CameraInfo info = new CameraInfo(list.get(i));
							list1.add(info);
						}
					}
					return list1;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
				mInitProgressDialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}

		}
	}
}
