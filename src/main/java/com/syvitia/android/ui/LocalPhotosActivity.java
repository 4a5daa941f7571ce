/*
 * Lets the user pick images from the device's media store, shown in a grid and grouped by parent
 * folder, with a cap on how many may be selected that depends on the caller's "camera_tag" extra.
 * initData reads the already-selected paths and the tag, then starts GetLocalPhotoTask. The task
 * scans images off the main thread, and its onPostExecute fills the grid and builds the folder
 * list. Grid taps toggle photos in mSelectedPhotosPath, and the confirm button passes that list
 * on. setAnimation slides the folder list in and out.
 */
package com.syvitia.android.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.LocalPhotoBean;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.publicchannel.ExtraData;
import com.syvitia.android.publicchannel.PublishContentActivity;
import com.syvitia.android.ui.adapter.LocalPhotosAdapter;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class LocalPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

	public static final int RESULT_CODE = 0xC8;
	private GridView mPhotosView;
	private LocalPhotosAdapter mLocalPhotosAdapter;
	private ContentResolver mContentResolver;
	private ArrayList<String> mAllPicPaths;
	/**
	 * Refers to the same list object as mAllPicPaths once initData runs, so adding or removing
	 * here also changes the paths the scan checked for preselection.
	 */
	private ArrayList<String> mSelectedPhotosPath;
	
	/**
	 * Keyed by the last directory name only, so folders with the same name under different parents
	 * merge into one group. Because it is a TreeMap, the folder list is sorted by key, and the
	 * all-photos entry lands wherever its key sorts.
	 */
	private TreeMap<String, List<LocalPhotoBean>> mGroupMap = new TreeMap<String, List<LocalPhotoBean>>();    
	
	private TextView mTitleName;
	private TextView mTvPhotoCount;
	private TextView mCurrentDirTv;
	private ListView mAllPhotoDirsLv;
	private View mLvbg;
	private BaseAdapter mAdapter;
	private int currentMaxCount;
	private int currentPhotoCount;
	private String mCameraTag;
	private String allPhotosKey = "";
	/**
	 * Snapshot of mGroupMap's keys taken in initListView; list positions in the folder adapter and
	 * click handler index into it.
	 */
	private Object[] keys;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_local_photos;
	}

	@Override
	protected void initTitle() {
		// Shows the starting count against the same per-tag caps that initData sets.
		// setSelecetedPhotosCount repeats this mapping with the live count.
		mTitleName = (TextView) findViewById(R.id.title_name);
		if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {//发布通知
			mTitleName.setText(currentPhotoCount+"/4");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("CertificationMessageActivity")) {//认证
			mTitleName.setText(currentPhotoCount+"/1");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_localphotos")) {//公众号编辑
			mTitleName.setText(currentPhotoCount+"/9");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_photo")) {//公众号编辑
			mTitleName.setText(currentPhotoCount+"/9");
		} else {
			mTitleName.setText(this.getString(R.string.camera_leftcount,currentPhotoCount));
		}
		
	}

	@Override
	protected void findViewById() {
		mPhotosView = (GridView) findViewById(R.id.gv_local_photos);
		mPhotosView.setOnItemClickListener(this);
		
		mTvPhotoCount = (TextView) findViewById(R.id.sure);
		mTvPhotoCount.setOnClickListener(this);
		
		ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setOnClickListener(this);
		
		mAllPhotoDirsLv = (ListView)findViewById(R.id.lv_local_photo_dir);
		
		mLvbg = findViewById(R.id.lv_bg);
		mLvbg.setOnClickListener(this);
		
		mCurrentDirTv = (TextView)findViewById(R.id.tv_current_dir);
		mCurrentDirTv.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// The intent must carry this list, since its size is read straight away.
		mAllPicPaths = intent.getStringArrayListExtra("camera_already_has_photo");
		currentPhotoCount = mAllPicPaths.size();
		
		Bundle bundle = intent.getExtras();
		mCameraTag = bundle.getString("camera_tag");
		
		allPhotosKey = getString(R.string.localphotos_key_all_photos);
		
		mContentResolver = getContentResolver();
		
		// Runs asynchronously, so the grid and folder list stay empty until onPostExecute runs on
		// the main thread.
		new GetLocalPhotoTask().execute();
		mSelectedPhotosPath = mAllPicPaths;

		mTvPhotoCount.setText(R.string.title_sure);
		
		// The tag is matched case-insensitively, for example "sendnoticeactivity" gives a cap of
		// 4. A null or unknown tag falls through to 30.
		if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {//发布通知
			currentMaxCount = 4;
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("CertificationMessageActivity")) {//认证
			currentMaxCount = 1;
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_localphotos")) {//公众号编辑
			currentMaxCount = 9;
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_photo")) {//公众号编辑
			currentMaxCount = 9;
		} else {
			currentMaxCount = 30;
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	private class GetLocalPhotoTask extends AsyncTask<Void, Void, List<LocalPhotoBean>>{

		@Override
		protected List<LocalPhotoBean> doInBackground(Void... params) {
			// Queries every column of external images, newest first, so both the all-photos list
			// and each folder group keep that order.
			Cursor mCursor = MediaStore.Images.Media.query(mContentResolver, 
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();
			if(mCursor!=null){
				if(mCursor.moveToFirst()){
				
				do {
					//设置所有图片路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					int lasIndex = path.lastIndexOf("/");
					// Takes the text between the last two slashes. For
					// "/sdcard/DCIM/Camera/a.jpg", lasIndex points at "/a.jpg", the inner
					// substring is "/sdcard/DCIM/Camera", and parentName becomes "Camera".
					String parentName = path.substring(path.substring(0, lasIndex).lastIndexOf("/")+1, lasIndex);
					
					LocalPhotoBean mLocalPhoto = new LocalPhotoBean();
					// Photos passed in by the caller start out marked, so the grid reflects the
					// earlier selection.
					if(mAllPicPaths.contains(path)){
						mLocalPhoto.isSelected = true;
					}
					mLocalPhoto.photoPath = path;
					mPhotos.add(mLocalPhoto);
					
					// The same bean is put in both the full list and its folder group, so a
					// selection flag set in one view shows in every view.
					if(mGroupMap.containsKey(parentName)){
						mGroupMap.get(parentName).add(mLocalPhoto);
					}else{
						List<LocalPhotoBean> mGroupPhotos = new ArrayList<LocalPhotoBean>();
						mGroupPhotos.add(mLocalPhoto);
						mGroupMap.put(parentName, mGroupPhotos);
					}
				} while (mCursor.moveToNext());
				}
				
				mCursor.close();
			}
			return mPhotos;
		}
		
		@Override
		protected void onPostExecute(List<LocalPhotoBean> result) {
			super.onPostExecute(result);
			mLocalPhotosAdapter = new LocalPhotosAdapter(mCurrentActivity);
			mLocalPhotosAdapter.addDatas(result);
			mPhotosView.setAdapter(mLocalPhotosAdapter);
			
			// Added only after the scan so the all-photos group holds the full result. It is the
			// same list the grid was filled from.
			mGroupMap.put(allPhotosKey, result);
			initListView();
		}
	}
	
	public void initListView(){
		if(mGroupMap!=null){
			Set<String> keySet = mGroupMap.keySet();
			keys = keySet.toArray();
			mAdapter = new BaseAdapter(){

				@Override
				public int getCount() {
					return keys.length;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Reuses the holder stored in the recycled row's tag, and inflates and caches
					// views only for a new row.
					ViewHolder holder = null;
					if(convertView!=null){
						holder = (ViewHolder)convertView.getTag();
					}else{
						convertView = View.inflate(mCurrentActivity, R.layout.listitem_localphoto_dir, null);
						holder = new ViewHolder();
						holder.mDirAvatar = (ImageView)convertView.findViewById(R.id.iv_lovalphoto_dir);
						holder.mDirName = (TextView)convertView.findViewById(R.id.tv_dir_name);
						holder.mDirIsSelect = (ImageView)convertView.findViewById(R.id.iv_isselected_tag);
						convertView.setTag(holder);
					}
					String key = (String) keys[position];
					holder.mDirName.setText(key);
					List<LocalPhotoBean> dirPhotos = mGroupMap.get(key);
					// the "all photos" group can be empty when the device has no images
					if (!dirPhotos.isEmpty()) {
						LocalPhotoBean photoPath = dirPhotos.get(0);
						AppContext.getInstance().mImageFetcher.loadImage(photoPath.photoPath, holder.mDirAvatar, R.drawable.photo_thumbnail);
					}
					return convertView;
				}
				
				class ViewHolder{
					private TextView mDirName;
					private ImageView mDirAvatar;
					private ImageView mDirIsSelect;
				}
			};
			
			mAllPhotoDirsLv.setAdapter(mAdapter);
			mAllPhotoDirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Switches the grid to the tapped group. Selection flags carry over because
					// the beans are shared.
					List<LocalPhotoBean> mLocalPhotos = mGroupMap.get(keys[position]);
					mLocalPhotosAdapter.setDatas(mLocalPhotos);
					mLocalPhotosAdapter.notifyDataSetChanged();
					setAnimation(mAllPhotoDirsLv);
					mCurrentDirTv.setText((String)keys[position]);
				}
				
			});
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes whichever group the grid currently shows.
		LocalPhotoBean mPhoto = (LocalPhotoBean)mLocalPhotosAdapter.getItem(position);
		
		// Deselecting is always allowed. Selecting needs room under the cap: with a cap of 4 and 4
		// already chosen, a fifth tap only shows a toast and changes nothing.
		if(mPhoto.isSelected){
			mSelectedPhotosPath.remove(mPhoto.photoPath);
			mPhoto.isSelected = !mPhoto.isSelected;
		}else{
			if (mSelectedPhotosPath.size() < currentMaxCount) {
				mSelectedPhotosPath.add(mPhoto.photoPath);
				mPhoto.isSelected = !mPhoto.isSelected;
			} else {
				// Only the notice and certification tags get their own message. The public-channel
				// tags use the general one.
				if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over__sendnotice_maxcount);
				} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("CertificationMessageActivity")) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_certification_maxcount);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_maxcount);
				}

			}
		}
		
		// Refreshes the checkmarks and the count in the title after either branch.
		mLocalPhotosAdapter.notifyDataSetChanged();
		setSelecetedPhotosCount();
		
	}
	
	private void setSelecetedPhotosCount(){
		
		int photoCount=mSelectedPhotosPath.size();
		if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
			mTitleName.setText(photoCount+"/4");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("CertificationMessageActivity")) {
			mTitleName.setText(photoCount+"/1");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_localphotos")) {
			mTitleName.setText(photoCount+"/9");
		} else if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_photo")) {
			mTitleName.setText(photoCount+"/9");
		} else {
			mTitleName.setText(this.getString(R.string.camera_leftcount,photoCount));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			// The public-channel tag opens the publish screen with the chosen paths wrapped in
			// ExtraData and sets no result.
			if (mCameraTag != null&& mCameraTag.equalsIgnoreCase("publicchannel_localphotos")) {//编辑公众号的本地图片获取
				com.syvitia.android.publicchannel.ExtraData data = new com.syvitia.android.publicchannel.ExtraData();
				data.setType("image");
				data.setImagePaths(mSelectedPhotosPath);
				Intent publicchannel = new Intent(mCurrentActivity,PublishContentActivity.class);
				publicchannel.putExtra("publicchannel_content", data);
				startActivity(publicchannel);
				
			} else {//默认动作
				// Every other tag returns the list to the caller under "allpics" with RESULT_OK.
				// The CameraActivity component here only names the result intent and launches
				// nothing.
				Intent intent = new Intent(mCurrentActivity,CameraActivity.class);
				intent.putExtra("allpics", mSelectedPhotosPath);
				setResult(RESULT_OK, intent);
			}
			// Finishes in both branches, so confirming always closes this screen.
			finish();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_current_dir:
			// Tapping the current-folder label or the dimmed backdrop both toggle the folder list.
			setAnimation(mAllPhotoDirsLv);
			break;
		case R.id.lv_bg:
			setAnimation(mAllPhotoDirsLv);
			break;
		default:
			break;

		}
		
	}

	/**
	 * 设置动画
	 * */
	public void setAnimation(final View myView) {
		// Clears any running slide so repeated taps start from a clean state.
		myView.clearAnimation();
		Animation animation = null;
		if (myView.isShown()) {
			// When the list is visible, it slides from its own position down by twice its height
			// (out). Otherwise it slides up from twice its height below (in).
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 2f);
		} else {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					2f, Animation.RELATIVE_TO_SELF, 0f);
		}

		animation.setDuration(400);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (myView.isShown()) {
					// Hides the backdrop as soon as the list starts sliding out, so it does not
					// linger during the 400 ms slide.
					mLvbg.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility is flipped only at the end, so the list stays visible while sliding
				// out, and the list and backdrop appear together once it has slid in.
				if (myView.isShown()) {
					myView.setVisibility(View.INVISIBLE);
				} else {
					myView.setVisibility(View.VISIBLE);
					mLvbg.setVisibility(View.VISIBLE);
				}
			}
		});
		myView.setAnimation(animation);
		animation.startNow();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter intent) {
		
	}

	@Override
	protected boolean registerReceiver() {
		// No broadcast filter actions are added, and this returns false.
		return false;
	}
	
	
}
