/*
 * Combines a BDCloudVideoView and a HandSowingVideoViewController into one embeddable view. init
 * sets the key, creates the player, places it in the video holder and routes the player's error,
 * buffering and state callbacks to the controller. A fullscreen request from the controller moves
 * both views into holders that the host supplies through setFullHolder, which must be called
 * before fullscreen is used; the context must be an Activity. The host forwards its lifecycle
 * calls (onPause, onResume, onStop, onRestart, onDestroy) so playback pauses, resumes and is
 * released with it.
 */
package com.cyrofen.www.bvideoviewplayerlibrary.handsowing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.cyrofen.www.bvideoviewplayerlibrary.BDCloudVideoView;
import com.cyrofen.www.bvideoviewplayerlibrary.FullScreenUtils;
import com.cyrofen.www.bvideoviewplayerlibrary.R;

public class HandSowingVideoViewStandard extends FrameLayout implements IMediaPlayer.OnErrorListener, IMediaPlayer.OnBufferingUpdateListener, BDCloudVideoView.OnPlayerStateListener,View.OnClickListener {


    private BDCloudVideoView mPlayer;
    private FrameLayout mControllerHolder;
    private FrameLayout mControllerFullHolder;
    private FrameLayout mViewFullHolder;
    private FrameLayout mVideoHolder;
    private HandSowingVideoViewController mController;

    private Context context;

    /**
     * Passed to the static BDCloudVideoView.setAK in init before the player is constructed.
     */
    private String ak = "YOUR_BAIDU_CLOUD_AK";

    /**
     * Mirrors the controller's fullscreen flag and is updated only through its onFull callback.
     */
    private boolean isFull;

    private OnScreenChangeListener onScreenChangeListener;

    public HandSowingVideoViewStandard(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HandSowingVideoViewStandard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandSowingVideoViewStandard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        BDCloudVideoView.setAK(ak);
        this.context = context;
        mPlayer = new BDCloudVideoView(context);
        View view = View.inflate(context, R.layout.hand_sowing_video_standard, this);
        mController = view.findViewById(R.id.mController);
        mVideoHolder = view.findViewById(R.id.mVideoHolder);
        mControllerHolder = view.findViewById(R.id.mControllerHolder);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Index 0 keeps the player beneath any other children of the video holder.
        mVideoHolder.addView(mPlayer, 0, layoutParams);
        mPlayer.setLogEnabled(false);
        mPlayer.setVideoScalingMode(1);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnPlayerStateListener(this);
        mController.setBDCloudPlayer(mPlayer);
        mController.setListener(new HandSowingVideoViewController.OnControllerButtonClickListener() {
            @Override
            public void onFull(boolean full) {
                isFull = full;
                changeScreen();
            }
        });
        // Taps on the video area show or hide the controller overlay.
        mVideoHolder.setOnClickListener(this);
    }

    /**
     * The screen-change listener is told first. Each view is removed from its current parent
     * before being added elsewhere, because an Android view can have only one parent and adding it
     * a second time throws.
     */
    private void changeScreen() {
        if (onScreenChangeListener!=null){
            onScreenChangeListener.changed(isFull);
        }
        if (isFull) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FullScreenUtils.toggleHideyBar((Activity) context);
            mControllerHolder.removeView(mController);
            mVideoHolder.removeView(mPlayer);
            mControllerFullHolder.setVisibility(View.VISIBLE);
            mViewFullHolder.setVisibility(View.VISIBLE);
            mControllerFullHolder.addView(mController);
            mViewFullHolder.addView(mPlayer, 0);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FullScreenUtils.toggleHideyBar((Activity) context);
            mControllerFullHolder.removeAllViews();
            mViewFullHolder.removeAllViews();
            mControllerFullHolder.setVisibility(View.GONE);
            mViewFullHolder.setVisibility(View.GONE);
            mControllerHolder.addView(mController);
            mVideoHolder.addView(mPlayer, 0);
        }
    }

    public void setOnScreenChangeListener(OnScreenChangeListener onScreenChangeListener) {
        this.onScreenChangeListener = onScreenChangeListener;
    }

    /**
     * Stops the current stream and rebuilds the render surface before start, for use after a new
     * path has been set; it then toggles the overlay.
     */
    public void playOther() {
        mPlayer.stopPlayback();
        //更换视频源时候，需要重设视频显示组件，并调用start来播放
        mPlayer.reSetRender();
        mPlayer.start();
        mController.onClickEmptyArea();
    }

    public void directPlay() {
        mController.continuePlay();
    }

    /**
     * Only loads the cover and sets the path; playback starts later through directPlay or the open
     * button.
     */
    public void setResource(String path, String imageUrl) {
        mController.setImagePath(imageUrl);
        mPlayer.setVideoPath(path);
    }

    public void hideBackBtn() {
        mController.hideBackBtn();
    }

    public void setTitle(String value) {
        mController.setTitle(value);
    }

    public void setFullHolder(FrameLayout mViewFullHolder, FrameLayout mControllerFullHolder) {
        this.mControllerFullHolder = mControllerFullHolder;
        this.mViewFullHolder = mViewFullHolder;
        mViewFullHolder.setOnClickListener(this);
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (mController != null && mPlayer != null) {
            mController.onTotalCacheUpdate((mPlayer.getDuration() * percent / 100));
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        mController.setErrorHint();
        return false;
    }

    @Override
    public void onPlayerStateChanged(BDCloudVideoView.PlayerState nowState) {
        if (mController != null) {
            mController.stateChange();
        }
    }

    /**
     * The flag records that this call did the pausing, so onResume restarts only playback that it
     * paused itself.
     */
    public void onPause() {
        if (mPlayer.isPlaying()) {
            isPausedByOnPause = true;
            mPlayer.pause();
        }
    }

    public void onResume() {
        if (isPausedByOnPause) {
            isPausedByOnPause = false;
            mPlayer.start();
        }
    }

    public void onRestart() {
        if (mPlayer != null) {
            mPlayer.enterForeground();
        }
    }

    public void onStop() {
        if (mPlayer != null) {
            mPlayer.enterBackground();
        }
    }

    /**
     * Stops and then releases the player; it is not usable afterwards.
     */
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.stopPlayback();
            mPlayer.release();
        }
    }

    boolean isPausedByOnPause = false;

    @Override
    public void onClick(View v) {
        mController.onClickEmptyArea();
    }

    public interface OnScreenChangeListener {
        void changed(boolean isFull);
    }
}
