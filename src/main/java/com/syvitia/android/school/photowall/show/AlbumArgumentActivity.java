/*
 * Lists the comments of one album photo and lets the user post new ones. findViewById wires every
 * listener and then calls initData, initRecycleView and getDataRequest in that order, so the
 * intent ids and the adapter exist before the first request. Each GET either replaces the list or
 * appends the next page after the last discussion_id, and ends in loadSuccess or loadFail, which
 * clear isLoading and choose between the full-screen state and the footer state. Posted comments
 * are put at the top and counted in addCount, which doFinish returns to the previous screen.
 */
package com.syvitia.android.school.photowall.show;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.App;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.AboutEditRelativeLayout;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.common.CommonEditBox;
import com.syvitia.android.common.FiflteEmojiEditText;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册评论
 */

public class AlbumArgumentActivity extends BaseActivity {
    /**
     * Tags passed with the list GET and the comment POST to VolleyRequestUtils.
     */
    private static final String ALBUM_ARGUMENT_REQUEST = "album_argument_request";
    private static final String ALBUM_ARGUMENT_REQUEST_POST = "album_argument_request_post";

    //这个是 相册中的图片id
    private String id;

    //这个是 相册的id
    private String photo_id;

    //返回上一页的新增评论数
    private int addCount;


    private RecyclerView mRecycleView;
    private ImageView mBackBtn;
    private FrameLayout mLoadingLayout;
    private LinearLayout mLoading;
    private LinearLayout mFail;
    private ProgressBar mSendArgumentProgress;
    private AboutEditRelativeLayout mRootView;
    private TextView mNoDataText;
    private SwipeRefreshLayout mSwipeLayout;
    private LinearLayout mEditBoxLayout;

    //通用的评论框
    private FiflteEmojiEditText mEditText;
    private CommonEditBox editBox;

    private AlbumArgueAdapter adapter;

    /**
     * This same list instance is handed to the adapter, so the request callbacks change it in
     * place and then notify the adapter.
     */
    private List<AlbumArguementEntity> mDatas = new ArrayList<>();
    private LinearLayoutManager manager;

