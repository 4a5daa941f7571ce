/*
 * Shows a pull-to-refresh list of photo and video albums for one of three scopes chosen from a
 * dropdown popup. All loads go through getDataRequest. Refresh, load-more and scope changes first
 * set isLoading and isRefresh, and each handled response ends in loadSuccess or loadFail. Those
 * two clear isLoading and choose between the list, a failure view and a no-data text. mDatas is
 * the very list the adapter reads, so it is changed here and then the adapter is notified. Album
 * and picture screens open with request code 4, and their result adds new discussions to the
 * album's count.
 */
package com.syvitia.android.school.photowall;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.common.BaseActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.school.RefreshRecyclerView;
import com.syvitia.android.school.photowall.show.AlbumShowActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumWallActivity extends BaseActivity {

    private RefreshRecyclerView mRecycleView;
    /**
     * Passed by reference into AlbumWallAdapter, so every clear and addAll here changes what the
     * adapter shows once it is notified.
     */
    private List<AlbumWallEntity> mDatas=new ArrayList<>();

    private LinearLayoutManager manager;
    private AlbumWallAdapter mAdapter;

    private FrameLayout mLoadingLayout;

    private static final String TAG = "ALBUM_WALL_GET_DATA";
    /**
     * True when the next response should replace mDatas and the request should carry no album_old
     * cursor; false when the response is appended after the last loaded album.
     */
    private boolean isRefresh = false;

    private LinearLayout mLoading;
    private LinearLayout mFail;
    private TextView mNoDataText;
    private LinearLayout mTitleLayout;
    private TextView mTitleText;
    private CommonSelectTypePop mPop;

    /**
     * Sent as the scope parameter; the default "clase" matches menu entry 0, and the popup
     * callback switches it to "school" or "all".
     */
    private String type="clase";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_wall;
    }

    @Override
    protected void findViewById() {
        mRecycleView = (RefreshRecyclerView) findViewById(R.id.mRecycleView);
        mBackBtn = (ImageView) findViewById(R.id.mBackBtn);
        mLoadingLayout = (FrameLayout) findViewById(R.id.id_loading_layout);
        mLoading = (LinearLayout) findViewById(R.id.id_loading);
        mTitleLayout = (LinearLayout) findViewById(R.id.mTitleLayout);
        mFail = (LinearLayout) findViewById(R.id.id_fail);
        mNoDataText= (TextView) findViewById(R.id.mNoDataText);
        mTitleText= (TextView) findViewById(R.id.id_title);

        // The menu order fixes the indexes the callback below receives: 0 class, 1 school, 2 whole
        // network.
        mPop = new CommonSelectTypePop(this);
        List<String> mSelectDatas=new ArrayList<>();
        mSelectDatas.add("班级照片墙");
        mSelectDatas.add("全校照片墙");
        mSelectDatas.add("全网照片墙");

        mPop.setData(mSelectDatas);

        // Retry from the full-screen failure view keeps the current isRefresh value; with an empty
        // list no cursor is sent either way.
        mFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFail.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);
                getDataRequest();
            }
        });

        mRecycleView.setOnReFreshListener(new RefreshRecyclerView.OnReFreshListener() {

            @Override
            public void onRefresh() {
                isLoading = true;
                isRefresh = true;
                getDataRequest();
            }

            @Override
            public void onLoad() {
                isLoading = true;
                isRefresh = false;
                getDataRequest();
            }
        });

        mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPop.showAsDropDown(view);
            }
        });

        // A scope change is ignored while a request is running, so responses for two scopes cannot
        // both land in mDatas; otherwise it forces a refresh so the new scope's albums replace the
        // old ones.
        mPop.setCallBack(new CommonSelectTypePop.CallBack() {
            @Override
            public void callBack(int select) {
                if(!isLoading){
                    isRefresh=true;
                    isLoading=true;
                    switch (select){
                        case 1:
                            type="school";
                            mTitleText.setText("校园照片墙");
                            break;
                        case 0:
                            type="clase";
                            mTitleText.setText("班级照片墙");
                            break;
                        case 2:
                            type="all";
                            mTitleText.setText("全网照片墙");
                            break;
                    }
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mNoDataText.setVisibility(View.GONE);
                    mFail.setVisibility(View.GONE);
                    getDataRequest();
                }
            }
        });

        // initRecycle must run before this first load and before the item listener below is set,
        // because it creates mAdapter, which both use.
        initRecycle();
        getDataRequest();

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter.setOnItemClickListener(new AlbumWallAdapter.OnItemAllClickListener() {
            @Override
            public void onItemClick(int position) {
                 // position is an index into mDatas; "video_album" entries open the video detail
                 // screen and other types the photo detail screen, each carrying the entity and
                 // its index so the result can name the row to update.
                 if(mDatas.size()>0){
                     if(mDatas.get(position).getType().equals("video_album")){
                         Intent intent=new Intent(AlbumWallActivity.this,AlbumVideoDetailActivity.class);
                         intent.putExtra("data",(Serializable) mDatas.get(position));
                         intent.putExtra("position",position);
                         startActivityForResult(intent,4);
                     }else{
                         Intent intent=new Intent(AlbumWallActivity.this,AlbumDetialActivity.class);
                         intent.putExtra("data",(Serializable) mDatas.get(position));
                         intent.putExtra("position",position);
                         startActivityForResult(intent,4);
                     }

                 }
            }

            @Override
            public void onImageClick(int position, int index) {
                if(mDatas.size()>0){
                    // Opens the picture viewer on the album's media list, starting at index, which
                    // is 0 for a single image or the tapped grid cell.
                    Intent intent=new Intent(AlbumWallActivity.this,AlbumShowActivity.class);
                    intent.putExtra("data", (Serializable) mDatas.get(position).getData());
                    intent.putExtra("p2",index);
                    intent.putExtra("photo_id",""+mDatas.get(position).getG_album_id());
                    startActivityForResult(intent,4);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // addcount defaults to 0 and position to -1, so a result without them changes nothing;
        // e.g. addcount 2 for position 3 turns 5 discussions on that album into 7.
        if(data!=null&&requestCode==4){
            int count=data.getIntExtra("addcount",0);
            int position=data.getIntExtra("position",-1);
            if(position!=-1&&mDatas.size()>0){
                mDatas.get(position).setTotal_discussions(mDatas.get(position).getTotal_discussions()+count);
                // Row 0 of the list is the refresh header, so data item i sits at row i+1.
                mAdapter.notifyItemChanged(position + 1);
            }
        }

    }

    private void initRecycle(){
        manager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecycleView.setLayoutManager(manager);
        mAdapter=new AlbumWallAdapter(mDatas,this);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnReLoadClickListener(new RefreshRecyclerView.RefreshRecyclerViewAdapter.OnReLoadClickListener() {
            @Override
            public void onLoad() {
                isLoading = true;
                isRefresh = false;
                getDataRequest();
            }
        });
    }

    /**
     * Set true by the refresh and load-more handlers and the scope callback, and cleared only in
     * loadFail and loadSuccess; the scope callback reads it to refuse overlapping loads.
     */
    private boolean isLoading = false;
    /**
     * Set from the size of the last page that had a data array: 10 or more albums means another
     * page may exist, fewer means the end was reached.
     */
    private boolean hasMore = false;

    private void getDataRequest() {
        // mParms comes from BaseActivity and is cleared first so a cursor from an earlier
        // load-more is not resent on refresh.
        mParms.clear();
        mParms.put("user_id", AppContext.getInstance().mAccountManager.getUUid() + "");
        mParms.put("scope",type);
        // Load-more pages by cursor: with 10 albums loaded, album_old is the g_album_id of
        // mDatas.get(9).
        if (mDatas.size() > 0&&!isRefresh) {
            mParms.put("album_old", mDatas.get(mDatas.size() - 1).getG_album_id() + "");
        }
        String url="api/v1609/albums";

        VolleyRequestUtils.mGetRequest(this, url, mParms, TAG, new VolleyResultListener() {
            @Override
            public void requestSuccess(JSONObject result) {
                if (result == null) {
                    loadFail();
                } else {
                    try {
                        int code = result.getInt("code");
                        if (code == 0) {

                            // A code of 0 with a null data field still counts as success but
                            // leaves mDatas as it was, even on refresh.
                            if (!result.isNull("data")) {
                                JSONArray mJsonArray = result.getJSONArray("data");

                                List<AlbumWallEntity> list = (List<AlbumWallEntity>) GsonUtils.jsonToBeanList(mJsonArray,
                                        AlbumWallEntity.class);
                                // A page of 10 or more leaves load-more enabled; a page of 7 marks
                                // the end.
                                if(list.size()>=10){
                                    hasMore=true;
                                }else{
                                    hasMore=false;
                                }
                                // Clearing only after the new page has parsed keeps the old albums
                                // on screen if parsing throws.
                                if (isRefresh) {
                                    mDatas.clear();
                                }
                                mDatas.addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }
                            loadSuccess();
                        } else {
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
     * With nothing loaded the failure view covers the screen and a tap on it retries; with albums
     * already shown they stay, and the list is told the refresh failed with no more to load.
     */
    private void loadFail(){
        isLoading = false;
        if (mDatas.size() == 0) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mFail.setVisibility(View.VISIBLE);
            mNoDataText.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mRecycleView.refreshSuccess(false, false);
        }
    }

    /**
     * A successful but empty result shows the no-data text instead of the list; otherwise the list
     * learns whether a further page exists.
     */
    private void loadSuccess(){
        isLoading = false;
        if (mDatas.size() > 0) {
            mLoadingLayout.setVisibility(View.GONE);
            mRecycleView.refreshSuccess(true, hasMore);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mFail.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.VISIBLE);
        }
    }
}
