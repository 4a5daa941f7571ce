/*
 * Shows a paged list of expert class albums. The list is seeded from the local MediaAlbumDbUtils
 * cache and then extended with results fetched from the expert classes endpoint. _initData sets up
 * the image loader, adapter and pull-up listener, fills the adapter from the cached first page,
 * and calls loadInitData(0) for the first network page. mApiRequestSmallestId holds the id of the
 * last album received, and loadNextPageData sends it as last_id when the user pulls up at the end
 * of the list. Fetched albums are also written to the cache. A failed or empty next-page request
 * falls back to cached albums below the adapter's smallest id. Tapping a row opens a detail
 * screen. Clicks can toggle an audio panel by broadcast or open the main activity.
 */
package com.syvitia.android.newdevelop.parenting.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.netrequest.GsonUtils;
import com.syvitia.android.netrequest.VolleyRequestUtils;
import com.syvitia.android.netrequest.VolleyResultListener;
import com.syvitia.android.newdevelop.base.BaseFragment;
import com.syvitia.android.parenting.ProfessionClassDetailActivity;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.ProfessionClassListAdapter;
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

public class ParentingExpertFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private JzDefaultPageUtils mDefaultPageUtils;
    private PullToRefreshListView mListView;
    private ProfessionClassListAdapter mAdapter;
    private ImageLoader mImageLoader;
    protected ThreadPoolManager mThreadPooManager;
    private MediaAlbumDbUtils mMediaAlbumDbUtils;

    /**
     * Paging cursor: the cp_media_album_id of the last album in the latest non-empty response,
     * starting at 0. It is written in both success callbacks and read by onPullUpToRefresh. For
     * example, a page ending with id 120 makes the next pull send last_id=120.
     */
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);

    @Override
    protected int _attachLayoutRes() {
        return R.layout.jz_fragment_professionalclass_layout;
    }

    @Override
    protected void _initView() {
        mDefaultPageUtils = new JzDefaultPageUtils(mContext, mRootView);
        mListView = (PullToRefreshListView) mRootView
                .findViewById(R.id.mediaalbum_listview);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void _initData() {

        mImageLoader = new ImageLoader(mContext, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        mMediaAlbumDbUtils = new MediaAlbumDbUtils();
        mAdapter = new ProfessionClassListAdapter(getActivity(), mImageLoader);
        // Only pulling up from the end triggers a refresh, and that loads the next page; the
        // pull-down callback does nothing.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RefreshListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<RefreshListView> refreshView) {
                loadNextPageData(mApiRequestSmallestId.get());
            }
        };

        mThreadPooManager = ThreadPoolManager.getInstance();
        mListView.setOnRefreshListener(refreshListener);
        mListView.setAdapter(mAdapter);
        // With the adapter's list emptied, the cached first page is shown at once. The progress
        // bar appears only when the cache yields nothing as well.
        mAdapter.mAllMediaAlbums.clear();

        if (mAdapter.getCount() == 0) {
            mAdapter.setAlbumList(mMediaAlbumDbUtils.queryFirstPageMediaAlbum());
            if (mAdapter.getCount() == 0) {
                mDefaultPageUtils.showProgressBar();
            }
        }
        // A cursor of 0 requests the first page, and its results are appended after whatever the
        // cache supplied.
        loadInitData(0);

        MediaPlayManager manager = MediaPlayManager.getInstance();
        if (manager.hasPlayed) {
        }
    }

    private void loadInitData(long mediaAlbumId) {

        TreeMap<String, String> parmas = new TreeMap<>();
        parmas.put("last_id", String.valueOf(mediaAlbumId));
        parmas.put("media_type", "all");
        String url = "api/v1609/cp/expert_clases";
        VolleyRequestUtils.mGetRequest(mContext, url, parmas, "",
                new VolleyResultListener() {
                    @Override
                    public void requestSuccess(JSONObject result) {
                        if (result != null) {
                            try {
                                int code = result.getInt("code");
                                // Only a code of 0 with a non-null data field is handled. Any
                                // other response leaves the list and the default page as they
                                // were.
                                if (code == 0) {
                                    if (!result.isNull("data")) {
                                        JSONArray data = result
                                                .getJSONArray("data");
                                        List<MediaAlbum> mDatas = GsonUtils
                                                .jsonToBeanList(data,
                                                        MediaAlbum.class);
                                        if (mDatas.size() > 0) {
                                            mMediaAlbumDbUtils.bulkInsert(mDatas);
                                            // The id of the last element becomes the cursor, so
                                            // the next pull asks for albums after it. The batch is
                                            // stored in the cache before it is appended.
                                            mApiRequestSmallestId.set(mDatas.get(mDatas.size() - 1).cp_media_album_id);
                                            mDefaultPageUtils.goneALl();
                                            mAdapter.appendAlbumList(mDatas);
                                        } else {
                                            // An empty first page shows the no-data tip when
                                            // nothing is listed at all. When cached albums are
                                            // already showing, it shows the no-network page
                                            // instead.
                                            if (mAdapter.getCount() == 0) {
                                                mDefaultPageUtils
                                                        .showLoadingResult(R.string.jz_tips_default_no_data);
                                            } else {
                                                mDefaultPageUtils
                                                        .showNoNetWork();
                                            }
                                        }
                                        mListView.onRefreshComplete();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // On a request failure, the message depends on whether anything, such as
                        // cached albums, is already listed.
                        if (mAdapter.getCount() == 0) {
                            mDefaultPageUtils
                                    .showLoadingResult(R.string.jz_tips_default_no_data);
                        } else {
                            mDefaultPageUtils
                                    .showNoNetWork();
                        }
                    }
                });
    }

    private void loadNextPageData(long mediaAlbumId) {
        TreeMap<String, String> params = new TreeMap<>();
        // Unlike the first-page request, this one also sends a type parameter. last_id carries the
        // cursor left by the previous page.
        params.put("type", "media_album");
        params.put("last_id", String.valueOf(mediaAlbumId));
        params.put("media_type", "all");
        String url = "api/v1609/cp/expert_clases";
        VolleyRequestUtils.mGetRequest(mContext, url, params, "",
                new VolleyResultListener() {

                    @Override
                    public void requestSuccess(JSONObject result) {
                        // Completion is signalled before parsing, so the pull footer resets
                        // whatever the response holds.
                        mListView.onRefreshComplete();
                        if (result != null) {
                            try {
                                int code = result.getInt("code");
                                if (code == 0) {
                                    if (!result.isNull("data")) {
                                        JSONArray data = result
                                                .getJSONArray("data");
                                        List<MediaAlbum> mData = GsonUtils
                                                .jsonToBeanList(data,
                                                        MediaAlbum.class);
                                       if (mData.size() > 0) {
                                           mMediaAlbumDbUtils.bulkInsert(mData);
                                           mDefaultPageUtils.goneALl();
                                           mAdapter.appendAlbumList(mData);
                                           // Moving the cursor to the last appended id means
                                           // repeated pulls walk through the albums one page at a
                                           // time.
                                           mApiRequestSmallestId.set(mData.get(mData.size() - 1).cp_media_album_id);
                                       } else {
                                           // With no new server data, albums from the cache below
                                           // the adapter's smallest id are appended, and the
                                           // no-network page is shown.
                                           mAdapter.appendAlbumList(mMediaAlbumDbUtils.queryMediaAlbumByMediaAlbumId(mAdapter.getSmallestMediaId(), false, true));
                                           mDefaultPageUtils.showNoNetWork();
                                       }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void requestError(VolleyError error) {
                        // Same cache fallback as an empty response, so the list can still grow
                        // when the request fails.
                        mAdapter.appendAlbumList(mMediaAlbumDbUtils.queryMediaAlbumByMediaAlbumId(mAdapter.getSmallestMediaId(), false, true));
                        mDefaultPageUtils.showNoNetWork();
                        mListView.onRefreshComplete();
                    }
                });

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter index is one less than the clicked list position. A null item opens nothing.
        MediaAlbum mediaalbum = mAdapter.getItem(position - 1);
        if (mediaalbum != null) {
            Intent intent = new Intent(mContext,
                    ProfessionClassDetailActivity.class);
            intent.putExtra("media_album", mediaalbum);
            startActivity(intent);
        }
    }

    /**
     * Panel state this fragment last broadcast; it flips only while the player holds a media
     * album.
     */
    private boolean mIsAudioPanelDisplayed = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.showAudioPanel) {
            MediaAlbum mediaalbum = MediaPlayManager.getInstance().getMediaAlbum();
            if (mediaalbum != null) {
                // The new state is sent in the bundle under is_display_audiopanel, with the
                // display_audiopanel action and the fixed code shown.
                mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_display_audiopanel", mIsAudioPanelDisplayed);
                AppContext.getInstance().getBroadcast().sendBroadcast("display_audiopanel", 1048581, bundle);
            }
        } else if (id == R.id.jz_go_caihong_logo) {
            Intent intent = new Intent(mContext, CaiHongMainActivity.class);
            // NEW_TASK is set on the intent for the main activity, which is then started through
            // UIUtils.startActivityWrapper.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.startActivityWrapper(mContext, intent);
        }
    }

}
