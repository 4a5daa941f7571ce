/*
 * Shows the tracks of one media album taken from the fragment arguments, and for audio albums
 * drives a playback panel through the shared MediaPlayManager singleton. initData reads the album
 * and syncs its playing track with the manager. It then fills the track adapter and builds the
 * panel's two animators. The panel is shown, hidden and refreshed in response to the
 * "display_audiopanel_fragment" broadcast that the base class registers. Item clicks either hand
 * an audio track to the manager or pause playback and open the video activity, while the play
 * button toggles the manager between pause and start.
 */
package com.syvitia.android.parenting;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.home.R;
import com.syvitia.android.main.fragment.BaseFragment;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.BDVideoViewPlayingActivity;
import com.syvitia.android.ui.adapter.TrackListAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.UIUtils;

public class ProfessionalClassDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Tag passed to LogUtils.d for the panel diagnostics in onReceive.
     */
    private static final String TAG = "ProfessionalClassDetailFragment";
    PullToRefreshListView mListView;
    private ImageLoader mImageLoader ;
    TrackListAdapter mAdapter;
    private MediaAlbum mMediaAlbum;
    private ImageView mAudipPlayView;
    private RelativeLayout mAudioPlayPanel;
    private TextView mAudioPanelAlbumTitle;
    private TextView mAudioPanelTrackTitle;
    /**
     * Compared against getMedia_type() in onClick and onItemClick; an album whose type matches
     * neither string makes both handlers do nothing.
     */
    private static final String MEDIA_TYPE_VIDEO = "video";
    private static final String MEDIA_TYPE_AUDIO = "audio";
    /**
     * Slide-in and slide-out animators built in initAudioPanel's companion initAnimation; their
     * end callbacks are what set and clear mIsAudioPanelDisplay.
     */
    private ObjectAnimator mAnimAudioPanelApperar;
    private ObjectAnimator mAnimAudioPanelDis;
    /**
     * 音频播放Panel是否已经显示到屏幕上
     */
    private boolean mIsAudioPanelDisplay = false;
    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_speciallist_layout;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        mListView = (PullToRefreshListView) viewcontainer.findViewById(R.id.special_listview);
        mAudioPlayPanel = (RelativeLayout) viewcontainer.findViewById(R.id.audio_panel);
        mAudipPlayView = (ImageView) viewcontainer.findViewById(R.id.audio_play);
        mAudioPanelAlbumTitle = (TextView) viewcontainer.findViewById(R.id.mediaalbum_title);
        mAudioPanelTrackTitle= (TextView) viewcontainer.findViewById(R.id.mediatrack_title);
        // The panel starts hidden, so it only appears once a display broadcast arrives.
        mAudioPlayPanel.setVisibility(View.GONE);
        mAudipPlayView.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
    }
    private void initAnimation() {
        // translationY 180 to 0 starts the panel 180 pixels below its layout position and brings
        // it to rest in 300 ms; because ofFloat is given explicit start values, it also undoes the
        // -180 left behind by the slide-out.
        mAnimAudioPanelApperar = ObjectAnimator.ofFloat(mAudioPlayPanel,"translationY",180,0);
        mAnimAudioPanelApperar.setDuration(300);
        mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag becomes true only when the slide-in finishes, so a broadcast arriving
                // mid-animation still sees the panel as not displayed.
                mAudioPlayPanel.setVisibility(View.VISIBLE);
                mIsAudioPanelDisplay = true;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // A negative translationY moves the panel upward, so it slides up from 0 to -180 before
        // being hidden.
        mAnimAudioPanelDis = ObjectAnimator.ofFloat(mAudioPlayPanel,"translationY",0,-180);
        mAnimAudioPanelDis.setDuration(300);
        mAnimAudioPanelDis.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag lets the next display broadcast replay the slide-in.
                mAudioPlayPanel.setVisibility(View.GONE);
                mIsAudioPanelDisplay = false;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
            
            }
        });
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without arguments mMediaAlbum stays null.
        if(getArguments() != null) {
            mMediaAlbum = (MediaAlbum) getArguments().getSerializable("media_album");
        }
        /**
         * 判断当前是否有 媒体专辑 在播放，如果是，需要重新加载下 mMediaAlbum。
         */
        if(MediaPlayManager.getInstance().getMediaAlbum() != null 
                && MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack() != null
                        && MediaPlayManager.getInstance().getMediaAlbum().equals(mMediaAlbum)) {
            // The manager's current track is located in this album's list with indexOf, which
            // matches by equals and returns -1 when absent, leaving track null. When found, its
            // isCurrentPlayingTrack flag is copied onto this list's instance, and
            // updateAlbumAndTrack is handed this fragment's album and track.
            MediaAlbumTrack track = null;
            if (mMediaAlbum.data != null && mMediaAlbum.data.size() > 0) {
                int index = mMediaAlbum.data.indexOf(MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack()); 
                if(index > -1) {
                    track = mMediaAlbum.data.get(index);
                }
            }
            if(track != null) {
                track.isCurrentPlayingTrack = MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack().isCurrentPlayingTrack;
                MediaPlayManager.getInstance().updateAlbumAndTrack(mMediaAlbum, track);
            }
        }
        
        // Placeholder thumbnail, a 512 size cap and fade-in are set before the loader is shared
        // with the adapter.
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        mAdapter = new TrackListAdapter(getActivity(), mImageLoader, mMediaAlbum);

        // Refresh is disabled and both listener callbacks are empty, so pulling the list loads
        // nothing.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);/*关闭刷新  mode*/
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                
            }
            
        };
        mThreadPooManager = ThreadPoolManager.getInstance();
        mListView.setOnRefreshListener(refreshListener);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The track list is set only when the album has at least one track; otherwise the adapter
        // keeps whatever its constructor took from the album.
        if(mMediaAlbum != null && mMediaAlbum.data != null  && mMediaAlbum.data.size() > 0) {
            mAdapter.setAlbumTrackList(mMediaAlbum.data);
        }
        // Animators are built after findViewById has found mAudioPlayPanel, since ofFloat binds
        // them to that view.
        initAnimation();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Only takes effect because registerReceiver returns true.
        filter.addAction("display_audiopanel_fragment");
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected boolean registerReceiver() {
        return true;
    }
    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        super.onReceive(action, what, bundle);
        if (action.equalsIgnoreCase("display_audiopanel_fragment")) {
            // Bundle.getBoolean yields false for any missing key. So a sender that omits a flag
            // gets the no-display, not-same, not-forced, not-completed behaviour.
            boolean isDisplay = bundle.getBoolean("is_display_audiopanel");
            boolean isSame = bundle.getBoolean("is_audio_same");
            boolean isforceanimation = bundle.getBoolean("is_force_animation");
            boolean isCompleted = bundle.getBoolean("is_completed");
            // Example: isDisplay true with the panel hidden runs the slide-in. isDisplay true with
            // the panel already shown and isSame false falls to the else branch and slides the
            // panel out. is_force_animation true always replays the slide-in.
            if((isDisplay && !mIsAudioPanelDisplay) || isforceanimation) {
                LogUtils.d(TAG, "mAudioPlayPanel.getVisibility() = " + mAudioPlayPanel.getVisibility());
                // Reads the manager's album, which must have a current playing track for the track
                // title.
                initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
                // Made visible before the animation starts so the slide is seen; the end callback
                // sets it again.
                mAudioPlayPanel.setVisibility(View.VISIBLE);
                mAnimAudioPanelApperar.start();
            } else {
                if(!isSame){ /* 收回 播放面板 */
                    mAnimAudioPanelDis.start();
                }
            }
            LogUtils.d(TAG, "MediaPlayManager.getInstance().isPlaying() = " + MediaPlayManager.getInstance().isPlaying() + "\n" + "isforceanimation = " + isforceanimation);
            // A completed track forces the play icon whatever isPlaying reports.
            if(isCompleted) {
                mAudipPlayView.setImageResource(R.drawable.jz_audio_play);
            } else {
                mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
            }
            // Rows are redrawn so the list reflects the playing track's state.
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.audio_play) {
            // Only audio albums toggle playback; the video branch does nothing.
            if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_AUDIO)) {
                if(MediaPlayManager.getInstance().isPlaying()){
                    MediaPlayManager.getInstance().pause();
                }else {
                    MediaPlayManager.getInstance().start();
                }
                // The icon is read after the toggle, so it shows the state the manager ended in.
                mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
                mAdapter.notifyDataSetChanged();
            } else if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_VIDEO)){
            }
        }
    }
    
    private void initAudioPanel(MediaAlbum album) {
        mAudipPlayView.setImageResource(MediaPlayManager.getInstance().isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
        mAudioPanelAlbumTitle.setText(album.getTitle());
        mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // play audio tracks here, open the video player for video albums
        MediaAlbumTrack track = mAdapter.getItem(position - 1);
        // getItem(position - 1) above offsets the list position by one row; a null item is
        // ignored.
        if(track != null) {
            if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_AUDIO)) {
                // Clearing the flag lets the following display broadcast run the slide-in even if
                // the panel is already up.
                mIsAudioPanelDisplay =false;
                MediaPlayManager.getInstance().play(mMediaAlbum, mAdapter.getItem(position - 1));
            }else if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_VIDEO)) {
                // Audio is paused before the video activity opens, so the two do not play at once.
                if(MediaPlayManager.getInstance().isPlaying()) {
                    MediaPlayManager.getInstance().pause();
                }
                startBDVideoViewPlayingActivity(mMediaAlbum, position - 1);
            }
        }
    }
    /**
     * position is the index into the album's track list, already shifted by one in onItemClick; it
     * travels as "current_possition" next to the album under "professional_mediaalbum".
     */
    private void startBDVideoViewPlayingActivity( MediaAlbum mAlbum,int position) {
        Intent intent = new Intent(mCurrentActivity, BDVideoViewPlayingActivity.class);
        intent.putExtra("professional_mediaalbum", mAlbum);
        intent.putExtra("current_possition", position);
        UIUtils.startActivityWrapper(mCurrentActivity,intent);
    }
}
