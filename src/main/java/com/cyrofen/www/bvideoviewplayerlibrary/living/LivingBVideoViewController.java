/*
 * Binds a live-camera player to an overlay that shows title, online status, a preview image, a
 * bottom bar, a hint panel with one action button, and full-screen and back buttons. setPlayer and
 * setListener wire it to its host. startPlay gates playback on network state, then arms two timers
 * through hideOuterAfterFiveSeconds: one hides the bottom bar after five seconds and one
 * auto-pauses after five minutes. Clicks on the bare area, on full screen and on the button re-arm
 * or act on those timers. setErrorHint and onDestroy cancel them.
 */
package com.cyrofen.www.bvideoviewplayerlibrary.living;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrofen.www.bvideoviewplayerlibrary.BDCloudVideoView;
import com.cyrofen.www.bvideoviewplayerlibrary.NetUtil;
import com.cyrofen.www.bvideoviewplayerlibrary.R;

import java.util.Timer;
import java.util.TimerTask;

public class LivingBVideoViewController extends FrameLayout implements View.OnClickListener {

    private TextView mContinueBtn;
    private OnScreenChangeListener mListener;
    /**
     * Set only by pressing the hint button, as consent to play over non-Wi-Fi data. It is never
     * cleared, so later checks skip the cellular warning.
     */
    private boolean mobileCanPlay;
    private FrameLayout mHintLayout;
    private TextView mHintText;
    private FrameLayout mRootView;
    private LinearLayout mBottomLayout;
    private TextView mTitleText;
    private TextView mStatusText;
    private boolean isFull;
    private ImageView mFullScreenBtn;

    private Context context;
    private BDCloudVideoView mPlayer;
    private Timer barTimer;
    private Timer activeTimer;
    /**
     * Bound to the looper of the thread that builds the view, so Timer callbacks post their view
     * changes back onto that thread.
     */
    private Handler mainHandler = new Handler();
    private ImageView mBackBtn;
    private ImageView mImageView;

    private boolean isOnLine;

    public LivingBVideoViewController(@NonNull Context context) {
        super(context);
        init(context);
    }

