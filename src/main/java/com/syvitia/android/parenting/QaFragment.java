/*
 * Shows a paged list of questions, either the newest ones or the current user's own, chosen by the
 * "currentPager" argument and backed by a local QaDbUtils cache. Data setup first shows the cached
 * first page, then requests fresh rows from last_id 0. Pulling from the end requests rows after
 * mApiRequestSmallestId. Each page from the server is stamped with the fragment's type, stored in
 * the cache and appended to the list. When a later page comes back empty or fails, rows queried
 * from the cache by the adapter's smallest post id are appended instead. Tapping an item opens
 * QaDetailActivity with that question's id.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.QaFragmentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String PAGE_NEW = "PAGE_NEW";
	private static final String PAGE_MYQUESTION = "PAGE_MYQUESTION";
	private static final String TYPE_NEWEST = "type_newest";
	private static final String TYPE_MY = "type_my";
	private QaDbUtils mDbUtils;
	protected ImageLoader mImageLoader;
	// 默认页面管理类
	private JzDefaultPageUtils mDefaultPageUtils;
	private String requestTag;
	private PullToRefreshListView mQaContentLv;
	private QaFragmentAdapter mAdapter;
	private Button mSearchBtn;
	/**
	 * A value of 0 selects the newest list and 1 the user's own list. Any other value leaves the
	 * type, cache, owner and tag unset.
	 */
	private int currentPager;
	/**
	 * Sent as user_id: empty for the newest list, and the account's id for the user's own list.
	 */
	private String owned = "";
	/**
	 * Paging cursor holding the last post id of a loaded page. A value of 0 means it has not been
	 * set yet, and loadInitData only sets it then.
	 */
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
	private String mCurrentType = "";

	/**
	 * Must run before the adapter is built and before any request is sent, because both use
	 * mCurrentType, mDbUtils, owned or requestTag.
	 */
	private void initFragmentByTag() {
		currentPager = getArguments().getInt("currentPager");
		if (currentPager == 0) {
			mCurrentType = TYPE_NEWEST;
			mDbUtils = new QaDbUtils(TYPE_NEWEST);
			owned = "";
			requestTag = PAGE_NEW;
		} else if (currentPager == 1) {
			mCurrentType = TYPE_MY;
			mDbUtils = new QaDbUtils(TYPE_MY);
			int user_id = AppContext.getInstance().mAccountManager.getUUid();
			owned = "" + user_id;
			requestTag = PAGE_MYQUESTION;
		}
	}

	/**
	 * Loads from last_id 0 again. The results are appended to what the adapter already holds, and
	 * a cursor that is already set is kept.
	 */
	public void setRefresh() {
		loadInitData(0);
	}
	
	private void initListView() {
		mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				// Reads the cursor when the pull happens, so each pull continues from the page
				// loaded last.
				loadNextPagerData(mApiRequestSmallestId.get());
			}
		};
		mQaContentLv.setOnRefreshListener(onRefreshListener);
	}

	@Override
	protected int _attachLayoutRes() {
		return R.layout.jz_fragment_qa;
	}

	@Override
	protected void _initView() {
		mDefaultPageUtils = new JzDefaultPageUtils(mContext, mRootView);
		mQaContentLv = (PullToRefreshListView) mRootView
				.findViewById(R.id.jz_lv_qa_content);
		mSearchBtn = (Button) mRootView.findViewById(R.id.jz_bt_search);
		mSearchBtn.setOnClickListener(this);
		initListView();
	}

	@Override
	protected void _initData() {
		initFragmentByTag();
		mImageLoader = new ImageLoader(mContext, -1);
		mAdapter = new QaFragmentAdapter(mImageLoader, mContext, mCurrentType);
		mQaContentLv.setAdapter(mAdapter);
		mQaContentLv.setOnItemClickListener(this);
		// When the adapter is empty, the cached first page is shown at once. The progress bar
		// appears only if the cache is empty too, and the network load follows either way.
		if (mAdapter.getCount() == 0) {
			mAdapter.appendQas(mDbUtils.queryFirstPageQa());
			mAdapter.notifyDataSetChanged();
			if (mAdapter.getCount() == 0) {
				mDefaultPageUtils.showProgressBar();
			}
		}
		loadInitData(0);
	}

	private void loadInitData(long id) {
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("last_id", "" + id);
		paramsMap.put("user_id", owned);
		String url = "api/v1609/qa";
		VolleyRequestUtils.mGetRequest(mContext, url, paramsMap, requestTag,
				new VolleyResultListener() {

					@Override
					public void requestSuccess(JSONObject result) {
						mQaContentLv.onRefreshComplete();
						// A null result does nothing beyond stopping the refresh indicator.
						if (result != null) {
							try {
								int code = result.getInt("code");
								if (code == 0 && !result.isNull("data")) {
									JSONArray data = result
											.getJSONArray("data");
									List<Qa> mDatas = (List) GsonUtils
											.jsonToBeanList(data, Qa.class);
									if (mDatas.size() > 0) {
										resetQaType(mCurrentType, mDatas);
										mDbUtils.bulkInsert(mDatas);
										// The cursor is only set here while it is 0. For example,
										// a first page ending at id 120 makes it 120; a reload
										// after paging down to 50 leaves it at 50.
										long id = mDatas.get(mDatas.size() - 1)
												.getQa_post_id();
										if (mApiRequestSmallestId.get() == 0) {
											mApiRequestSmallestId.set(id);
										}
										mDefaultPageUtils.goneALl();
										mAdapter.appendQas(mDatas);
										mAdapter.notifyDataSetChanged();
									} else {
										// With nothing on screen, the no-data page is shown;
										// otherwise the no-network page is shown over the existing
										// items.
										if (mAdapter.datas.size() == 0) {
											mDefaultPageUtils
													.showLoadingResult(R.string.jz_tips_default_no_data);
										} else {
											mDefaultPageUtils
													.showNoNetWork();
										}
									}
								} else {
									if (mAdapter.datas.size() == 0) {
										mDefaultPageUtils
												.showLoadingResult(R.string.jz_tips_default_no_data);
									} else {
										mDefaultPageUtils
												.showNoNetWork();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void requestError(VolleyError error) {
						if (mAdapter.datas.size() == 0) {
							mDefaultPageUtils
									.showLoadingResult(R.string.jz_tips_default_no_data);
						} else {
							mDefaultPageUtils.showNoNetWork();
						}
					}
				});
	}

	/**
	 * Unlike loadInitData, this moves the cursor to the last id of every non-empty page; for
	 * example, it goes 120, then 80, then 40.
	 */
	private void loadNextPagerData(long id) {
		TreeMap<String, String> paramsMap = new TreeMap<String, String>();
		paramsMap.put("last_id", "" + id);
		paramsMap.put("user_id", owned);
		String url = "api/v1609/qa";
		VolleyRequestUtils.mGetRequest(mContext, url, paramsMap, requestTag,
				new VolleyResultListener() {

					@Override
					public void requestSuccess(JSONObject result) {
						mQaContentLv.onRefreshComplete();
						try {
							int code = result.getInt("code");
							// A non-zero code or null data changes nothing beyond ending the
							// refresh.
							if (code == 0 && !result.isNull("data")) {
								JSONArray data = result.getJSONArray("data");
								List<Qa> mDatas = (List) GsonUtils
										.jsonToBeanList(data, Qa.class);
								if (mDatas.size() > 0) {
									resetQaType(mCurrentType, mDatas);
									mDbUtils.bulkInsert(mDatas);
									mApiRequestSmallestId.set(mDatas
											.get(mDatas.size() - 1)
											.getQa_post_id());
									mDefaultPageUtils.goneALl();
									mAdapter.appendQas(mDatas);
									mAdapter.notifyDataSetChanged();
								} else {
									// When the server returns no rows, cached rows are appended,
									// queried from the adapter's smallest post id.
									mAdapter.appendQas(mDbUtils.queryQasId(
											mAdapter.getSmallerQaPostId(),
											false));
									mAdapter.notifyDataSetChanged();
									mDefaultPageUtils
											.showNoNetWork();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError error) {
						mQaContentLv.onRefreshComplete();
						mAdapter.appendQas(mDbUtils.queryQasId(
								mAdapter.getSmallerQaPostId(), false));
						mAdapter.notifyDataSetChanged();
						mDefaultPageUtils
								.showNoNetWork();
					}
				});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the list position to index the adapter, so position 1 maps to the
		// first question.
		Qa qa = mAdapter.getItem(position-1);
		Intent intent = new Intent(mContext, QaDetailActivity.class);
		// Passed as an int to match the Integer cast in QaDetailActivity.initData.
		intent.putExtra("qa_id", qa.getQa_post_id().intValue());
		UIUtils.startActivityWrapper(mContext, intent);
	}

	/**
	 * Stamps each item with the given type before it is cached and shown, so stored rows carry the
	 * list type the fragment was built for.
	 */
	public void resetQaType(String type, List<Qa> datas) {
		if (datas != null && datas.size() > 0) {
			for (Qa qa : datas) {
				qa.setType(type);
			}
		}
	}

}
