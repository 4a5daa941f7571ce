/*
 * Plays the first media item of the album passed in the "data" extra and lists that item's
 * discussion comments. The comments are fetched page by page from the album's media_discussions
 * endpoint, and an edit box lets the user post new ones. findViewById runs initRecycle, initData
 * and getDataRequest in that order; initData must come before the request because it sets photo_id
 * and id, which the URL and parameters use. The scroll listener, the footer retry and the request
 * callbacks share isLoading, hasMore and isRefresh, which decide whether another page may be
 * requested and which cursor it sends. doFinish hands the number of posted comments back to the
 * caller.
 */
package com.syvitia.android.school.photowall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.syvitia.android.school.photowall.show.AlbumArgueAdapter;
import com.syvitia.android.school.photowall.show.AlbumArguementEntity;
import com.syvitia.android.utils.ToastUtil;
import com.cyrofen.www.bvideoviewplayerlibrary.handsowing.HandSowingVideoViewStandard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情界面
 */
public class AlbumVideoDetailActivity extends BaseActivity{

    private HandSowingVideoViewStandard mVideoStander;

    private RecyclerView mRecycleView;

    private FrameLayout mNoDataText;

    private TextView mDescriptionText,mTitleTextView;

    private ProgressBar mSendArgumentProgress;

    private AboutEditRelativeLayout mRootView;

    /**
     * True until the first successful page load. While it is true no discussion_id cursor is sent,
     * so the request fetches the first page.
     */
    private boolean isRefresh = true;

    private AlbumArgueAdapter adapter;

    private List<AlbumArguementEntity> mDatas = new ArrayList<>();

    /**
     * Set only from the size of the last page received, so it stays false until a page has
     * arrived.
     */
    private boolean hasMore;

    private static final String ALBUM_VIDEO_REQUEST ="album_video_request";

    private static final String ALBUM_VIDEO_REQUEST_POST ="album_video_request_post";

    /**
     * Album id taken from the passed entity and used in both request URLs.
     */
    private String photo_id;

    /**
     * Media id of the album's first item, sent as g_media_id.
     */
    private String id;

    /**
     * Position passed in by the caller, -1 if absent, returned unchanged by doFinish.
     */
    private int backPosition;

    /**
     * Counts comments posted successfully on this screen.
     */
    private int addCount;

    private LinearLayout mEditBoxLayout;  //文本输入框布局

    private FiflteEmojiEditText mEditText;

    private CommonEditBox editBox;

    /**
     * Set before a page request starts and cleared in loadSuccess or loadFail; while it is true,
     * touches on the list are also blocked.
     */
    private boolean isLoading;

