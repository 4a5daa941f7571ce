/*
 * Runs a three-step seller certification form (personal details, store details, then ID images),
 * with the step number in tag deciding which panel is shown and whether the next or post button is
 * shown. Posting validates every field, geocodes the store address asynchronously, and uploads
 * each picked image on a thread-pool worker. It then sends one JSON apply request carrying the
 * longitude,latitude string and the uploaded image paths. Each asynchronous stage reports to the
 * main-thread handler by message code, which starts the next stage, so the order is always
 * geocode, upload, post. The outcome is handled when a notify_certification_post broadcast
 * arrives, and its code picks the success or failure message; success broadcasts
 * post_certification_success and closes the screen.
 */
package com.syvitia.android.certification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.APPAccount;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.object.ResultFileHandler;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationMessageActivity extends BaseActivity {

	public static final String Certification_TAG = "CertificationMessageActivity";
	
	/**
	 * Handler message codes: the geocode listener, the upload worker, onReceive and the apply
	 * result each post one of these, and handler runs the matching next stage.
	 */
	private static final int GET_LOCATION_GEOCODE = 5;

	private static final int POST_FILE_SUCCESS = 1;

	private static final int POST_FILE_FAIL = 2;

	private static final int POST_MESSAGE_SUCCESS = 3;

	private static final int POST_MESSAGE_FAIL = 4;

	private ImageView back;

	private TextView title_name;

	private TextView tv_step_1;

	private TextView tv_step_2;

	private TextView tv_step_3;

	private View line_1;

	private View line_2;

	private TextView tv_step_title_1;

	private TextView tv_step_title_2;

	private TextView tv_step_title_3;

	private GridView gv_certification_image;

	private LinearLayout ll_input_user_message;

	private LinearLayout ll_input_store_message;

	private LinearLayout ll_certification_iamge;

	private EditText et_user_name;

	private EditText et_user_identity;

	private EditText et_store_name;

	private EditText et_store_address;

	private EditText et_store_introduce;

	private Button btn_message_next;

	private Button btn_message_post;

	private CertificationImageAdapter mAdapter;

	private ImageLoader mImageLoader;

	/**
	 * Local paths of picked images in pick order, appended by onActivityResult and read by
	 * UpdateRunnable on the worker thread.
	 */
	private List<String> images_list;

	/**
	 * Server paths of images that uploaded successfully, rebuilt by each UpdateRunnable run and
	 * read when the apply JSON is built.
	 */
	private List<String> images_url_list;

	private ThreadPoolManager mManager;

	/**
	 * Longitude,latitude sent with the apply request; keeps its previous value, initially "0,0",
	 * when geocoding returns no address.
	 */
	private String location = "0,0";

	private ProgressDialog mProgress;

	/**
	 * Current form step from 1 to 3; the back and next buttons move it by one and showLayout
	 * renders it.
	 */
	private int tag = 1;

	/**
	 * Text toasted on POST_MESSAGE_FAIL, set just before that message is sent.
	 */
	private String error_msg = "";

	private GeocodeSearch geocoderSearch;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_certification_message;
	}

	@Override
	protected void findViewById() {
		View view = findViewById(R.id.certification_message_title_bar);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(mOnClickListener);
		title_name = (TextView) view.findViewById(R.id.tv_title_name);

		tv_step_1 = (TextView) findViewById(R.id.iv_step_1);
		tv_step_2 = (TextView) findViewById(R.id.iv_step_2);
		tv_step_3 = (TextView) findViewById(R.id.iv_step_3);

		line_1 = findViewById(R.id.line_1);
		line_2 = findViewById(R.id.line_2);

		tv_step_title_1 = (TextView) findViewById(R.id.tv_step_title_1);
		tv_step_title_2 = (TextView) findViewById(R.id.tv_step_title_2);
		tv_step_title_3 = (TextView) findViewById(R.id.tv_step_title_3);

		gv_certification_image = (GridView) findViewById(R.id.gv_certification_image);
		gv_certification_image
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the last cell is the "add picture" entry
						if (position == images_list.size()) {
							// Taps on image cells do nothing; only the add cell starts the camera,
							// with request code 111, which onActivityResult checks.
							Intent intent = new Intent(
									CertificationMessageActivity.this,
									CameraActivity.class);
							intent.putExtra("camera_tag",
									"CertificationMessageActivity");
							intent.putExtra("available_count", 1);
							startActivityForResult(intent, 111);
						}
					}
				});

		ll_input_user_message = (LinearLayout) findViewById(R.id.ll_input_user_message);
		et_user_name = (EditText) findViewById(R.id.et_certification_user_name);
		et_user_identity = (EditText) findViewById(R.id.et_certification_user_identity_num);

		ll_input_store_message = (LinearLayout) findViewById(R.id.ll_input_store_message);
		et_store_name = (EditText) findViewById(R.id.et_certification_store_name);
		et_store_address = (EditText) findViewById(R.id.et_certification_store_address);
		et_store_introduce = (EditText) findViewById(R.id.et_certification_store_introduce);
        ll_certification_iamge = (LinearLayout)findViewById(R.id.ll_certification_iamge);
		
		btn_message_next = (Button) findViewById(R.id.btn_message_next);
		btn_message_next.setOnClickListener(mOnClickListener);
		btn_message_post = (Button) findViewById(R.id.btn_message_post);
		btn_message_post.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.certification_name);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// tag starts at 1, so this shows the personal-details panel.
		showLayout();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(mOnGeocodeSearchListener);
		mManager = ThreadPoolManager.getInstance();
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		images_list = new ArrayList<String>();
		images_url_list = new ArrayList<String>();
		mAdapter = new CertificationImageAdapter(this, images_list, mImageLoader);
		gv_certification_image.setAdapter(mAdapter);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back moves one step down. From step 3 the next button returns in place of post
				// (tag 3 to 2); at step 1 the screen finishes.
				if (tag > 1) {
					btn_message_next.setVisibility(View.VISIBLE);
					btn_message_post.setVisibility(View.INVISIBLE);
				} else if (tag == 1) {
					finish();
				}
				tag--;
				showLayout();
				break;
			case R.id.btn_message_next:
				// Next moves one step up. From step 1 next stays visible (tag 1 to 2); from step 2
				// next is swapped for post because step 3 is the last (tag 2 to 3).
				if (tag < 2) {
					btn_message_next.setVisibility(View.VISIBLE);
					btn_message_post.setVisibility(View.INVISIBLE);
				} else if (tag == 2) {
					btn_message_next.setVisibility(View.INVISIBLE);
					btn_message_post.setVisibility(View.VISIBLE);
				}
				tag++;
				showLayout();
				break;
			case R.id.btn_message_post:
				// The chain starts only when validation passes; the progress dialog stays up until
				// a later handler message dismisses it.
				if(isEmpty()){
				   showProgressDialog();
				   String stroe_address = et_store_address.getText().toString();
				   // Geocoding runs first, and its listener triggers the image upload.
				   getLatlon(stroe_address);
				}
				break;
			}
		}
	};

	// returns true when every input field is filled in
	private boolean isEmpty() {
		// Fields are checked in form order, and the first empty one is toasted and returns false,
		// so at most one toast shows. Example: with the name filled and the ID number empty, it
		// returns false after the ID-number toast without checking the store fields.
		boolean tag = true;
		String user_name = et_user_name.getText().toString();
		// A field holding only spaces passes, because String.isEmpty checks length only.
		if (user_name.isEmpty()) {
			ToastUtils.showLongToast(mCurrentActivity, "请输入用户姓名！");
			tag = false;
			return tag;
		} else {
			String user_identity = et_user_identity.getText().toString();
			if (user_identity.isEmpty()) {
				ToastUtils.showLongToast(mCurrentActivity, "请输入用户身份证号！");
				tag = false;
				return tag;
            }else{
        		String store_name = et_store_name.getText().toString();
        		if (store_name.isEmpty()) {
        			ToastUtils.showLongToast(mCurrentActivity, "请输入商户的名称！");
        			tag = false;
        			return tag;
        		}else{
        			String stroe_address = et_store_address.getText().toString();
        			if (stroe_address.isEmpty()) {
        				ToastUtils.showLongToast(mCurrentActivity, "请输入商户的地址！");
        				tag = false;
        			    return tag;
        			}else{
        				String store_introduce = et_store_introduce.getText().toString();
        				if (store_introduce.isEmpty()) {
        					ToastUtils.showLongToast(mCurrentActivity, "请输入商户的简介！");
        					tag = false;
        					return tag;
        				}
        			}
        		}
            }
		}
		return tag;
	}

	private void showLayout() {
		// All three panels are hidden first, then the one for tag is shown; a tag outside 1 to 3
		// leaves them all hidden.
		ll_input_user_message.setVisibility(View.INVISIBLE);
		ll_input_store_message.setVisibility(View.INVISIBLE);
		ll_certification_iamge.setVisibility(View.INVISIBLE);
		switch (tag) {
		case 1:
			line_1.setBackgroundResource(R.color.gray_2);
			line_2.setBackgroundResource(R.color.gray_2);
			ll_input_user_message.setVisibility(View.VISIBLE);
			break;
		// Step 2 highlights the first connector and marks step 2 unfinished; step 3 highlights
		// both connectors and marks step 2 finished.
		case 2:
			line_1.setBackgroundResource(R.color.titlebar_background);
			line_2.setBackgroundResource(R.color.gray_2);
			tv_step_2
					.setBackgroundResource(R.drawable.certification_step_unfinished);
			tv_step_title_2.setTextColor(Color.parseColor("#AFAFAF"));
			ll_input_store_message.setVisibility(View.VISIBLE);
			break;
		case 3:
			line_1.setBackgroundResource(R.color.titlebar_background);
			line_2.setBackgroundResource(R.color.titlebar_background);
			tv_step_2.setBackgroundResource(R.drawable.certification_step_finished);
			tv_step_title_2.setTextColor(Color.parseColor("#ac7654"));
			ll_certification_iamge.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the image list unchanged.
		if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();

			List<String> datas = bundle
					.getStringArrayList("sendnotice_insert_pics");
			// Returned paths are appended, so images picked earlier stay in the grid.
			for (int i = 0; i < datas.size(); i++) {
				images_list.add(datas.get(i));
			}
			initGridView();
		}
	}

	public void initGridView() {
		// mAdapter is already set in initData, so this normally refreshes the existing adapter
		// with the grown list.
		if (mAdapter == null) {
			mAdapter = new CertificationImageAdapter(this, images_list, mImageLoader);
			gv_certification_image.setAdapter(mAdapter);
		} else {
			mAdapter.updateList(images_list);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The action added here is the one onReceive checks for.
		filter.addAction("notify_certification_post");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int code, Bundle data) {
		super.onReceive(action, code, data);
		if (action.equalsIgnoreCase("notify_certification_post")) {
			// Any code other than 1048580 is read as a reply whose bundle carries a
			// CertificationPostHandler. Reply code 0 means success, and any other reply code
			// toasts the server's message; code 1048580 toasts a fixed failure text instead.
			if (code != 1048580) {
				Log.i("HOME", "--------post certification message success!------------");
				CertificationPostHandler resulthandler = (CertificationPostHandler) data.get("bundle_certification_post");
				Log.i("HOME", "------code----- " + resulthandler.code);
				Log.i("HOME", "------message---- " + resulthandler.message);
				if(resulthandler.code == 0){
					handler.sendEmptyMessage(POST_MESSAGE_SUCCESS);
				}else{
					error_msg = resulthandler.message;
					handler.sendEmptyMessage(POST_MESSAGE_FAIL);
				}
			} else {
				error_msg = "提交认证信息失败" ;
				handler.sendEmptyMessage(POST_MESSAGE_FAIL);
			}
		}
	}

	private void showProgressDialog() {
		// The dialog is built once and reused on later posts.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_post));
		}
		mProgress.show();
	}

	public void handlePostImage() {
		// At least one image is required; with none, the dialog opened on post is closed and
		// nothing is uploaded or sent.
		if (images_list.size() > 0) {
			// Uploading runs off the main thread, and UpdateRunnable reports back through handler.
			mManager.addTask(new UpdateRunnable());
		} else {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			ToastUtils.showLongToast(mCurrentActivity,"请添加图片！");
		}
	}

	/**
	 * Created with the no-argument constructor on the main thread, so each message below runs on
	 * the UI thread, where views and the dialog may be touched.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case POST_FILE_SUCCESS:
				// 提交认证信息
				handlePostCertificationMessage();
				break;
			case POST_FILE_FAIL:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity,"上传图片失败，请稍后重试！");
				break;
			case POST_MESSAGE_SUCCESS:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				AppContext.getInstance().sendBroadcast("post_certification_success", 0);	
				ToastUtils.showLongToast(mCurrentActivity,"提交认证信息成功！");
				finish();
				break;
			case POST_MESSAGE_FAIL:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				ToastUtils.showLongToast(mCurrentActivity,error_msg);
				break;
			case GET_LOCATION_GEOCODE:
				handlePostImage();
				break;
			}
		}
	};
	
	
	private void handlePostCertificationMessage() {
		// Builds the apply body from the form fields, the geocoded location, the account's user_id
		// and the uploaded image paths, then hands it to mHomeNetManager.
		JSONObject json = new JSONObject();
		try {
			json.put("nickname", et_store_name.getText().toString());
			json.put("discription", et_store_introduce.getText().toString());
			json.put("address", et_store_address.getText().toString());
			json.put("location", location);
			json.put("identity_num", et_user_identity.getText().toString());
			APPAccount appaccount = AppContext.getInstance().mAccountManager.getAPPAccount();
				Integer user_id = appaccount.getuser_id();
				json.put("realname", et_user_name.getText().toString());
				json.put("user_id", user_id);
			
			JSONArray jimages = new JSONArray();
			// Only images that uploaded successfully are listed, in upload order; for example,
			// three picks with the second one failing give a two-element scan_images array.
			if (images_url_list != null && images_url_list.size() > 0) {
				for (int i = 0; i < images_url_list.size(); i++) {

					jimages.put(images_url_list.get(i));
				}
			}
			json.put("scan_images", jimages);
			
			Log.i("HOME", "-------post Certification Message-------- " + json.toString());
			AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("api/v1609/users/seller/apply", json,0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Worker run on the thread pool: it uploads every picked image in order and tells handler
	 * whether the batch succeeded.
	 */
	public class UpdateRunnable implements Runnable {

		private List<String> fail_list;

		public void run() {
			fail_list = new ArrayList<String>();
			// Cleared first so that a repeated post does not carry URLs from an earlier attempt.
			images_url_list.clear();
			for (int i = 0; i < images_list.size(); i++) {
				String path = images_list.get(i);
				handleData(path);
			}
			// The batch fails only when every image failed. For example, 3 images with 1 failure
			// give 1 of 3 failed, so POST_FILE_SUCCESS is sent and the apply uses 2 URLs.
			if (fail_list.size() == images_list.size()) {
				handler.sendEmptyMessage(POST_FILE_FAIL);
			} else {
				handler.sendEmptyMessage(POST_FILE_SUCCESS);
			}
		}

		// uploads one file, trying at most twice
		private void handleData(String filePath) {
			// Example: the first attempt fails and i+1 is 1, so it retries; the second fails and
			// i+1 is 2, so the path is recorded as failed. On success i is set to 3, which ends
			// the loop.
			for (int i = 0; i < 2; i++) {
				ResultFileHandler handler = uploadFile(filePath);
				if (handlerResult(handler)) {
					i = 3;
				} else {
					if (i + 1 == 2) {
						fail_list.add(filePath);
					} else {
						continue;
					}
				}
			}
		}

		private boolean handlerResult(ResultFileHandler result) {
			// A null result (empty response or unparsable JSON) and any nonzero code both count as
			// a failed attempt.
			if (result != null) {
				if (result.getcode() == 0) {
					String url = result.getUrl().getPath();
					Log.i("HOME",  "----image url-------- " + url);
					// Code 0 counts as success even when the returned path is empty; in that case
					// nothing is added to images_url_list.
					if (url != null && url.length() > 0) {
						images_url_list.add(url);
					}
					return true;
				}
			}
			return false;
		}

		private ResultFileHandler uploadFile(String filePath) {
			Log.i("HOME",  "----update file-------filepath----- " + filePath);
			// Returns the response text directly, so this call waits on the network, which is why
			// it runs on the worker thread.
			String result = AppContext.getInstance().mHomeNetManager.uploadHMMedia("api/v1609/files/upload", null, filePath);
			Log.i("HOME",  "----update file-------result----- " + result);
			ResultFileHandler fileResultHandler = null;
			if (!TextUtils.isEmpty(result)) {
				// Parse errors are swallowed and leave null, which handlerResult treats as a
				// failed attempt.
				try {
					fileResultHandler = new Gson().fromJson(result,ResultFileHandler.class);
				} catch (Exception e) {

				}
			}
			return fileResultHandler;
		}
	}
	
	public void getLatlon(String name) {
		// Starts an asynchronous address lookup; mOnGeocodeSearchListener receives the result.
		GeocodeQuery query = new GeocodeQuery(name, "");
		geocoderSearch.getFromLocationNameAsyn(query);
	}

    public GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
				 
				@Override
				public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
				}
						 
				@Override
				public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
					// 1000 is the success code; location is stored as "longitude,latitude"
					if(arg1 == 1000 && arg0 != null){
					List<GeocodeAddress> addressList = arg0.getGeocodeAddressList();
					if(addressList != null && addressList.size() > 0){
					    // Only the first matching address is used.
					    GeocodeAddress amapLocation = arg0.getGeocodeAddressList().get(0);
					    String latitude = amapLocation.getLatLonPoint().getLatitude() + "";
					    String longitude = amapLocation.getLatLonPoint().getLongitude() + "";
					    location = longitude + "," + latitude;
					   }
					}
					// Sent whether or not an address was found, so the upload always follows the
					// lookup, keeping the earlier location on failure.
					handler.sendEmptyMessage(GET_LOCATION_GEOCODE);
				}
			} ;

}
