/*
 * Shows the school notice list, filling it from the local Notice database first and then from the
 * server. initData puts the latest cached notices into the adapter. Each onResume starts
 * RefreshMessageService and runs GetDataTask, which adds newer cached notices at the top and then
 * asks the server for newer ones. Pulling up runs GetNextPageTask, which pages older notices from
 * the database and asks the server once none are left. Server replies and count updates arrive as
 * broadcasts in onReceive, and cached notices pass through CheckDeleteTask so ones the server
 * lists are removed from database and adapter.
 */
package com.syvitia.android.shoolnotice;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.Comment;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.MessageRrefreshHanlder;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Public, and also returned by getImageLoaderInstance; the adapter gets this same loader in
	 * initData.
	 */
	public ImageLoader mImageLoader;

	private PullToRefreshListView lv_notify;
	private ImageView iback;
	private NotifyAdapter mAdapter;
	private View title_bar;
	private NoticeDbUtils mNoticeDbUtils;
	private AppTipsManager mAppTipsManager;
	/**
	 * Handed to AppTipsManager.init; the loading, empty and error tips in this class are shown
	 * through it.
	 */
	private View default_page;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify;
	}

	@Override
	protected void findViewById() {
		lv_notify = (PullToRefreshListView) findViewById(R.id.lv_notify);
		title_bar = findViewById(R.id.title_bar);
		iback = (ImageView) title_bar.findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
		default_page = findViewById(R.id.default_page);
		// initListView needs lv_notify, so it runs after the view lookups above.
		initListView();
	}

	@Override
	protected void initTitle() {
		TextView title = (TextView) title_bar.findViewById(R.id.title_name);
		title.setText(R.string.title_notify);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mNoticeDbUtils = new NoticeDbUtils();
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mImageLoader.setFadeInImage(true);
		mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(default_page);
		// Cached notices are shown at once and then checked with the server for deletions; with an
		// empty cache the loading tip stays until a broadcast arrives.
		List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
		if (cacheNotices.size() != 0) {
			mAdapter.notices.addAll(cacheNotices);
			new CheckDeleteTask(cacheNotices).execute();
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
		}
		lv_notify.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * Asks the server which of the given notices were deleted and removes those from the database
	 * and the adapter; a null or empty server list changes nothing.
	 */
	class CheckDeleteTask extends AsyncTask<Void, Void, List<Long>> {

		/**
		 * Private copy of the caller's list, so the id string is built from the notices as they
		 * were when the task was created.
		 */
		List<Notice> notices = new ArrayList<Notice>();

		public CheckDeleteTask(List<Notice> mlist) {
			this.notices.addAll(mlist);
		}

		@Override
		protected List<Long> doInBackground(Void... params) {

			if (notices != null && notices.size() > 0) {
				TreeMap<String, String> params_map = new TreeMap<String, String>();
				String message_ids = "";
				// Joins message ids with commas, e.g. ids 12, 9 and 4 give "12,9,4".
				for (int i = 0; i < notices.size(); i++) {
					if (i == 0) {
						message_ids = "" + notices.get(i).getG_message_id();
					} else {
						message_ids = message_ids + ","
								+ notices.get(i).getG_message_id();
					}
				}
				params_map.put("message_ids", message_ids);
				// Blocking GET on the background thread; the JSON reply is parsed into
				// CheckDeleteHandle.
				String result = AppContext
						.getInstance()
						.mHomeNetManager
						.sendHttpGetRequest(
								"api/v1609/messages/fresh_delete_message",
								params_map);
				CheckDeleteHandle handle = new Gson().fromJson(result,
						CheckDeleteHandle.class);
				// Only a parsed reply with code 0 yields ids; a null parse or any other code
				// returns null.
				if (handle != null && handle.code == 0) {
					return handle.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Long> result) {
			super.onPostExecute(result);
			// On the UI thread each id is deleted from the database first, then all matching
			// notices leave the adapter in one pass, which also refreshes the list.
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					mNoticeDbUtils.deleteNoticeByMessageID(result.get(i));
				}
				mAdapter.deleteDataByID(result);
			}
		}
	}

	private void initListView() {
		// Only pulling up loads anything; the pull-down callback just updates the label.
		lv_notify.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				// GetNextPageTask calls onRefreshComplete when it finishes, which ends this pull.
				setPulltoRefreshTime(refreshView);
				new GetNextPageTask().execute();
			}
		};
		lv_notify.setOnRefreshListener(onRefreshListener2);
		lv_notify.setOnItemClickListener(this);
	}

	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		// Label shows the current time with abbreviated date and time.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These four actions are the ones onReceive branches on.
		filter.addAction("notice");
		filter.addAction("message_refresh");
		filter.addAction("cache_clear");
		filter.addAction("message_refresh_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With more than one notice the tips are dismissed; otherwise the loading tip shows while
		// GetDataTask and the server request run.
		if (mAdapter.getCount() > 1) {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, true);
		}
		// Every resume restarts RefreshMessageService and re-syncs: newer cached notices first,
		// then the server.
		Intent intent = new Intent(mCurrentActivity, RefreshMessageService.class);
		startService(intent);
		new GetDataTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onReceive(String action, int status, Bundle data) {
		super.onReceive(action, status, data);

		// Stops the pull-to-refresh spinner for every broadcast, whichever branch follows.
		lv_notify.onRefreshComplete();
		if (action.equals("notice")
				&& status != 1048580) {
			NotifyHandler handler = (NotifyHandler) data.get("notify");
			List<Notice> datas = handler.data;
			// Reply to the newer-notices request from GetDataTask: new notices are stored and
			// placed at the top.
			if (status == 1048582) {
				if (handler.code == 0) {// 有数据
					if (datas != null && datas.size() > 0) {// 搜索到有数据(datas)
						// Stored before display so the next GetDataTask and getMaxNoticeId take
						// them into account.
						mNoticeDbUtils.insertNotices(datas);
						mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
						mAdapter.addData(datas, 0);
						mAdapter.notifyDataSetChanged();
					} else {// 没有数据（网络状态良好没有进行任何数据填充）
						if (mAdapter.getCount() > 0) {
							// 界面上原有数据
							mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA,
									R.string.tips_data_null, true);
						} else {
							// 界面上没有原有数据
							mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA,
									R.string.tips_data_null, false);
						}
					}
				} else {// 接口返回失败，搜索错误
					if (mAdapter.getCount() > 0) {
						// 界面上原有数据
						mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
					} else {
						// 界面上没有原有数据
						mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
								R.string.tips_server_error, false);
					}
				}
			}
			// Reply to the older-notices request from GetNextPageTask: notices are stored and
			// appended at the end; a failed reply only shows a toast.
			if (status == 1048583
					&& status == 1048583) {
				if (handler.code == 0) {
					if (datas != null) {
						mNoticeDbUtils.insertNotices(datas);
						mAdapter.addData(datas, -1);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					ToastUtils.showLongToast(mCurrentActivity,
							R.string.tips_server_error);
				}
			}
		} else if (action.equals("message_refresh")) {
			// Carries updated read, unread and discussion counts, which the adapter applies in the
			// background.
			MessageRrefreshHanlder handler = (MessageRrefreshHanlder) data
					.getSerializable("key_message_refresh");
			if (handler != null)
				mAdapter.refreshMessageReadsAndDiscusses(handler.data);
		} else if (action.equals("cache_clear")) {// 清除缓存
			clearCache();

		} else if (action
				.equalsIgnoreCase("message_refresh_discuss")) {
			Comment comment = (Comment) data
					.getSerializable("message_refresh_discuss");
			if (comment != null) {
				mAdapter.refreshMessageDiscusses(comment);
			}
		} else {
			// Any other action shows the network-error tip.
			if (mAdapter.getCount() > 0) {
				// 界面上原有数据
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
						R.string.tips_network_error, true);
			} else {
				// 界面上没有原有数据
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
						R.string.tips_network_error, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Adapter index is one less than the list position, so position 1 opens the first notice.
		Notice notice = mAdapter.getItem(position - 1);
		Intent intent = new Intent(this, NotifyDetailActivity.class);
		intent.putExtra("notice_id", notice.getG_message_id());
		intent.putExtra("notice_url", notice.getUrl());
		intent.putExtra("isNotification", false);
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * Pages older notices from the database below the last shown id, and asks the server only when
	 * the database has none left.
	 */
	class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... params) {
			List<Notice> datas = null;
			// With an empty adapter there is no last id, so datas stays null and onPostExecute
			// only stops the spinner.
			if (null != mAdapter.notices && mAdapter.getCount() > 0) {
				long message_id = mAdapter.notices
						.get(mAdapter.getCount() - 1).getG_message_id();
				datas = getDatasFromDB(message_id);
			}
			return datas;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			lv_notify.onRefreshComplete();
			if (result != null) {
				if (result.size() > 0) {
					mAdapter.addData(result, -1);
					mAdapter.notifyDataSetChanged();
					// A cached page is checked for deletions like the initial cache.
					new CheckDeleteTask(result).execute();
				} else {
					// Empty page: request older notices from the server starting at the last shown
					// id; the reply comes back in onReceive with status 1048583.
					getNotice(mAdapter.notices.get(mAdapter.getCount() - 1)
							.getG_message_id(),
							1048583);
				}
			}
		}

	}

	/**
	 * Fetches cached notices newer than the top item, then always requests newer notices from the
	 * server.
	 */
	class GetDataTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... params) {
			// Stays 0 when the list is empty, so the query is not limited by any shown notice.
			long currMessageId = 0;
			if (mAdapter.getCount() > 0) {
				currMessageId = mAdapter.getItem(0).getG_message_id();
			}
			List<Notice> cacheNotices = mNoticeDbUtils
					.queryNoticesGtMessageId(currMessageId);
			return cacheNotices;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAdapter.addData(result, 0);
				mAdapter.notifyDataSetChanged();
				new CheckDeleteTask(result).execute();
			}
			// Runs even when the cache had nothing new, using getMaxNoticeId rather than the
			// adapter's top item.
			getNotice(mNoticeDbUtils.getMaxNoticeId(),
					1048582);
		}
	}

	/**
	 * Sends an asynchronous GET for the current user's notices; status picks the cursor parameter,
	 * "new" for 1048582 and "old" for 1048583, and onReceive branches on the same values.
	 */
	private void getNotice(long g_message_id, int status) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		if (status == 1048582) {
			params.put("new", "" + g_message_id);
		} else if (status == 1048583) {
			params.put("old", "" + g_message_id);
		}

		AppContext.getInstance().mHomeNetManager
				.nSendGetRequest("api/v1609/messages", params, status);

	}

	/**
	 * Database lookup GetNextPageTask uses for the page that follows message_id.
	 */
	private List<Notice> getDatasFromDB(long message_id) {
		return mNoticeDbUtils.queryByIdLess(message_id);
	}

	@Override
	public void clearCache() {
		super.clearCache();
		mAdapter.notices.clear();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		}
	}
}