    private FrameLayout mViewFullHolder,mControllerFullHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        color = getResources().getColor(R.color.common_bg_black);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_video_detail;
    }

    @Override
    protected void findViewById() {
        mVideoStander = (HandSowingVideoViewStandard) findViewById(R.id.mVideoStander);
        mViewFullHolder = (FrameLayout) findViewById(R.id.mViewFullHolder);
        mControllerFullHolder = (FrameLayout) findViewById(R.id.mControllerFullHolder);
        mVideoStander.setFullHolder(mViewFullHolder,mControllerFullHolder);
        mSendArgumentProgress = (ProgressBar) findViewById(R.id.mSendArgumentProgress);

        mEditBoxLayout = (LinearLayout) findViewById(R.id.mEditBoxLayout);
        mEditText = (FiflteEmojiEditText) findViewById(R.id.mEditText);
        mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
        mDescriptionText = (TextView) findViewById(R.id.mDescriptionText);
        mRootView = (AboutEditRelativeLayout) findViewById(R.id.mRootView);
        mNoDataText = (FrameLayout) findViewById(R.id.mNoDataText);
        mRecycleView = (RecyclerView) findViewById(R.id.mRecycleView);
        mBackBtn = (ImageView) findViewById(R.id.msBackBtn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        editBox = new CommonEditBox(this);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editBox.show();
            }
        });
        editBox.setCallBack(new CommonEditBox.CallBack() {
            @Override
            public void getContent(String content) {
                postArguement(content);
            }
        });
        mRootView.setOnInputSoftChangeListener(new AboutEditRelativeLayout.OnInputSoftChangeListener() {
            @Override
            public void onKeyBoardShow() {
            }

            @Override
            public void onKeyBoardHide() {
                // Closes the comment editor when the soft keyboard goes away.
                if(editBox.isShow)editBox.dismiss();
            }
        });
        mVideoStander.setOnScreenChangeListener(new HandSowingVideoViewStandard.OnScreenChangeListener() {
            @Override
            public void changed(boolean isFullOrNone) {
                // In full screen the bottom edit box is hidden and any open editor is closed; the
                // box comes back when full screen ends.
                if (isFullOrNone) {
                    if (editBox.isShow) editBox.dismiss();
                    mEditBoxLayout.setVisibility(View.GONE);
                } else {
                    mEditBoxLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        initRecycle();
        initData();
        getDataRequest();
    }

    @Override
    protected void initData() {
        super.initData();
        backPosition = getIntent().getIntExtra("position",-1);
        AlbumWallEntity entity = (AlbumWallEntity) getIntent().getSerializableExtra("data");
        photo_id =entity.getG_album_id()+"";
        // Only the first entry of the entity's media list is used, and that list must hold at
        // least one item or get(0) throws.
        final String path = entity.getData().get(0).getUrl();
        id = entity.getData().get(0).getG_media_id()+"";
        if(!TextUtils.isEmpty(entity.getText())){
            mDescriptionText.setText(entity.getText());
        }else{
            mDescriptionText.setVisibility(View.GONE);
        }
        mTitleTextView.setText(entity.getTitle());
        mVideoStander.setResource(path,entity.getData().get(0).getCover_url());
        // Playback starts as soon as the source is set.
        mVideoStander.directPlay();
        mVideoStander.hideBackBtn();
    }


    private void initRecycle(){
        final LinearLayoutManager manager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecycleView.setLayoutManager(manager);
        adapter = new AlbumArgueAdapter(mDatas,this);
        mRecycleView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AlbumArgueAdapter.OnItemAllClickListener() {
            @Override
            public void onLoad() {
                // Retry from the footer uses the same guards as scrolling, so it does nothing
                // while a request is running or when no more pages are expected.
                if(!isLoading&&hasMore) {
                    isLoading = true;
                    getDataRequest();
                    mRecycleView.scrollToPosition(manager.findLastVisibleItemPosition());
                }
            }
        });
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int lastPosition = manager.findLastVisibleItemPosition();
                // Fires when the last visible position equals the number of comments, for example
                // position 10 with 10 comments loaded. isLoading is set before the request so that
                // later scroll events do not start a second one.
                if(lastPosition==mDatas.size()&&!isLoading&&hasMore) {
                    mRecycleView.scrollToPosition(lastPosition);
                    isLoading = true;
                    getDataRequest();
                }
            }
        });
        mRecycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch, so the list cannot be scrolled or tapped
                // while a page request is pending.
                return  isLoading;
            }
        });
    }


    private void postArguement(String content){
        mSendArgumentProgress.setVisibility(View.VISIBLE);
        // mParms is shared with getDataRequest, and each request clears and refills it before
        // sending.
        mParms.clear();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        mParms.put("g_media_id", id);
        mParms.put("content", content);
        mParms.put("type", "video");
        String url = "api/v1609/albums/"+ photo_id+ "/media_discussions";
        VolleyRequestUtils.mPostRequest(this,url,mParms,ALBUM_VIDEO_REQUEST_POST,new VolleyResultListener(){
            @Override
            public void requestSuccess(JSONObject result) {
                mSendArgumentProgress.setVisibility(View.GONE);
                if(result!=null){
                    try {
                        int code = result.getInt("code");
                        // A non-zero code only hides the progress bar; the comment is not added
                        // and no message is shown.
                        if(code==0){
                            JSONObject dataObject = result.getJSONObject("data").getJSONObject("list");
                            AlbumArguementEntity entity  = (AlbumArguementEntity) GsonUtils.json2Bean(dataObject,AlbumArguementEntity.class);
                            // The new comment goes to index 0. When comments are already loaded,
                            // the paging cursor, which is read from the last element, stays the
                            // same.
                            mDatas.add(0,entity);
                            adapter.notifyDataSetChanged();
                            addCount++;
                            if(mNoDataText.getVisibility()==View.VISIBLE) mNoDataText.setVisibility(View.GONE);
                            editBox.success();
                            ToastUtil.toast(App.getInstance(),"评论成功");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void requestError(VolleyError error) {
                // On failure the editor is left as it is; only the toast and the hidden progress
                // bar follow.
                ToastUtil.toast(App.getInstance(),"评论失败");
                mSendArgumentProgress.setVisibility(View.GONE);
            }
        });
    }

    private void getDataRequest(){
        mParms.clear();
        mParms.put("g_media_id",id);
        mParms.put("type","video");
        // After the first successful load, the discussion_id of the last loaded comment is sent as
        // the cursor for the next page. The first request sends none.
        if(mDatas.size()>0&&!isRefresh) mParms.put("discussion_id",mDatas.get(mDatas.size()-1).getDiscussion_id()+"");
        String url = "api/v1609/albums/"+ photo_id+ "/media_discussions";
        VolleyRequestUtils.mGetRequest(this, url, mParms, ALBUM_VIDEO_REQUEST, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if(result==null){
                    loadFail();
                }else{
                    try {
                        int code = result.getInt("code");
                        if(code==0){
                            JSONObject dataObject = result.getJSONObject("data");
                            //一级评论列表
                            hasMore = false;
                            // hasMore was reset just before this, so a missing or empty list ends
                            // paging.
                            if (!dataObject.isNull("list")) {
                                JSONArray listArray = dataObject.getJSONArray("list");
                                if(listArray!=null&&listArray.length()>0) {
                                    List<AlbumArguementEntity> listDatas = (List<AlbumArguementEntity>) GsonUtils.jsonToBeanList(listArray, AlbumArguementEntity.class);
                                    // A page of 10 or more means another may follow: 10 items set
                                    // hasMore to true, and 7 set it to false.
                                    hasMore = listDatas.size()>=10?true:false;
                                    mDatas.addAll(listDatas);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            loadSuccess();
                        }else {
                            // A non-zero code, a JSON error, a null result or a network error all
                            // end in loadFail.
                            loadFail();
                        }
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
     * With nothing loaded the empty view is shown; otherwise the footer is given 1. isRefresh is
     * left unchanged, so a failed first request means the retry still sends no cursor.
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
     * Clears isRefresh so that every later request carries the cursor. It then gives the footer 0
     * when more pages are expected and 2 when not, and an empty result shows the empty view.
     */
    private void loadSuccess(){
        isLoading = false;
        isRefresh =false;
        if (mDatas.size() == 0) {
            mNoDataText.setVisibility(View.VISIBLE);
        } else {
            if(hasMore){
                adapter.hideLoad(0);
            }else {
                adapter.hideLoad(2);
            }
        }
    }


    /**
     * Each lifecycle callback here is passed on to the player after the activity's own handling.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoStander.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mVideoStander.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoStander.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        mVideoStander.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoStander.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key and the on-screen back button both leave through doFinish().
            doFinish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Result code 5 carries "addcount" and "position" back to the caller before the activity
     * closes.
     */
    private void doFinish(){
        Intent intent = new Intent();
        intent.putExtra("addcount",addCount);
        intent.putExtra("position",backPosition);
        setResult(5, intent);
        finish();
    }

}
