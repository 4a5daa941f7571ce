/*
 * Shows the image URLs passed in the starting Intent as swipeable pages, and lets the user save
 * the current image to the device album or open the comment screen for the notice. initData reads
 * the list, the start index and the notice id. The ViewPager adapter then builds one page per URL
 * and fills it through ImageLoader. The page listener keeps mCurPosition and the "n of total"
 * title in step. Saving first tries the loader's bitmap and then its disk-cache bytes, and only
 * then starts a DownloadTask that streams the file to a fixed cache path and inserts it into the
 * album in onPostExecute.
 */
package com.syvitia.android.shoolnotice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.db.common.MediaDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.net.handler.MediaCollectHandler;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.TreeMap;

public class NotifyImgBrowerActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton mBackBtn;
	private Button mDeleateBtn;
	private Button mReplyBtn;
	private Button mDownLoadBtn;
	private ViewPager mViewPager;
	private TextView mTitleNameView;
	private View mTitleBar;
	private Button mBtnDismiss;
	private TextView mProgressInfo;
	private ProgressBar mProgressBar;
	private View mDownloadView;
	/**
	 * Set only when option 1 of the download dialog starts a download; the dismiss button cancels
	 * this task.
	 */
	private DownloadTask mTask;
	private AlertDialog mListDialog;
	private List<String> mAllImgs;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflater;
	/**
	 * Zero-based index of the page on screen, written by initData and the page listener and read
	 * when picking the URL to save or download.
	 */
	public int mCurPosition;
	private long messageId;
	private boolean mIsSendBrowerFlag=false;
	public PagerViewAdapter mPageViewAdapter;
	public MediaDbUtils mMediaDbUtils;
	protected boolean mIsDisplayImage=false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumbrower_layout;
	}

	@Override
	protected void findViewById() {
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mTitleBar = findViewById(R.id.title_bar);
		mTitleNameView = (TextView) mTitleBar.findViewById(R.id.title_name);
		mReplyBtn = (Button) findViewById(R.id.btn_reply);
		mReplyBtn.setOnClickListener(this);
		mDownLoadBtn = (Button) findViewById(R.id.btn_download);
		mDownLoadBtn.setOnClickListener(this);
		mDeleateBtn = (Button) findViewById(R.id.btn_deleate_photo);
		mDeleateBtn.setOnClickListener(this);
		// The delete action is hidden on this screen, though it still has a click listener.
		mDeleateBtn.setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.album_viewpager);
		mPageViewAdapter = new PagerViewAdapter();
		mBtnDismiss = (Button) findViewById(R.id.dismiss_download);
		mBtnDismiss.setOnClickListener(this);
		mProgressInfo = (TextView) findViewById(R.id.tv_download_progress_info);
		mDownloadView =  findViewById(R.id.download_view);
		mDownloadView.setVisibility(View.GONE);
		mProgressBar =  (ProgressBar) findViewById(R.id.download_progress);
		mViewPager.setAdapter(mPageViewAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurPosition = position;
				// The title takes a one-based index, so page 0 of a five-image list passes 1 and 5
				// to the format string.
				mTitleNameView.setText(getString(R.string.album_titledis,mCurPosition+1,mAllImgs.size()));
			}

			@Override
			public void onPageScrolled(int arg0,float arg1,int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	@Override
	protected void initTitle() {
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initData(Bundle savedInstanceState) {
		// Empties the app-wide bitmap cache before this screen starts loading its pages.
		AppContext.getInstance().mBitmapCache.clearCache();
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		
		Intent _intent = getIntent();
		// Falls back to the first page when no start position was passed; notice_id likewise
		// defaults to 0.
		mCurPosition = _intent.getIntExtra("album_position",0);
		mAllImgs = (List<String>) getIntent().getSerializableExtra("medias");
		messageId=getIntent().getLongExtra("notice_id",0);
		// A missing or empty list closes the screen, and the return keeps the title line below
		// from reading the size of a null list.
		if(mAllImgs!=null&&mAllImgs.size()>0){
			// Refreshes the adapter so the pager knows the list size before the start page is
			// selected.
			mPageViewAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(mCurPosition);
		}else{
			finish();
			return;
		}
		mTitleNameView.setText(getString(R.string.album_titledis,mCurPosition+1,mAllImgs.size()));
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mIntentFilter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int _id = v.getId();
		if(_id==R.id.back){
			onBackPressed();
		}else if(_id == R.id.btn_reply){
			startCommentActivity();
		}else if(_id == R.id.btn_download){
			saveNormalPhoto();
		}else if(_id ==R.id.dismiss_download){
			// cancel(true) makes isCancelled() true, so the read loop stops at its next chunk; the
			// panel is hidden and the bar reset for the next download.
			mTask.cancel(true);
			mDownloadView.setVisibility(View.GONE);
			mProgressBar.setProgress(0);
		}
	}
	
	/**
	 * Returns null for a null or non-pickable media item, or for an empty reply. Otherwise it
	 * sends a synchronous GET to album/set_kid with the media id and type, and parses the JSON
	 * reply into a MediaCollectHandler.
	 */
	public MediaCollectHandler setKid(Media _m){
		if(_m==null || !_m.getPickable()){
			return null;
		}
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("g_media_id",""+_m.getG_media_id());
		params.put("type",_m.getType());
		String ret = AppContext.getInstance().mNetManager.sendHttpGetRequest("album/set_kid", params);
		if(!TextUtils.isEmpty(ret)){
			Gson gson = new Gson();
			return gson.fromJson(ret, MediaCollectHandler.class);
		}
		return null;
	}
	
	public void showDownloadPhotoOption(){
		String[] items = getResources().getStringArray(R.array.download_photo);
		// The dialog is built once and reused; it is only shown again if it isn't already showing.
		if(mListDialog==null){
			mListDialog = new AlertDialog.Builder(mCurrentActivity).setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						saveNormalPhoto();
						break;
					case 1:
						// Shows the progress panel and downloads the current URL with
						// "_origin.jpg" appended, so ".../a.jpg" becomes ".../a.jpg_origin.jpg".
						mDownloadView.setVisibility(View.VISIBLE);
						mTask = new DownloadTask(mCurrentActivity);
						mTask.execute(mAllImgs.get(mCurPosition)+"_origin.jpg");
						break;
					default:
						break;
					}
				}
			}).create();
		}
		if(!mListDialog.isShowing()){
			mListDialog.show();
		}
	}
	private class DownloadTask extends AsyncTask<String,Integer,Boolean>{
		private Context context;
		private String filepath;
		public int fileLength=0;
		
		public DownloadTask(Context context){
			this.context=context;
			File cacheDir= new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath());
			if(!cacheDir.exists()){
				cacheDir.mkdirs();
			}
			// Every task writes to the same file name in the external cache directory, so each
			// download replaces the previous file.
			filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath()+File.separator+"syvitia.jpg";
		}
		
		@Override
		protected Boolean doInBackground(String... sUrl) {
			boolean flag =false;
			InputStream input = null;
			long total = 0;
			OutputStream output = null;
			HttpURLConnection connection = null;
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running for the download; the finally block
			// releases it on every exit path, early returns included.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
			wl.acquire();
			try{
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection)url.openConnection();
				connection.connect();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return flag;
				}
				// Content length is -1 when the server sends none; since total is never negative,
				// the final length check then fails.
				fileLength = connection.getContentLength();
				// 加载网络的数据
				input = connection.getInputStream();
				output = new FileOutputStream(filepath);
				byte data[] = new byte[4096];
				int count;
				while ((count = input.read(data)) != -1) {
					// Checked once per 4096-byte chunk; a cancelled task returns false, and the
					// finally block still closes the streams.
					if (isCancelled()) {
						return flag;
					}
					total+=count;
					output.write(data, 0, count);
				}
			}catch(Exception ex){
				// Any failure while connecting, reading or writing makes the task report false.
				return flag;
				
			}finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
					connection.disconnect();
				wl.release();
			}	
			// Success needs the bytes read to equal the header length, so a 20480-byte file read
			// in five full chunks gives total 20480 and returns true.
			if(fileLength==total){
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				// Decodes the file just written and inserts it into the album; a failed insert or
				// a failed download shows the same failure toast.
				Bitmap bitmap = BitmapFactory.decodeFile(filepath);
				boolean flag= ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
				if(flag){
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_success);
				}else{
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
			}
			
		}
	}
	
	private void saveNormalPhoto(){
		// Looks for the bitmap in ImageLoader first, then in its disk cache, and only downloads
		// when both give nothing.
		String url = mAllImgs.get(mCurPosition);
		Bitmap bitmap=mImageLoader.getBitmap(url);
		if(bitmap==null){
			byte [] data =ImageLoader.getDiskCache(mCurrentActivity).getFileBytes(url);
			if(data!=null&&data.length>0){
				bitmap =BitmapFactory.decodeByteArray(data,0,data.length);
			}
		}
		if(bitmap!=null){
			boolean flag= ImageUtils.insertImageToAllbum(bitmap, mCurrentActivity);
			if(flag){
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_success);
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_download_photo_faile);
			}
		}else{
			// This fallback download is not stored in mTask and does not show the progress panel,
			// so the dismiss button has no effect on it.
			new DownloadTask(mCurrentActivity).execute(url);
		}
	}
	class PagerViewAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			// A null list gives zero pages, which covers the adapter being attached in
			// findViewById before initData reads the list.
			return mAllImgs!=null?mAllImgs.size():0;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever
			// notifyDataSetChanged is called.
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);  
		}
		
		@Override
		public View instantiateItem(View container, int position) {
			// Each page is inflated fresh; ImageLoader gets the page's progress bar along with its
			// ImageView while it loads the URL for that position.
			RelativeLayout vv = (RelativeLayout) mLayoutInflater.inflate(R.layout.viewpageritem_image_layout,null);
			ImageView dis_img = (ImageView) vv.findViewById(R.id.image);
			ProgressBar probar = (ProgressBar) vv.findViewById(R.id.loading);
			mImageLoader.get(mAllImgs.get(position), dis_img,probar); 
			((ViewPager) container).addView(vv);  
			return vv;
		}
	}
	
	private void startCommentActivity(){
		// Passes the notice id read in initData, which is 0 when the starting Intent had none.
		Intent _toIntent = new Intent(getApplicationContext(),NotifyCommentActivity.class);
		_toIntent.putExtra("notice_id", messageId);
		startActivity(_toIntent);
	}
}
