/*
 * Lists media albums from the "api/v1609/cp/expert_clases" endpoint, backed by a local database
 * cache, and opens a detail activity for a tapped album. onResume fills an empty adapter from the
 * cached first page, then runs GetNewestMediaAlbumTask with last_id 0. Pulling up at the list end
 * runs GetNextPageTask with mApiRequestSmallestId as last_id. Both tasks fetch and write to the
 * database in the background, then append results on the UI thread. mApiRequestSmallestId is the
 * paging cursor they share, and the "cache_clear" broadcast resets it to 0.
 */
package com.syvitia.android.parenting;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.net.handler.MediaAlbumHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.ProfessionClassListAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class ProfessionalClassFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    ProfessionClassListAdapter mAdapter;
    PullToRefreshListView mListView;
    private MediaAlbumDbUtils mMediaAlbumDbUtils;
    private JzDefaultPageUtils mDefaultPageUtils;
    private ImageLoader mImageLoader;
    /**
     * 是否显示音频播放面板。
     */
    private boolean mIsAudioPanelDisplayed = false;
    /**
     * Atomic because it is written on a background thread in GetNewestMediaAlbumTask and on the UI
     * thread in onReceive and GetNextPageTask. 0 means no page has set it yet.
     */
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_professionalclass_layout;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        // Switches between progress, no-data and no-network states over the list.
        mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
        mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.mediaalbum_listview);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        mMediaAlbumDbUtils = new MediaAlbumDbUtils();
        mAdapter = new ProfessionClassListAdapter(getActivity(), mImageLoader);
        // PULL_FROM_END means only the pull-up gesture triggers loading; the pull-down callback is
        // empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                
            }
            // The long cursor is narrowed to int because that is the task's parameter type.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // get next page data
                new GetNextPageTask().execute((int) mApiRequestSmallestId.get());
            }
        };
        mThreadPooManager = ThreadPoolManager.getInstance();
        mListView.setOnRefreshListener(refreshListener);
        mListView.setAdapter(mAdapter);
        // Starts from an empty list so onResume's getCount check loads the cache.
        mAdapter.mAllMediaAlbums.clear();
    }
    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("cache_clear");
    }
    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        super.onReceive(action, what, bundle);
        if ("cache_clear".equalsIgnoreCase(action)) {
            // Emptying the adapter and resetting the cursor to 0 lets the next newest fetch set
            // the cursor again.
            mAdapter.clear();
            mApiRequestSmallestId.set(0);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The cache is only read into an empty adapter. If it is still empty, the progress bar
        // shows until a task result replaces it.
        if (mAdapter.getCount() == 0) {
            mAdapter.setAlbumList(mMediaAlbumDbUtils.queryFirstPageMediaAlbum());
            if (mAdapter.getCount() == 0) {
                mDefaultPageUtils.showProgressBar();
            } 
        }
        // Runs on every resume, whether or not the cache filled the list.
        new GetNewestMediaAlbumTask().execute(0);

        if (MediaPlayManager.getInstance().hasPlayed) {
        }
    }
    
    @Override
    protected boolean registerReceiver() {
        return true;
    }
    
    class GetNewestMediaAlbumTask extends AsyncTask<Integer, Void, List<MediaAlbum>> {

        @Override
        protected List<MediaAlbum> doInBackground(Integer... mediaAblumid) {
            // TreeMap keeps request parameters ordered by key.
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("last_id", String.valueOf(mediaAblumid[0]));
            params.put("media_type","all");
            /*
             * doInBackground从网络请求数据，并把数据保存到数据库中。
             */
            String response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/cp/expert_clases",
                    params);
            // An empty response returns null, and onPostExecute then shows a no-data or no-network
            // state.
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            Gson gson = new Gson();
            MediaAlbumHandler entity = gson.fromJson(response, MediaAlbumHandler.class);
            // code 0 marks success; the whole result is stored before the cursor check.
            if (entity != null && entity.code == 0) {
                mMediaAlbumDbUtils.bulkInsert(entity.data);
                if (entity.data != null && entity.data.size() > 0 && mApiRequestSmallestId.get() == 0) {
                    // Runs on the background thread. The first page's last album becomes the cursor
                    // for GetNextPageTask; later newest pages leave it where paging got to.
                    mApiRequestSmallestId.set(entity.data.get(entity.data.size() - 1).cp_media_album_id);
                }
                return entity.data;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<MediaAlbum> result) {
            super.onPostExecute(result);
            // Example: an empty result with no rows shows the no-data text, while an empty result
            // over cached rows shows the no-network page instead.
            if (result != null && result.size() > 0) {
                mDefaultPageUtils.goneALl();
                mAdapter.appendAlbumList(result);
            } else {
                if (mAdapter.getCount() == 0) {
                    mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
                } else {
                    mDefaultPageUtils.showNoNetWork();
                }
            }
        }

    }

    class GetNextPageTask extends AsyncTask<Integer, Void, List<MediaAlbum>> {

        @Override
        protected List<MediaAlbum> doInBackground(Integer... mediaAblumIdSmallest) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            // Unlike the newest request, this one adds type=media_album.
            params.put("type", "media_album");
            params.put("last_id", String.valueOf(mediaAblumIdSmallest[0]));
            params.put("media_type","all");
            /*
             * doInBackground从网络请求数据，并把数据保存到数据库中。
             */
            String response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("api/v1609/cp/expert_clases",
                    params);
            if (TextUtils.isEmpty(response)) {
                return null;
            }
            Gson gson = new Gson();
            MediaAlbumHandler entity = gson.fromJson(response, MediaAlbumHandler.class);
            if (entity != null && entity.code == 0) {
                // An empty page returns null, so onPostExecute falls back to the database.
                if(entity.data != null && entity.data.size() > 0) {
                    mMediaAlbumDbUtils.bulkInsert(entity.data);
                    return entity.data;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<MediaAlbum> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                mDefaultPageUtils.goneALl();
                mAdapter.appendAlbumList(result);
                // The cursor moves to the last album appended; if a page ends with id 57, the next
                // pull requests last_id 57.
                mApiRequestSmallestId.set(result.get(result.size() - 1).cp_media_album_id);
            } else {
                /**
                 * 当网络经请求数据失败时，从缓存中加载数据
                 */
                List<MediaAlbum> albums = mMediaAlbumDbUtils.queryMediaAlbumByMediaAlbumId(mAdapter.getSmallestMediaId(), false, true);
                // Rows read from the database by the adapter's smallest id are appended, and the
                // no-network page is shown even when the cache supplied some.
                mAdapter.appendAlbumList(albums);
                mDefaultPageUtils.showNoNetWork();
            }
            // Called on both paths so the pull indicator always resets.
            mListView.onRefreshComplete();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转到 JZ专辑 播放页面
        MediaAlbum album = mAdapter.getItem(position - 1);
        // getItem(position - 1) above offsets the list position by one row; a null album opens
        // nothing.
        if (album != null) {
            Intent intent = new Intent(mCurrentActivity, ProfessionClassDetailActivity.class);
            intent.putExtra("media_album", album);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // The flag only toggles while the manager holds an album; its new value is broadcast as
        // "is_display_audiopanel".
        case R.id.showAudioPanel:
            if (MediaPlayManager.getInstance().getMediaAlbum() != null) {
                mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_display_audiopanel", mIsAudioPanelDisplayed);
                AppContext.getInstance().getBroadcast()
                        .sendBroadcast("display_audiopanel", 1048581, bundle);
            }
            break;
        case R.id.jz_go_caihong_logo:
            Intent intent = new Intent(mCurrentActivity ,CaiHongMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is set on the intent before handing it to
            // UIUtils.startActivityWrapper.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.startActivityWrapper(mCurrentActivity, intent);
        break;
        default:
            break;
        }
    }
    

}