    /**
     * Starts true so the first response replaces the list. Pull-to-refresh sets it true; scroll
     * and footer paging set it false so pages append.
     */
    private boolean isRefresh = true;
    /**
     * True only when the last non-empty page held ten or more entries; paging by scroll or footer
     * tap is allowed only while it is true.
     */
    private boolean hasMore;
    /**
     * Set before a refresh or paging request and cleared in loadSuccess and loadFail. It keeps
     * those paths from starting a second list request and blocks touch scrolling meanwhile.
     */
    private boolean isLoading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_argument;
    }

    @Override
    protected void findViewById() {
        mRecycleView = (RecyclerView) findViewById(R.id.mRecycleView);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mSendArgumentProgress = (ProgressBar) findViewById(R.id.mSendArgumentProgress);
        mRootView = (AboutEditRelativeLayout) findViewById(R.id.mRootView);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText = (TextView) findViewById(R.id.mNoDataText);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeLayout);
        mEditBoxLayout = (LinearLayout) findViewById(R.id.mEditBoxLayout);
        mEditText = (FiflteEmojiEditText) findViewById(R.id.mEditText);
        // The comment bar stays hidden until the first successful load shows it.
        mEditBoxLayout.setVisibility(View.GONE);

        //通用的评论框初始化
        editBox = new CommonEditBox(this);
        mRootView.setOnInputSoftChangeListener(new AboutEditRelativeLayout.OnInputSoftChangeListener() {
            @Override
            public void onKeyBoardShow() {
            }

            @Override
            public void onKeyBoardHide() {
                // Hiding the soft keyboard also closes the comment box if it is open.
                if (editBox.isShow)
                    editBox.dismiss();
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editBox.show();
            }
        });


        editBox.setCallBack(new CommonEditBox.CallBack() {
            @Override
            public void getContent(String content) {
                // Text confirmed in the shared comment box is posted as a new comment.
                postArguement(content);
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //加载失败页的点击事件
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the full-screen failure view: the loading view is shown again and the
                // same request is repeated.
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                getDataRequest();
            }
        });


        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is running does nothing.
                if (!isLoading) {
                    isRefresh = true;
                    isLoading = true;
                    getDataRequest();
                }
            }
        });
        // initData must run before getDataRequest, which reads id and photo_id, and
        // initRecycleView must run before it so the callback has an adapter to notify.
        initData();
        initRecycleView();
        getDataRequest();
    }

    @Override
    protected void initData() {
        super.initData();
        id = getIntent().getStringExtra("id");
        photo_id = getIntent().getStringExtra("photo_id");
    }

    private void initRecycleView() {
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycleView.setLayoutManager(manager);
        adapter = new AlbumArgueAdapter(mDatas, this);
        mRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AlbumArgueAdapter.OnItemAllClickListener() {
            @Override
            public void onLoad() {
                if (!isLoading && hasMore) {
                    isRefresh = false;
                    isLoading = true;
                    getDataRequest();
                    // The view stays scrolled to the last visible row, which here is the footer
                    // now showing progress.
                    mRecycleView.scrollToPosition(manager.findLastVisibleItemPosition());
                }
            }
        });

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = manager.findLastVisibleItemPosition();
                // The footer is the only row at index mDatas.size(), so this fires when it scrolls
                // into view. For example, with 10 entries, reaching row 10 requests the next page.
                if (lastPosition == mDatas.size() && !isLoading && hasMore) {
                    mRecycleView.scrollToPosition(lastPosition);
                    isRefresh = false;
                    isLoading = true;
                    getDataRequest();
                }
            }
        });

        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches, so the list cannot be scrolled while isLoading
                // is true.
                return isLoading;
            }
        });
        // This replaces the earlier back listener, so the arrow returns addCount through doFinish.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doFinish();
            }
        });
    }

    /**
     * 获取相册评论列表
     */
    private void getDataRequest() {
        // mParms is shared with postArguement, so it is cleared before each request.
        mParms.clear();
        mParms.put("g_media_id", id);
        mParms.put("type", "photo");
        // When paging, the discussion_id of the last loaded entry is sent as the cursor. A
        // refresh, or an empty list, sends no cursor.
        if (mDatas.size() > 0 && !isRefresh)
            mParms.put("discussion_id", mDatas.get(mDatas.size() - 1).getDiscussion_id() + "");

        // photo_id goes into the URL path, while id is sent as g_media_id.
        String suffix = "api/v1609/albums/" + photo_id + "/media_discussions";
        VolleyRequestUtils.mGetRequest(this, suffix, mParms, ALBUM_ARGUMENT_REQUEST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result == null) {
                    loadFail();
                } else {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {
                            JSONObject data = result.getJSONObject("data");
                            // hasMore is reset first so a missing or empty list ends paging. In
                            // that case the old entries stay, even on a refresh, and loadSuccess
                            // runs on what is left.
                            hasMore = false;
                            if (!data.isNull("list")) {
                                JSONArray jsonArray = data.getJSONArray("list");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    List<AlbumArguementEntity> listDatas = (List<AlbumArguementEntity>) GsonUtils.jsonToBeanList(jsonArray, AlbumArguementEntity.class);
                                    // For example, a page of 10 entries allows another page, while
                                    // a page of 7 ends paging.
                                    hasMore = listDatas.size() >= 10 ? true : false;
                                    if (isRefresh)
                                        mDatas.clear();
                                    mDatas.addAll(listDatas);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            loadSuccess();

                        } else
                            loadFail();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadFail();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                loadFail();
            }
        });

    }

    /**
     * 发表评论
     *
     * @param content
     */
    private void postArguement(String content) {
        // The progress bar is hidden in both callbacks. A non-zero code or a JSON error hides it
        // without a toast.
        mSendArgumentProgress.setVisibility(View.VISIBLE);
        mParms.clear();
        mParms.put("user_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        mParms.put("g_media_id", id);
        mParms.put("content", content);
        mParms.put("type", "photo");

        String suffix = "api/v1609/albums/" + photo_id + "/media_discussions";

        VolleyRequestUtils.mPostRequest(this, suffix, mParms, ALBUM_ARGUMENT_REQUEST_POST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                mSendArgumentProgress.setVisibility(View.GONE);
                if (result != null) {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {
                            JSONObject data = result.getJSONObject("data");
                            JSONObject list = data.getJSONObject("list");
                            AlbumArguementEntity entity = (AlbumArguementEntity) GsonUtils.json2Bean(list, AlbumArguementEntity.class);
                            // The new comment goes to index 0, the top of the list.
                            mDatas.add(0, entity);
                            adapter.notifyDataSetChanged();
                            addCount++;

                            // This hides the "no data" screen that loadSuccess shows for an empty
                            // list, now that one entry exists.
                            if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                                mLoadingLayout.setVisibility(View.GONE);
                            }
                            editBox.success();
                            ToastUtil.toast(App.getInstance(), "评论成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.toast(App.getInstance(), "评论失败");
                mSendArgumentProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 数据加载失败
     */
    private void loadFail() {
        isLoading = false;
        mSwipeLayout.setRefreshing(false);
        // With nothing loaded, the full-screen failure view is shown and tapping it retries.
        // Otherwise the footer switches to its tap-to-retry state.
        if (mDatas.size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.GONE);

        } else {
            mLoadingLayout.setVisibility(View.GONE);
            adapter.hideLoad(AlbumArgueAdapter.BOTTON_SHOW_TYPE_TWO);
        }
    }

    /**
     * 数据加载成功
     */
    private void loadSuccess() {
        isLoading = false;
        mSwipeLayout.setRefreshing(false);
        mEditBoxLayout.setVisibility(View.VISIBLE);
        // An empty result shows the "no data" text in the overlay. Otherwise the footer shows a
        // spinner while more pages may follow, or its end-of-list text.
        if (mDatas.size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            if (hasMore)
                adapter.hideLoad(AlbumArgueAdapter.BOTTON_SHOW_TYPE_ONE);
            else
                adapter.hideLoad(AlbumArgueAdapter.BOTTON_SHOW_TYPE_THREE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key records the result before super.onKeyDown runs its own handling.
            doFinish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 完成
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("addcount", addCount);
        // Result code 5 together with the "addcount" extra tells the caller how many comments were
        // added here.
        setResult(5, intent);
        finish();
    }


}
