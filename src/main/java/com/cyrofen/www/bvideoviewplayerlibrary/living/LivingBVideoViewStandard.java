/*
 * Hosts a live player and its LivingBVideoViewController in inline holders, and moves both views
 * into host-supplied full-screen holders when the controller asks. setFullHolder must come before
 * any full-screen request. setResource passes the stream path to the player and the title, status
 * and image to the controller. Playback errors go to the controller's error hint. The Activity
 * lifecycle methods pause, resume, background and release the player, and onDestroy also cancels
 * the controller's timers.
 */
package com.cyrofen.www.bvideoviewplayerlibrary.living;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.cyrofen.www.bvideoviewplayerlibrary.BDCloudVideoView;
import com.cyrofen.www.bvideoviewplayerlibrary.FullScreenUtils;
import com.cyrofen.www.bvideoviewplayerlibrary.R;

public class LivingBVideoViewStandard  extends FrameLayout
        implements IMediaPlayer.OnErrorListener {
    private LivingBVideoViewController mController;
    private BDCloudVideoView mPlayer;

    /**
     * Marks a pause made by onPause, so onResume restarts only playback that onPause stopped, not
     * a pause from the user or the inactivity timer.
     */
    boolean isPausedByOnPause = false;
    private boolean isFull;

    private FrameLayout mControllerHolder;
    private FrameLayout mVideoHolder;

    private FrameLayout mViewFullHolder;
    private FrameLayout mControllerFullHolder;
    private Context context;
    private onBackListener onBackListener;

    public LivingBVideoViewStandard(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LivingBVideoViewStandard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LivingBVideoViewStandard(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.living_video_view_standard, this);
        mPlayer = new BDCloudVideoView(context);

        mController = view.findViewById(R.id.mController);
        mVideoHolder = view.findViewById(R.id.mVideoHolder);
        mControllerHolder = view.findViewById(R.id.mControllerHolder);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Index 0 places the video beneath any other children of the holder.
        mVideoHolder.addView(mPlayer, 0, rllp);

        mPlayer.setLogEnabled(false);
        mPlayer.setVideoScalingMode(2);
        mPlayer.setOnErrorListener(this);

        mController.setPlayer(mPlayer);
        // A full-screen request from the controller re-parents the views here, and a back press is
        // forwarded to the host's listener if one is set.
        mController.setListener(new LivingBVideoViewController.OnScreenChangeListener() {
            @Override
            public void full(boolean full) {
                isFull = full;
                changeScreen();
            }

            @Override
            public void back() {
                if (onBackListener!=null)
                    onBackListener.onBack();
            }
        });
    }



    /**
     * Stops any current stream and resets rendering before handing over to the controller, which
     * checks the network and then calls start on the player.
     */
    public void startPlay(){
        mPlayer.stopPlayback();
        mPlayer.reSetRender();
        mController.startPlay();
    }

    /**
     * Needs context to be an Activity and needs setFullHolder to have been called. Each holder is
     * emptied before the views are added to the other one, because Android rejects adding a view
     * that still has a parent.
     */
    private void changeScreen() {
        if (isFull){ //全屏
            ((Activity)context).
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FullScreenUtils.toggleHideyBar((Activity) context);
            mControllerHolder.removeAllViews();
            mVideoHolder.removeAllViews();
            mControllerFullHolder.setVisibility(View.VISIBLE);
            mViewFullHolder.setVisibility(View.VISIBLE);
            mControllerFullHolder.addView(mController);
            mViewFullHolder.addView(mPlayer,0);
        }else {
            //切换为竖屏
            ((Activity)context).
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FullScreenUtils.toggleHideyBar((Activity) context);
            mControllerFullHolder.removeAllViews();
            mViewFullHolder.removeAllViews();
            mControllerFullHolder.setVisibility(View.GONE);
            mViewFullHolder.setVisibility(View.GONE);
            mControllerHolder.addView(mController);
            mVideoHolder.addView(mPlayer,0);
        }
    }

    public void setResource(String path, String title,
                            boolean isOnLine, String imgaeUrl) {
        mPlayer.setVideoPath(path);
        mController.setImagePath(imgaeUrl);
        mController.setResource(title, isOnLine);

    }


    public void setOnlyFullScreen() {
        mController.setOnlyFullScreen();
    }

    public void setFullHolder(FrameLayout mViewFullHolder, FrameLayout mControllerFullHolder) {
        this.mControllerFullHolder = mControllerFullHolder;
        this.mViewFullHolder = mViewFullHolder;
    }

    /**
     * Shows the reload hint when playback fails and returns false, reporting the error as not
     * handled.
     */
    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        mController.setErrorHint();
        return false;
    }

    public void onPause(){
        if(mPlayer.isPlaying()){
            isPausedByOnPause = true;
            mPlayer.pause();
        }
    }

    public void onResume(){
        if(isPausedByOnPause){
            isPausedByOnPause =false;
            mPlayer.start();
        }
    }

    public void onRestart(){
        if(mPlayer != null)
            mPlayer.enterForeground();
    }

    public void onStop(){
        if(mPlayer != null){
            mPlayer.enterBackground();
        }
    }

    /**
     * The controller's timers are cancelled before release so none can post a pause to the
     * released player.
     */
    public void onDestroy(){
        mController.onDestroy();
        if(mPlayer != null){
            mPlayer.stopPlayback();
            mPlayer.release();
        }
    }

    public void setOnBackListener(LivingBVideoViewStandard.onBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    public interface onBackListener{
        void onBack();
    }
}
