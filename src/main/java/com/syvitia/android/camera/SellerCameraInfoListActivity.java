/*
 * Shows the public cameras of the seller whose id arrives in the "blog_seller_id" intent extra.
 * Each resume cancels any pending load, clears the adapter and, when the id is non-empty, starts
 * one background GET to the camera service. Its non-empty result is appended to the adapter.
 * Tapping an item opens playback only for an available, switched-on, online camera; otherwise a
 * status toast explains why. The activity registers for broadcasts, but its filter adds no actions
 * and onReceive only passes them to the base class.
 */
package com.syvitia.android.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.camera.CameraListAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists the public cameras of the seller passed in the intent.
 */
public class SellerCameraInfoListActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	private ListView mListView;
	private String seller_id;
	private TextView mDefautPage;
	protected ProgressDialog mInitProgressDialog;
	private TextView mTitleView;
	private ImageView mImageBtnBack;
	private ImageLoader mImageLoader;
	private CameraListAdapter mAdapter;
	/**
	 * Holds the running load so the next resume can cancel it before starting another.
	 */
	private LoadSellerCameraListTask mLoadTask;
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
		mListView = (ListView) findViewById(R.id.camera_listview);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mDefautPage);
	}
	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Read once per creation. A missing or empty id means initCameraData clears the list and
		// starts no load.
		seller_id = getIntent().getStringExtra("blog_seller_id");
		// 加载小图片
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
		mAdapter = new CameraListAdapter(mCurrentActivity, mImageLoader);
		// The spinner is shown by the task's onPreExecute and dismissed in onPostExecute.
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
	}	

	@Override
	protected void onResume() {
		super.onResume();
		initCameraData();
	}
	private void initCameraData(){
		if (mLoadTask != null) {
			// cancel(false) does not interrupt the request already in flight. It does make
			// AsyncTask call onCancelled instead of onPostExecute, so a stale result is never
			// appended after the clear below.
			mLoadTask.cancel(false);
			mLoadTask = null;
		}
		// The task only appends, so the list must be emptied here to avoid duplicates on each
		// resume.
		mAdapter.clean();
		if (seller_id != null && seller_id.length() > 0) {
			mLoadTask = new LoadSellerCameraListTask();
			mLoadTask.execute();
		}
	}
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The same three checks as the personal list, in the same order: available, device_sw ==
		// 1, is_online.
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
		default:
			break;

		}
		
	}

	/**
	 * Queries owner_type=seller, owner_id=seller_id and public_level=public, then turns each
	 * CaiHongCamera into a CameraInfo.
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
			paramsmap.put("owner_id", seller_id);
			paramsmap.put("public_level", "public");
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("CameraService/v1/cameras/", paramsmap);
			// Returns null for an empty or unparsable response or a non-zero code, and an empty list when data
			// is null. Both leave the list unchanged.
			if (!TextUtils.isEmpty(result)) {
				CaiHongCameraListHandler handler;
				try {
					handler = new Gson().fromJson(
							result, CaiHongCameraListHandler.class);
				} catch (JsonParseException e) {
					return null;
				}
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
			// An empty or null result only dismisses the spinner, leaving the empty view on
			// screen.
			if (result != null && result.size() > 0) {
				mAdapter.addDatas(result);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

}