    public LivingBVideoViewController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LivingBVideoViewController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.living_controller, this);
        mImageView = view.findViewById(R.id.mImageView);
        mBackBtn = view.findViewById(R.id.mBackBtn);
        mHintText = view.findViewById(R.id.mHintText);
        mContinueBtn = view.findViewById(R.id.mContinueBtn);
        mHintLayout = view.findViewById(R.id.mHintLayout);
        mRootView = view.findViewById(R.id.mRootView);
        mTitleText = view.findViewById(R.id.mTitleText);
        mStatusText = view.findViewById(R.id.mStatusText);
        mFullScreenBtn = view.findViewById(R.id.mFullScreenBtn);
        mBottomLayout = view.findViewById(R.id.mBottomLayout);
        mRootView.setOnClickListener(this);
        mFullScreenBtn.setOnClickListener(this);
        mContinueBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    /**
     * When offline, shows the hint with a reload label, but the button does nothing then because
     * onClick acts only while isOnLine is true.
     */
    public void setResource(String value, boolean isOnLine) {
        mTitleText.setText(value);
        this.isOnLine = isOnLine;
        if (isOnLine) { //在线
            mStatusText.setText("在线");
        } else {        //不在线
            mStatusText.setText("离线");
            mHintLayout.setVisibility(VISIBLE);
            mHintText.setText("当前相机处于离线状态，无法播放");
            mContinueBtn.setText("重新加载");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mFullScreenBtn) {
            isFull = !isFull;
            screenChange(isFull);
        } else if (id == R.id.mContinueBtn) {
            // The same button serves the cellular prompt, the inactivity resume and the error
            // reload. Any press while online counts as data consent and retries playback.
            if (isOnLine) {
                mobileCanPlay = true;
                startPlay();
            }
        } else if (id == R.id.mRootView) {
            onClickEmptyArea();
        } else if (id == R.id.mBackBtn) {
            if (mListener != null)
                mListener.back();
        }

    }

    /**
     * Toggles the bottom bar only while playing, and re-arms both timers so the five-second hide
     * and the five-minute pause count from this tap. It needs setPlayer to have been called first.
     */
    private void onClickEmptyArea() {
        if (mPlayer.isPlaying()) {
            if (mBottomLayout.getVisibility() == VISIBLE) {
                mBottomLayout.setVisibility(GONE);
            } else {
                mBottomLayout.setVisibility(VISIBLE);
            }
            hideOuterAfterFiveSeconds();
        }
    }

    /**
     * Hides the hint and preview image and shows the bar only once canPlay passes. The player
     * starts and the timers are armed only if a player was set.
     */
    public void startPlay() {
        if (canPlay()) {
            if (mHintLayout.getVisibility() == VISIBLE)
                mHintLayout.setVisibility(GONE);
            if (mImageView.getVisibility() == VISIBLE)
                mImageView.setVisibility(GONE);
            if (mBottomLayout.getVisibility() == GONE)
                mBottomLayout.setVisibility(VISIBLE);
            if (mPlayer != null) {
                mPlayer.start();
                hideOuterAfterFiveSeconds();
            }
        }
    }

    /**
     * No network shows a toast and refuses. Consent or Wi-Fi allows play. Otherwise it shows the
     * cellular-cost prompt and refuses, and pressing its button sets mobileCanPlay and calls
     * startPlay again.
     */
    private boolean canPlay() {
        if (!NetUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前处于无网络环境,请检查网络设置", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mobileCanPlay || NetUtil.isWifiConnected(context)) {
            return true;
        }
        mHintLayout.setVisibility(VISIBLE);
        mHintText.setText("当前处于4g/3g/2g网络环境，可能会产生大量流量费用，是否继续播放？");
        mContinueBtn.setText("继续播放");
        return false;
    }

    private void screenChange(boolean isFull) {
        this.isFull = isFull;
        mFullScreenBtn.setSelected(isFull);
        if (mListener != null) {
            mListener.full(isFull);
        }
        // Timers are re-armed only during playback, so toggling full screen while stopped or
        // paused does not schedule an auto-pause.
        if (mPlayer != null && mPlayer.isPlaying())
            hideOuterAfterFiveSeconds();
    }

    /**
     * Besides hiding the bar after 5000 ms, this restarts the inactivity timer through pausePlay.
     * Any existing bar timer is cancelled first, so only the most recent call's hide runs.
     */
    public void hideOuterAfterFiveSeconds() {
        pausePlay();
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        barTimer = new Timer();
        barTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBottomLayout.setVisibility(GONE);
                    }
                });
            }
        }, 5000);
    }

    /**
     * Replaces any pending inactivity timer with a fresh one of 5 × 60 × 1000 = 300000 ms. When it
     * fires it pauses the player and shows the hint with a continue label.
     */
    private void pausePlay() {
        if (activeTimer != null) {
            activeTimer.cancel();
            activeTimer = null;
        }
        activeTimer = new Timer();
        activeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mPlayer != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.pause();
                            mHintText.setText("由于长时间未活动，自动设置为暂停状态");
                            mContinueBtn.setText("继续播放");
                            mHintLayout.setVisibility(VISIBLE);
                        }
                    });
                }
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Offline has its own hint, so errors are shown only while online. Cancelling both timers
     * keeps the bar and the error hint from being hidden or overwritten by the auto-pause.
     */
    public void setErrorHint() {
        if (isOnLine) { //有错误提示的话，必须时在线状态
            mHintLayout.setVisibility(VISIBLE);
            mHintText.setText("视频加载出错，请重新加载");
            mContinueBtn.setText("重新加载");
            mBottomLayout.setVisibility(VISIBLE);
            if (barTimer != null) {
                barTimer.cancel();
                barTimer = null;
            }
            if (activeTimer != null) {
                activeTimer.cancel();
                activeTimer = null;
            }
        }
    }

    /**
     * Called when the screen goes with the player: neither timer may then hide a bar or pause the
     * released player.
     */
    public void onDestroy() {
        if (barTimer != null) {
            barTimer.cancel();
        }
        if (activeTimer != null) {
            activeTimer.cancel();
        }
    }

    public interface OnScreenChangeListener {

        public void full(boolean isFull);

        void back();

    }

    /**
     * Hides the full-screen toggle and flips isFull, from false to true when the view starts
     * normal, so the host is told to enter full screen at once.
     */
    public void setOnlyFullScreen() {
        mFullScreenBtn.setVisibility(GONE);
        isFull = !isFull;
        screenChange(isFull);
    }

    public void setImagePath(String path) {
        Glide.with(context).load(path).into(mImageView);
    }

    public void setPlayer(BDCloudVideoView player) {
        mPlayer = player;
    }

    public void setListener(OnScreenChangeListener listener) {
        mListener = listener;
    }

}
