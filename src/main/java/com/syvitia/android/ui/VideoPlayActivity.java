/*
 * Plays one video taken from the "video_path" intent extra in a VideoView with a system
 * MediaController. A progress bar shows until the player is prepared or fails. initData checks the
 * path, wires the prepared and error listeners, and only then hands the source to the view, so
 * both callbacks are in place before loading starts. The lifecycle methods pause playback in
 * onPause and stop it in onDestroy.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

/**
 * 播放作业里的视频，"video_path" 可以是本地路径，也可以是网络地址
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    private VideoView mVideoView;
    private ProgressBar mLoading;
    private ImageView mBackBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void findViewById() {
        mVideoView = (VideoView) findViewById(R.id.vv_video_play);
        mLoading = (ProgressBar) findViewById(R.id.pb_video_loading);
        mBackBtn = (ImageView) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra("video_path");
        // A missing or empty extra ends the activity at once. The return keeps the listeners and
        // source from being set on a view that is already finishing.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.video_play_error);
            finish();
            return;
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mLoading.setVisibility(View.GONE);
                // Playback starts only here, after preparation, so the loading bar covers the
                // whole buffering time.
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mLoading.setVisibility(View.GONE);
                ToastUtils.showLongToast(mCurrentActivity, R.string.video_play_error);
                // Returning true marks the error as handled by this listener. The loading bar is
                // hidden so it does not keep spinning after a failure.
                return true;
            }
        });
        // 带scheme的是网络地址，否则当本地文件
        if (path.contains("://")) {
            mVideoView.setVideoURI(Uri.parse(path));
        } else {
            mVideoView.setVideoPath(path);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy to release the player held by the view.
        mVideoView.stopPlayback();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        // No receiver is used here, and setBroadcastFilter above adds nothing.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
