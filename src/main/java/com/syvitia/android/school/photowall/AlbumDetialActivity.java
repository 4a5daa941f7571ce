/*
 * Shows a photo album's discussion list in a RecyclerView, posts new comments to it and reports
 * how many were added back to the screen that opened it. findViewById wires the views and then
 * calls initData, initRecycle and requestinitData in that order. The album entity from the intent
 * feeds both the adapter and the request URLs. Paging is driven by shared flags: isLoading blocks
 * overlapping requests, isRefresh selects a full reload over an append, and hasMore allows further
 * pages. Photo taps open AlbumShowActivity with request code 4, and a positive addcount in its
 * result triggers a full reload.
 */
package com.syvitia.android.school.photowall;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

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
import com.syvitia.android.school.photowall.show.AlbumShowActivity;
import com.syvitia.android.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:相册详情界面
 */
public class AlbumDetialActivity extends BaseActivity {
    /**
     * Request tags passed to VolleyRequestUtils, one for the list GET and one for the comment
     * POST.
     */
    private static final String ALBUM_DETIAL_ACTIVITY_REQUEST_DATA = "album_detial_activity_request_data";
    private static final String ALBUM_DETIAL_ACTIVITY_POST_DATA = "album_detial_activity_post_data";
    private RecyclerView mRecycleView;
    private FrameLayout mNoDataText;
    /**
     * Set before each paging request and cleared only in loadSuccess or loadFail. While it is
     * true, scroll and onLoad triggers are ignored and touches are consumed.
     */
    private boolean isLoading;
    /**
     * True until the first successful load, so the first request replaces the list. It is set
     * again after AlbumShowActivity reports additions, and stays true after a failure so a retry
     * still replaces.
     */
    private boolean isRefresh = true;
    /**
     * Discussion items shown by the adapter, with the newest first. The last item's discussion id
     * is the paging cursor.
     */
    private List<AlbumDetialItemEntity> mDatas = new ArrayList<>();
    private AlbumPhotoDetialAdapter adapter;
    private LinearLayout mEditBoxLayout;
    private FiflteEmojiEditText mEditText;
    private ProgressBar mSendArgumentProgress;
    private AboutEditRelativeLayout mRootView;
    private CommonEditBox editBox;
    private AlbumWallEntity mHeaderEntity;
    /**
     * Index the caller passed as "position", or -1 if absent. It is returned unchanged in
     * doFinish.
     */
    private int backPosition;
    /**
     * True only when the last page had at least 10 items.
     */
    private boolean hasMore;
    /**
     * Comments posted successfully on this screen, reported as "addcount" when finishing.
     */
    private int addCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_detial;
    }

    @Override
    protected void findViewById() {
        mRecycleView = (RecyclerView) findViewById(R.id.mRecycleView);
        mNoDataText = (FrameLayout) findViewById(R.id.mNoDataText);
        mEditBoxLayout = (LinearLayout) findViewById(R.id.mEditBoxLayout);
        mEditText = (FiflteEmojiEditText) findViewById(R.id.mEditText);
        mSendArgumentProgress = (ProgressBar) findViewById(R.id.mSendArgumentProgress);

        mRootView = (AboutEditRelativeLayout) findViewById(R.id.mRootView);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        // One edit box is reused for every comment. Its callback hands back the typed text for
        // posting.
        editBox = new CommonEditBox(this);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });

        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBox.show();
            }
        });

        editBox.setCallBack(new CommonEditBox.CallBack() {
            @Override
            public void getContent(String content) {
                postArguementRequest(content);
            }
        });

        mRootView.setOnInputSoftChangeListener(new AboutEditRelativeLayout.OnInputSoftChangeListener() {
            @Override
            public void onKeyBoardShow() {

            }

            @Override
            public void onKeyBoardHide() {
                // Closes the edit box when the soft keyboard hides, so the box is not left open
                // with no keyboard.
                if (editBox.isShow) {
                    editBox.dismiss();
                }

            }
        });

        // The order matters: initData must fill mHeaderEntity before the adapter and the request
        // URL read it, and the adapter must exist before the first response calls
        // notifyDataSetChanged.
        initData();
        initRecycle();
        requestinitData();

    }

    @Override
    protected void initData() {
        super.initData();
        backPosition = getIntent().getIntExtra("position", -1);
        // A missing "data" extra leaves mHeaderEntity null, and the later calls that read it would
        // throw.
        mHeaderEntity = (AlbumWallEntity) getIntent().getSerializableExtra("data");
    }

    private void initRecycle() {
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(manager);
        adapter = new AlbumPhotoDetialAdapter(mDatas, mHeaderEntity, this);
        mRecycleView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AlbumPhotoDetialAdapter.OnItemAllClickListener() {
            @Override
            public void onLoad() {
                // The adapter's load trigger follows the same guard as the scroll listener, so
                // only one page request runs at a time.
                if (!isLoading && hasMore) {
                    isLoading = true;
                    requestinitData();
                    mRecycleView.scrollToPosition(manager.findLastVisibleItemPosition());

                }

            }

            @Override
            public void onItemClick(int position) {
                // Maps a list position to that photo's index in the album by matching its URL
                // against each album entry's URL. A matching entry starts AlbumShowActivity with
                // p1 as the list position and p2 as the album index.
                AlbumDetialItemEntity entity = mDatas.get(position);
                String photo_url = entity.getPhoto_url();
                for (AlbumWallEntity.DataBean dataBean : mHeaderEntity.getData()) {
                    if (dataBean.getUrl().equals(photo_url)) {
                        int imageIndex = mHeaderEntity.getData().indexOf(dataBean);
                        Intent intent = new Intent(AlbumDetialActivity.this, AlbumShowActivity.class);
                        intent.putExtra("data", (Serializable) mHeaderEntity.getData());
                        intent.putExtra("photo_id", "" + mHeaderEntity.getG_album_id());
                        intent.putExtra("p1", position);
                        intent.putExtra("p2", imageIndex);
                        startActivityForResult(intent, 4);

                    }
                }
            }

            @Override
            public void onImageClick(int p1, int p2) {
                Intent intent = new Intent(AlbumDetialActivity.this, AlbumShowActivity.class);
                intent.putExtra("data", (Serializable) mHeaderEntity.getData());
                intent.putExtra("photo_id", "" + mHeaderEntity.getG_album_id());
                intent.putExtra("p1", p1);
                intent.putExtra("p2", p2);
                startActivityForResult(intent, 4);
            }
        });

        // Loads more when the last visible adapter position equals the item count. For example,
        // with 10 discussions loaded, the request fires once position 10 is visible.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //最后可见的位置等于数据总数时加载更多
                int lastPosition = manager.findLastVisibleItemPosition();
                if (lastPosition == mDatas.size() && !isLoading && hasMore) {
                    mRecycleView.scrollToPosition(lastPosition);
                    isLoading = true;
                    requestinitData();

                }
            }
        });

        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while a page is loading, which blocks
                // scrolling and taps until the load ends.
                return isLoading;
            }
        });
    }

    /**
     * Posts a comment to the album's discussions endpoint. The progress bar is hidden in both
     * callbacks. On code 0 with a data object, the returned item is put at the top of the list,
     * addCount and the header's discussion total go up by one, the empty view is hidden and the
     * edit box is told it succeeded. A JSON error is only printed.
     */
    private void postArguementRequest(String content) {
        mSendArgumentProgress.setVisibility(View.VISIBLE);
        // mParms is shared with requestinitData, so it is cleared first to drop any stale "old"
        // cursor.
        mParms.clear();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        mParms.put("content", content);
        String url = "api/v1609/albums/" + mHeaderEntity.getG_album_id() + "/discussions";
        VolleyRequestUtils.mPostRequest(this, url, mParms, ALBUM_DETIAL_ACTIVITY_POST_DATA, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                mSendArgumentProgress.setVisibility(View.GONE);
                if (result != null) {
                    int code = 0;
                    try {
                        code = result.getInt("code");

                        if (code == 0) {
                            ToastUtil.toast(getApplicationContext(),"评论成功");
                            if (!result.isNull("data")) {
                                JSONObject data = result.getJSONObject("data");
                                AlbumDetialItemEntity entity = (AlbumDetialItemEntity) GsonUtils.json2Bean(data, AlbumDetialItemEntity.class);
                                // Inserting at index 0 keeps the newest comment first, so the last
                                // item, which supplies the paging cursor, does not change.
                                mDatas.add(0, entity);
                                adapter.notifyDataSetChanged();
                                addCount++;
                                //更新讨论个数
                                mHeaderEntity.setTotal_discussions(mHeaderEntity.getTotal_discussions() + 1);
                                if (mNoDataText.getVisibility() == View.VISIBLE) {
                                    mNoDataText.setVisibility(View.GONE);
                                }
                                editBox.success();

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestError(VolleyError error) {
                ToastUtil.toast( App.getInstance(),"评论失败");
                mSendArgumentProgress.setVisibility(View.GONE);

            }
        });
    }

    //初始化请求数据
    private void requestinitData() {
        mParms.clear();
        // 上拉加载更多时 是旧数据的最后一条
        if (!isRefresh && mDatas.size() > 0) {
            mParms.put("old", mDatas.get(mDatas.size() - 1).getDiscussion_id() + "");
        }
        String url = "api/v1609/albums/" + mHeaderEntity.getG_album_id() + "/discussions";

        VolleyRequestUtils.mGetRequest(this, url, mParms, ALBUM_DETIAL_ACTIVITY_REQUEST_DATA, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result == null) {
                    loadFail();
                } else {
                    int code = 0;
                    try {
                        code = result.getInt("code");
                        if (code == 0) {
                            if (!result.isNull("data")) {
                                JSONArray data = result.getJSONArray("data");
                                List<AlbumDetialItemEntity> list = (List<AlbumDetialItemEntity>) GsonUtils.jsonToBeanList(data, AlbumDetialItemEntity.class);
                                // A page of 10 or more items is taken to mean more may follow. For
                                // example, a page of 7 items sets hasMore false, and loadSuccess
                                // then calls hideLoad(2).
                                hasMore = list.size() >= 10;
                                if (isRefresh) {
                                    mDatas.clear();
                                }
                                mDatas.addAll(list);
                                //更新讨论个数
                                mHeaderEntity.setTotal_discussions(mDatas.size());
                                adapter.notifyDataSetChanged();
                                loadSuccess();
                            } else {
                                loadFail();
                            }
                        } else {
                            loadFail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error ends loading the same way as a network error, so isLoading
                        // cannot stay stuck at true.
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
     * Clears isLoading but keeps isRefresh, so the next attempt repeats the same kind of request.
     * The empty view shows only when nothing is loaded; otherwise the adapter gets hideLoad(1).
     */
    private void loadFail() {
        isLoading = false;
        if (mDatas.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
        } else {
            adapter.hideLoad(1);
        }
    }

    /**
     * Clearing isRefresh makes every later request a cursor-based append until a result from
     * AlbumShowActivity sets it again. The adapter gets hideLoad(0) when more pages remain and
     * hideLoad(2) when none do.
     */
    private void loadSuccess() {
        isLoading = false;
        isRefresh = false;
        if (mDatas.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
        } else if (hasMore) {
            adapter.hideLoad(0);
        } else {
            adapter.hideLoad(2);
        }
    }

     //返回键处理

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through doFinish so the caller still gets addcount and position in the result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doFinish();

        }
        return super.onKeyDown(keyCode, event);
    }

    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("addcount", addCount);
        intent.putExtra("position", backPosition);
        // The caller receives result code 5 with the number of comments added and the position it
        // passed in.
        setResult(5, intent);
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one used to start AlbumShowActivity. A positive "addcount" from it
        // means the discussions changed, so the list is reloaded from the start.
        if (data != null && requestCode == 4) {
            int isrefresh = data.getIntExtra("addcount", 0);
            if (isrefresh > 0) {
                isRefresh = true;
                requestinitData();
            }

        }
    }
}
