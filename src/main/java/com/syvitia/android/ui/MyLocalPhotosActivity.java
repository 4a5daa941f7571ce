/*
 * Lets the user pick a photo from the device's image store, browsed by folder, and returns it to
 * the caller. initData records the paths that arrived already chosen and starts GetLocalPhotoTask.
 * That task reads every image newest first off the main thread, marks those already chosen and
 * groups them by parent folder name in mGroupMap. Its completion fills the grid, adds an
 * all-photos group and builds the folder list through initListView. Tapping photos edits
 * mSelectedPhotosPath, which is the very list received in the intent. The sure button hands the
 * first chosen path to GetRightSizeImageTask, which sets the result and finishes. The grid and
 * folder list get their adapters only after the scan completes, so their click handlers run only
 * once mLocalPhotosAdapter and keys exist.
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
import com.syvitia.android.chatgroup.GroupsChatActivity;
import com.syvitia.android.db.common.Image;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.ui.adapter.LocalPhotosAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 本地图片选择
 */
public class MyLocalPhotosActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int RESULT_CODE = 200;
    private static String CUT_IMAGE_PATH = "cut";//裁剪图片存放目录
    private ContentResolver mContentResolver;//内容解析器
    private ArrayList<String> mAllPicPaths;//已选择的或是已存在的图片目录
    private GridView mPhotosView;//所有图片展示view
    private LocalPhotosAdapter mLocalPhotosAdapter;//图片展示适配器
    private TextView mTvPhotoCount;//确定按钮
    /**
     * A TreeMap, so groups are sorted by folder name. The all-photos entry added after the scan
     * therefore sits among the folders by string order, not necessarily first. Each list keeps the
     * newest-first order of the query.
     */
    private TreeMap<String, List<LocalPhotoBean>> mGroupMap = new TreeMap<String, List<LocalPhotoBean>>();//图片分组
    private BaseAdapter mAdapter;//适配器
    private String allPhotosKey = "";//所有图片的key
    /**
     * Snapshot of mGroupMap's keys taken in initListView. A folder list position indexes this
     * array both when a row is drawn and when a row is tapped.
     */
    private Object[] keys;//图片集合的key
    private ListView mAllPhotoDirsLv;//父目录列表view
    private TextView mCurrentDirTv;//当前父目录显示
    private View mLvbg;//父目录列表的背景
    /**
     * Set in initData to the same list object as mAllPicPaths, so paths added or removed here
     * change that list too. The cap check also counts paths that arrived with the intent.
     */
    private ArrayList<String> mSelectedPhotosPath;//已选择的图片目录
    private String mCutImageParentPath;//裁剪图片父目录
    private TextView mTitleName;//标题
    private String mCameraTag;
    /**
     * Fixed at 1 in initData, so once one path is in the list, a tap on another photo only shows a
     * toast until that photo is deselected.
     */
    private int currentMaxCount;//当前最大选择照片数
    private int currentPhotoCount;//当前所选照片数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_photos;
    }

    @Override
    protected void initTitle() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(currentPhotoCount + "/1");
    }

    @Override
    protected void findViewById() {
        mPhotosView = (GridView) findViewById(R.id.gv_local_photos);
        mPhotosView.setOnItemClickListener(this);
        mTvPhotoCount = (TextView) findViewById(R.id.sure);
        mTvPhotoCount.setOnClickListener(this);
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        mAllPhotoDirsLv = (ListView) findViewById(R.id.lv_local_photo_dir);
        mLvbg = (View) findViewById(R.id.lv_bg);
        mLvbg.setOnClickListener(this);
        mCurrentDirTv = (TextView) findViewById(R.id.tv_current_dir);
        mCurrentDirTv.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before the scan starts because the background task checks each image path against
        // this list to pre-mark selections.
        mAllPicPaths = intent.getStringArrayListExtra("camera_already_has_photo");
        currentPhotoCount = mAllPicPaths.size();
        mCameraTag = intent.getExtras().getString("camera_tag");
        allPhotosKey = getString(R.string.localphotos_key_all_photos);
        mContentResolver = getContentResolver();
        // Runs asynchronously, so the lines after it complete before the scan results arrive.
        // mGroupMap is filled on the worker thread before onPostExecute reads it.
        new GetLocalPhotoTask().execute();
        mSelectedPhotosPath = mAllPicPaths;
        mTvPhotoCount.setText(R.string.title_sure);
        currentMaxCount = 1;
        // Directory for cropped copies under the image loader's disk cache, i.e. the cache path,
        // then the separator, then "cut". GetRightSizeImageTask passes it to ImageUtils.
        mCutImageParentPath = ImageLoader.getDiskCacheDirPath(this) + File.separator + CUT_IMAGE_PATH;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter mFilter) {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * 查询相册父文件夹集合，并添加到listview展示
     */
    public void initListView() {
        if (mGroupMap != null) {
            Set<String> keySet = mGroupMap.keySet();
            // Key order is frozen here; rows stay aligned with mGroupMap only while the map's key
            // set is unchanged.
            keys = keySet.toArray();
            mAdapter = new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder = null;

                    // Recycled rows already carry their ViewHolder as tag, so child views are
                    // looked up only when a row is first inflated.
                    if (convertView != null) {
                        holder = (ViewHolder) convertView.getTag();
                    } else {
                        convertView = View.inflate(mCurrentActivity, R.layout.listitem_localphoto_dir,
                                null);
                        holder = new ViewHolder();
                        holder.mDirAvatar = (ImageView) convertView
                                .findViewById(R.id.iv_lovalphoto_dir);
                        holder.mDirName = (TextView) convertView.findViewById(R.id.tv_dir_name);
                        holder.mDirIsSelect = (ImageView) convertView.findViewById(R.id.iv_isselected_tag);
                        convertView.setTag(holder);
                    }
                    //数据绑定
                    String key = (String) keys[position];
                    holder.mDirName.setText(key);
                    List<LocalPhotoBean> mLocalPhotoBeans = mGroupMap.get(key);
                    // Each folder group is created together with its first photo, so index 0 is
                    // the newest image in that folder. The all-photos list is empty on a phone
                    // without photos.
                    if (mLocalPhotoBeans.isEmpty()) {
                        holder.mDirAvatar.setImageResource(R.drawable.photo_thumbnail);
                    } else {
                        LocalPhotoBean photoPath = mLocalPhotoBeans.get(0);
                        AppContext.getInstance().mImageFetcher.loadImage(photoPath.photoPath, holder.mDirAvatar, R.drawable.photo_thumbnail);//利用自带的图片加载器
                    }
                    return convertView;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public int getCount() {
                    return keys.length;
                }

                class ViewHolder {
                    private ImageView mDirAvatar;//父目录图标，显示第一张图片
                    private TextView mDirName;//父目录名称
                    private ImageView mDirIsSelect;//当前父目录是否被选中
                }
            };
            mAllPhotoDirsLv.setAdapter(mAdapter);
            mAllPhotoDirsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Swaps the grid to that folder's LocalPhotoBean objects, which are shared
                    // with the other groups, so selection flags follow a photo across groups. Then
                    // it slides the folder list out and shows the folder name.
                    List<LocalPhotoBean> mLocalPhotos = mGroupMap.get(keys[position]);
                    mLocalPhotosAdapter.setDatas(mLocalPhotos);
                    mLocalPhotosAdapter.notifyDataSetChanged();
                    setAnimation(mAllPhotoDirsLv);
                    mCurrentDirTv.setText((CharSequence) keys[position]);
                }
            });
        }
    }

    /**
     * 图片点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalPhotoBean mPhoto = (LocalPhotoBean) mLocalPhotosAdapter.getItem(position);
        // A selected photo has its path removed and its flag cleared; no cap check is needed when
        // the selection shrinks.
        if (mPhoto.isSelected) {
            mSelectedPhotosPath.remove(mPhoto.photoPath);
            mPhoto.isSelected = mPhoto.isSelected ? false : true;
        } else {
            // Adds only while under the cap. With currentMaxCount 1 and an empty list, the first
            // tap adds; a tap on a second photo falls to the toast branch.
            if (mSelectedPhotosPath.size() < currentMaxCount) {
                mSelectedPhotosPath.add(mPhoto.photoPath);
                mPhoto.isSelected = mPhoto.isSelected ? false : true;
            } else {
            	
				// The toast text depends on the caller tag, compared ignoring case. A null tag or
				// any other value gets the group chat wording.
				if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
            		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over__sendnotice_maxcount);
            	}else{
            		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_over_maxconnt_groupschat);
            	}
            }
        }
        // The grid redraws in every branch, including the rejected one where nothing changed.
        mLocalPhotosAdapter.notifyDataSetChanged();
        setSelecetedPhotosCount();
    }

    private void setSelecetedPhotosCount() {
        int photoCount = mSelectedPhotosPath.size();
        // When the tag matches, the "/4" text is set but then replaced on the next line. The title
        // therefore ends as the formatted resource string with the current count in every case.
        if (mCameraTag != null && mCameraTag.equalsIgnoreCase("SendNoticeActivity")) {
        	mTitleName.setText(photoCount + "/4");
        }
        mTitleName.setText(getString(R.string.camera_leftcount_groupschat, photoCount));
        
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sure) {
            // An empty selection makes the sure button do nothing, and the activity stays open.
            if (!mSelectedPhotosPath.isEmpty()) {
                new GetRightSizeImageTask().execute();
            }
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.tv_current_dir) {
            // Tapping the current folder label or the dimmed background toggles the folder list.
            // The same call slides it in or out depending on whether it is showing.
            setAnimation(mAllPhotoDirsLv);
        } else if (id == R.id.lv_bg) {
            setAnimation(mAllPhotoDirsLv);
        }
    }

    /**
     * 加载listview动画
     */
    public void setAnimation(final View myView) {
        // Clears any running animation so a repeated tap restarts from the current state instead
        // of stacking animations.
        myView.clearAnimation();
        Animation animation = null;
        // Offsets are relative to the view's own height, and both slides last 400 ms. Hiding moves
        // the list from 0 to 2 heights down; showing moves it from 2 heights below back to 0.
        if (myView.isShown()) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2f);// 底部隐藏动画
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF, 0.0f);// 底部显示动画
        }
        animation.setDuration(400);// 时间
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The background is hidden as soon as hiding starts, but is shown only at the end
                // of the show animation, together with the list.
                if (myView.isShown()) {
                    mLvbg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is switched only when the slide ends, so during the animation the
                // list keeps the state it had before the tap.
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

    /**
     * 获取选中图片并返回结果
     */
    class GetRightSizeImageTask extends AsyncTask<String, Void, Image> {
        @Override
        protected Image doInBackground(String... params) {
            // Converts only the first selected path into an Image, using the crop directory from
            // initData. This runs off the main thread.
            String path = mSelectedPhotosPath.get(0);//获取第一张图片路径
            Image image = ImageUtils.getImageByPhotoPath(path, mCutImageParentPath);//根据图片路径、裁剪图片父目录获取图片信息
            return image;
        }

        @Override
        protected void onPostExecute(Image result) {
            super.onPostExecute(result);
            // The explicit component is only carried inside the result intent. setResult returns
            // it to the caller's onActivityResult with RESULT_OK and the Image under "image".
            Intent intent = new Intent(mCurrentActivity, GroupsChatActivity.class);
            intent.putExtra("image", result);
            setResult(RESULT_OK, intent);
            MyLocalPhotosActivity.this.finish();
        }
    }

    /**
     * 获取最近所有的图片路径，并分配到不同的父目录集合中
     */
    private class GetLocalPhotoTask extends AsyncTask<Void, Void, List<LocalPhotoBean>> {
        @Override
        protected List<LocalPhotoBean> doInBackground(Void... params) {
            // Queries every external image with no selection, sorted newest first by date_added,
            // so index 0 of each group is its most recent photo.
            Cursor mCursor = MediaStore.Images.Media.query(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, "date_added DESC");
            List<LocalPhotoBean> mPhotos = new ArrayList<LocalPhotoBean>();
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                do {
                	//获取每个图片路径地址
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The parent folder name comes from the last two slashes. For
                    // /storage/emulated/0/DCIM/Camera/a.jpg, lasIndex points before a.jpg,
                    // substring_a ends at Camera, and parentName is Camera. Folders with the same
                    // name on different paths share one group.
                    int lasIndex = path.lastIndexOf("/");
                    String substring_a = path.substring(0, lasIndex);//图片所在目录的路径
                    int lastIndex_a = substring_a.lastIndexOf("/");//目录路径中最后一个斜杠的位置
                    String parentName = path.substring(lastIndex_a + 1, lasIndex);//获取文件父目录名称
                    LocalPhotoBean mLocalPhoto = new LocalPhotoBean();
                    // Pre-marks photos whose full path was passed in, so earlier choices appear
                    // selected.
                    if (mAllPicPaths.contains(path)) {//是否已经选择
                        mLocalPhoto.isSelected = true;
                    }
                    mLocalPhoto.photoPath = path;
                    // The same bean object goes into both the flat list and its folder group, so a
                    // flag change is visible through either list.
                    mPhotos.add(mLocalPhoto);
                    if (mGroupMap.containsKey(parentName)) {
                        mGroupMap.get(parentName).add(mLocalPhoto);
                    } else {
                        List<LocalPhotoBean> mGroupPhotos = new ArrayList<LocalPhotoBean>();
                        mGroupPhotos.add(mLocalPhoto);
                        mGroupMap.put(parentName, mGroupPhotos);
                    }

                } while (mCursor.moveToNext());
                }
                // Closed only when the query returned a cursor. A null cursor yields an empty list
                // and no groups.
                mCursor.close();
            }
            return mPhotos;
        }

        @Override
        protected void onPostExecute(List<LocalPhotoBean> result) {
            super.onPostExecute(result);
            // Runs on the main thread. The grid adapter exists only from here on, which gates the
            // photo click handler.
            mLocalPhotosAdapter = new LocalPhotosAdapter(mCurrentActivity);
            mLocalPhotosAdapter.addDatas(result);
            mPhotosView.setAdapter(mLocalPhotosAdapter);
            // The full list becomes the all-photos group and is added before initListView
            // snapshots the keys, so it appears as a folder row.
            mGroupMap.put(allPhotosKey, result);
            initListView();
        }
    }
}
