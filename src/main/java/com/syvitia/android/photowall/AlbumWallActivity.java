/*
 * Shows a wall of albums that pages upward as the user pulls, filled first from the local album
 * database and then from the albums API. Stored albums appear at once. Each resume prepends newer
 * stored rows, then asks the server for albums newer than the database's highest global id. The
 * reply comes back as an "albumwall_refresh" broadcast, which onReceive prepends or appends.
 * Pulling up reads the next older page from the database and fetches it over HTTP only when that
 * page is empty. Picking a scope in the title dialog empties the list and refetches with the new
 * scope value.
 */
package com.syvitia.android.photowall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.AlbumHandler;
import com.syvitia.android.net.handler.MediaCollectHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

/**
 * 照片墙页面
 */
public class AlbumWallActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider, View.OnClickListener {
	private PullToRefreshListView mListView;
	private AlbumWallAdapter mAlbumAdatper;
	private ImageLoader mImageLoader;
	private AppTipsManager mAppTipsManager;
	private AlbumDbUtils mAlbumDbUtils;
	private View default_page;
	private TextView title_name, title_scope;
	private ImageView iback;
	private SharePreferenceUtil spUtils;
	/**
	 * Album id set by a "collection_video_id" broadcast. While it is -1, a collected video's media
	 * keeps its own album id.
	 */
	private int mCollectAlbumId = -1;
	/**
	 * Passed as the flag to the first-page, max-id and next-page database queries.
	 */
	private static final boolean ISPRIVATE = false;
	/**
	 * Index of the chosen entry in the albumwall_scope array. It starts at the first entry and
	 * changes when a dialog row is tapped.
	 */
	private int mpos = 0;
	private Dialog mScopeDialog;
	/**
	 * Value sent as the "scope" request parameter. It stays empty until initscopeview runs on the
	 * first resume.
	 */
	private String scope = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumwall_layout;
	}

	@Override
	protected void findViewById() {
		mListView = (PullToRefreshListView) findViewById(R.id.albumwall_listview);
		View view = findViewById(R.id.title_bar);
		title_name = (TextView) view.findViewById(R.id.title_name);
		default_page = findViewById(R.id.default_page);
		title_scope = (TextView) view.findViewById(R.id.title_class);
		title_scope.setVisibility(View.VISIBLE);
		title_scope.setOnClickListener(this);
		iback = (ImageView) view.findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.title_allbum_wall);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finished() and is then still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finished();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Decides where Back leads. When the "appLunch" flag in the "caihong" preferences is true,
	 * which is the default if it is unset, the activity just closes. When the flag is false,
	 * SplashActivity is started first.
	 */
	private void finished() {
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		boolean appLunch = spUtils.getBooleanValue("appLunch", true);
		if (appLunch) {
			finish();
		} else {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAlbumAdatper = new AlbumWallAdapter(mCurrentActivity, mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		mListView.setAdapter(mAlbumAdatper);
		mAlbumDbUtils = new AlbumDbUtils();
		mImageLoader = new ImageLoader(this, mt.sdkdemo.R.drawable.ic_launcher).setFadeInImage(true);
		// 上拉加载更多
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The pull-down callback does nothing. Pulling up starts GetNextPageTask with the
		// adapter's smallest global id as the cursor for older albums.
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
			}

		};
		mThreadPooManager = ThreadPoolManager.getInstance();
		mListView.setOnRefreshListener(refreshListener);
		// Shows the first stored page on the UI thread. If the database has none, the loading tip
		// stays until a network reply arrives.
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums(ISPRIVATE));
		if (mAlbumAdatper.getCount() == 0) {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
		}
	}

	/**
	 * Each albumwall_scope entry has the form "label|value". The label goes to the title and the
	 * value into scope. An mpos past the array end falls back to entry 0. An entry without '|'
	 * would throw ArrayIndexOutOfBoundsException at values[1].
	 */
	public void initscopeview() {
		String[] scopes = getResources().getStringArray(R.array.albumwall_scope);
		if (mpos < scopes.length) {
			String[] values = scopes[mpos].split("\\|");
			scope = values[1];
			title_scope.setText(values[0]);
		} else {
			String[] values = scopes[0].split("\\|");
			scope = values[1];
			title_scope.setText(values[0]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the scope text is restored before
		// GetDataTask builds any request from scope.
		initscopeview();
		if (mAlbumAdatper.getCount() > 0) {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, true);
		}
		new GetDataTask().execute(mAlbumAdatper.getMaxGlobalId());
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("albumwall_refresh");
		filter.addAction("refresh_media");
		filter.addAction("cache_clear");
		filter.addAction("albumwall_refresh_commentcount");
		filter.addAction("collection_video");
		filter.addAction("collection_video_id");
		filter.addAction("shared_album_wall");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// Replies to getAlbums arrive here under "albumwall_refresh" together with the request
		// type. Type 1048582 prepends albums, 1048583 appends them, and 1048580 shows the
		// network-error tip.
		if (action.equals("albumwall_refresh") && type != 1048580) {
			if (type == 1048582) {
				// 新的相册
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
				if (handler.data != null && handler.data.size() > 0) {
					mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
					mAlbumAdatper.appendAlbumListFirst(handler.data);
				} else {
					// An empty reply shows the no-data tip only when nothing is listed, so an
					// already filled list stays visible.
					if (mAlbumAdatper.getCount() == 0) {
						mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA, R.string.tips_data_null, false);
					}
				}
			} else if (type == 1048583) {
				// 老的相册
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
				if (handler.data != null && handler.data.size() > 0) {
					mAlbumAdatper.appendAlbumListLast(handler.data);
				}
			}
		} else if (action.equals("albumwall_refresh") && type == 1048580) {
			if (mAlbumAdatper.getCount() > 0) {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, true);
			} else {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, false);
			}
		} else if (action.equals("refresh_media")) {
			Media media = (Media) bundle.getSerializable("refresh_media");
			if (media != null) {
				mAlbumAdatper.updateMedia(media);
			}
		} else if (action.equals("cache_clear")) {
			clearCache();
		} else if (action.equalsIgnoreCase("albumwall_refresh_commentcount")) {
			Album album = (Album) bundle.getSerializable("album_discuss");
			if (album != null) {
				mAlbumAdatper.refreshAlbumDiscusses(album);
			}
		} else if (action.equalsIgnoreCase("collection_video")) {
			MediaCollectHandler handler = (MediaCollectHandler) bundle.getSerializable("collect_video");
			// The reply code picks the outcome. "e0000" updates the first media of the returned
			// album and reports success, "e1007" and "e2016" get their own messages, and anything
			// else, including a null handler, reports failure.
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				Album album = handler.data;
				if (album != null && album.data.size() > 0) {
					// A prior "collection_video_id" broadcast sets the album id stamped on the
					// media before it is passed to updateVideoMedia.
					if (mCollectAlbumId != -1) {
						Media media = album.data.get(0);
						media.setG_album_id(mCollectAlbumId);
					}
					mAlbumAdatper.updateVideoMedia(album.data.get(0), mAlbumDbUtils);
					mAlbumAdatper.notifyDataSetChanged();
					ToastUtils.showLongToast(mCurrentActivity, R.string.album_collectsuccess);
				}
			} else if (handler != null && "e1007".equalsIgnoreCase(handler.code)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_video_has_removed);
			} else if (handler != null && "e2016".equalsIgnoreCase(handler.code)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_video_has_collected);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.album_collectfail);
			}

		} else if (action.equalsIgnoreCase("collection_video_id")) {
			mCollectAlbumId = bundle.getInt("album_id");
		}
		// Every action, whether handled above or not, is also passed to the superclass.
		super.onReceive(action, type, bundle);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * 获取列表信息
	 */
	private void getAlbums(int g_album_id, int type, boolean isNew) {
		// Builds the albums query, and TreeMap keeps the parameters sorted by key. With g_album_id
		// 0 no cursor is sent. With 57 and isNew true, "album_new"="57" is added. The type goes to
		// nSendGetRequest and is the value onReceive branches on.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
		params.put("scope", scope);
		if (g_album_id > 0) {
			params.put(isNew ? "album_new" : "album_old", g_album_id + "");
		}
		AppContext.getInstance().mHomeNetManager.nSendGetRequest("api/v1609/albums", params, type);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Only the in-memory list is emptied here, and the adapter is then redrawn empty.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumAdatper.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int view = v.getId();
		if (view == R.id.back) {
			finished();
		} else if (view == R.id.title_class) {
			initScopeDialog();
		}

	}

	/**
	 * A new dialog is built on each tap of the scope title. Its size divides before multiplying:
	 * on a 1080×1920 screen the width is 1080/5*4 = 864 and the height is 1920/20*11 = 1056.
	 */
	private void initScopeDialog() {
		mScopeDialog = new Dialog(this, R.style.AnimPull);
		mScopeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window mWindow = mScopeDialog.getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		mWindow.setGravity(Gravity.CENTER);
		lp.width = AppContext.mScreenWidth / 5 * 4;
		lp.height = AppContext.mScreenHeight / 20 * 11;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.5f;
		mWindow.setAttributes(lp);
		mScopeDialog.setContentView(R.layout.dialog_scopelist_layout);
		TextView mTitleTextView = (TextView) mScopeDialog.findViewById(R.id.title_name);
		mTitleTextView.setText("选择范围");
		Button mDismissButton = (Button) mScopeDialog.findViewById(R.id.bt_dismiss);
		mDismissButton.setVisibility(View.VISIBLE);
		Button mOk = (Button) mScopeDialog.findViewById(R.id.bt_ok);
		// Only the dismiss button is shown, because tapping a row is what applies a scope.
		mOk.setVisibility(View.GONE);
		mDismissButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mScopeDialog.dismiss();
			}
		});
		final ListView mClassesContainer = (ListView) mScopeDialog.findViewById(R.id.lv_classes_list);
		AlbumScopeListAdapter mAdapter = new AlbumScopeListAdapter(this, mpos);
		mClassesContainer.setAdapter(mAdapter);
		mClassesContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The order matters. mpos must change before initscopeview so that scope holds the
				// new value. The list is cleared before GetAlbumsTask so the fresh page is not
				// mixed with albums from the old scope.
				mpos = position;
				initscopeview();
				mScopeDialog.dismiss();
				clearCache();
				mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
				new GetAlbumsTask().execute();
			}
		});
		mScopeDialog.setCanceledOnTouchOutside(false);
		mScopeDialog.setOwnerActivity(this);
		if (mScopeDialog != null) {
			Activity activity = mScopeDialog.getOwnerActivity();
			// The dialog is shown only while its owner is not finishing, since a window cannot be
			// added for an activity that is closing.
			if (activity != null && !activity.isFinishing()) {
				mScopeDialog.show();
			}
		}
	}

	/**
	 * Requests the current scope from the start with no cursor, using type 1048582 so the reply is
	 * prepended like new albums.
	 */
	class GetAlbumsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getAlbums(0, 1048582, true);
			return null;
		}
	}

	/**
	 * 批量数据存入数据库
	 */
	class InsertDBRunnable implements Runnable {
		/**
		 * List handed over by GetNextPageTask. run skips it when it is null or empty.
		 */
		private List<Album> mAlbum;

		public InsertDBRunnable(List<Album> album) {
			mAlbum = album;
		}

		@Override
		public void run() {
			if (mAlbum != null && mAlbum.size() > 0) {
				mAlbumDbUtils.batchInertAlbum(mAlbum);
			}
		}
	}

	/**
	 * Reads stored albums whose global id exceeds the given one, off the UI thread. onPostExecute
	 * prepends them, then asks the server for newer albums using the database's maximum id rather
	 * than the adapter's.
	 */
	class GetDataTask extends AsyncTask<Integer, Void, List<Album>> {
		@Override
		protected List<Album> doInBackground(Integer... params) {
			return mAlbumDbUtils.getAllDataGtGlobalId(params[0]);
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			mAlbumAdatper.appendAlbumListFirst(result);
			getAlbums(mAlbumDbUtils.getMaxGlobalId(ISPRIVATE), 1048582, true);
		}
	}

	/**
	 * 加载下一页
	 */
	class GetNextPageTask extends AsyncTask<Integer, Void, List<Album>> {

		@Override
		protected List<Album> doInBackground(Integer... params) {
			// The database is tried first with the smallest shown global id. Only an empty result
			// triggers the blocking HTTP GET with "album_old", which runs on this background
			// thread.
			int min_album_globalId = params[0];
			List<Album> result = mAlbumDbUtils.getNextPageAlbmsByGlobalId(min_album_globalId, ISPRIVATE, false, false);
			if (result.size() == 0) {
				TreeMap<String, String> paramsmap = new TreeMap<String, String>();
				paramsmap.put("album_old", min_album_globalId + "");
				paramsmap.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
				paramsmap.put("scope", scope);
				String response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/albums", paramsmap);
				if (!TextUtils.isEmpty(response)) {
					AlbumHandler handler = new Gson().fromJson(response, AlbumHandler.class);
					// Code 0 counts as success. The albums are queued for insertion on the thread
					// pool and returned for display without waiting for the write. If data is
					// null, the empty database result is kept.
					if (handler != null && handler.code == 0) {
						InsertDBRunnable runnable = new InsertDBRunnable(handler.data);
						mThreadPooManager.addTask(runnable);
						if (handler.data != null) {
							result = handler.data;
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			// onRefreshComplete runs even when nothing was found, so the pull-up indicator stops
			// in every case.
			if (result.size() > 0) {
				mAlbumAdatper.appendAlbumListLast(result);
			}
			mListView.onRefreshComplete();
		}
	}

}
