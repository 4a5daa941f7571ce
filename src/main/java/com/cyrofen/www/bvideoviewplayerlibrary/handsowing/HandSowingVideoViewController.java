/*
 * Overlay of playback controls drawn on top of a BDCloudVideoView: it inflates its layout, wires
 * the play/pause, fullscreen, continue and replay buttons, and drives a seek bar whose drags seek
 * the player. The host must call setBDCloudPlayer before any click or state callback arrives,
 * because most paths dereference mPlayer; player state then arrives through stateChange and
 * buffering through onTotalCacheUpdate. Every start goes through canPlay, which checks the network
 * type and shows a mobile-data hint until the user confirms. Two Timers run off the main thread
 * and post back through handlers: one hides the overlay five seconds after activity, and the other
 * polls the play position every 500 ms while playing.
 */
package com.cyrofen.www.bvideoviewplayerlibrary.handsowing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyrofen.www.bvideoviewplayerlibrary.BDCloudVideoView;
import com.cyrofen.www.bvideoviewplayerlibrary.NetUtil;
import com.cyrofen.www.bvideoviewplayerlibrary.R;

import java.util.Timer;
import java.util.TimerTask;

public class HandSowingVideoViewController extends FrameLayout implements View.OnClickListener {

    private OnControllerButtonClickListener mListener;
    private ImageView mBackBtn;
    private ImageView mOpenBtn;
    private LinearLayout mControllerLayout;
    private TextView mAllTimeText;
    private TextView mPlayedTime;
    private SeekBar mProgressBar;
    private ImageView mFullScreenBtn;
    private FrameLayout mHintLayout;
    private TextView mRePlayBtn;
    private TextView mTitleText;
    private FrameLayout mRePlayLayout;
    private FrameLayout mPlayLayout;
    private TextView mContinueBtn;
    private TextView mHintText;
    private ImageView mImageView;

    private Context context;

    /**
     * Auto-hide timer for the overlay; it is cancelled and nulled whenever it is replaced or
     * playback pauses or completes, so at most one hide is pending.
     */
    private Timer barTimer;

    /**
     * Play/pause intent as last computed by continuePlay; stateChange changes the button's
     * selected state but never this flag.
     */
    private boolean isPlay;
    private boolean isFull;
    /**
     * continuePlay sets this true before calling canPlay, and nothing resets it, so after any
     * continuePlay call the mobile-data prompt no longer appears.
     */
    private boolean mobileCanPlay;

    public HandSowingVideoViewController(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HandSowingVideoViewController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandSowingVideoViewController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates with this view as the root so the children attach to it. The seek bar stays
     * disabled until stateChange sees PREPARING or PLAYING.
     */
    private void init(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.hand_sowing_controller, this);
        mBackBtn = view.findViewById(R.id.mBackBtn);
        mImageView = view.findViewById(R.id.mImageView);
        mTitleText = view.findViewById(R.id.mTitleText);
        mOpenBtn = view.findViewById(R.id.mOpenBtn);
        mControllerLayout = view.findViewById(R.id.mControllerLayout);
        mAllTimeText = view.findViewById(R.id.mAllTimeText);
        mPlayedTime = view.findViewById(R.id.mPlayedTime);
        mProgressBar = view.findViewById(R.id.mProgressBar);
        mFullScreenBtn = view.findViewById(R.id.mFullScreenBtn);
        mContinueBtn = view.findViewById(R.id.mContinueBtn);
        mHintText = view.findViewById(R.id.mHintText);
        mRePlayBtn = view.findViewById(R.id.mRePlayBtn);
        mHintLayout = view.findViewById(R.id.mHintLayout);
        mRePlayLayout = view.findViewById(R.id.mRePlayLayout);
        mPlayLayout = view.findViewById(R.id.mPlayLayout);
        mFullScreenBtn.setOnClickListener(this);
        mOpenBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mContinueBtn.setOnClickListener(this);
        mRePlayBtn.setOnClickListener(this);
        mProgressBar.setEnabled(false);
        // Progress changes, including programmatic setProgress calls from the position timer,
        // refresh the played-time label. While a drag is active, mbIsDragging stops
        // onPositionUpdate from moving the thumb. On release the progress is used directly as a
        // seek target in ms, because the bar's max is the duration in ms.
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
                updatePostion(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){
                mbIsDragging=true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                if(mPlayer.getDuration()>0){
                    int position= seekBar.getProgress();
                    currentPositionInMilliSeconds=position;
                    if(mPlayer!=null){
                        mPlayer.seekTo(seekBar.getProgress());
                    }
                }
                mbIsDragging=false;
            }
        });
    }

    /**
     * Toggles the overlay only while the player is playing, and restarts the five-second timer on
     * each toggle, so a shown overlay hides itself again five seconds later.
     */
    public void onClickEmptyArea() {
        if (mPlayer.isPlaying()){
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
            hideOuterAfterFiveSeconds();
        }
    }

    public void setTitle(String value) {
        mTitleText.setText(value);
    }

    public void setImagePath(String value) {
        Glide.with(context).load(value).into(mImageView);
    }

    public void setBDCloudPlayer(BDCloudVideoView player) {
        mPlayer = player;
    }

    public void hideFullBtn() {
        mFullScreenBtn.setVisibility(GONE);
    }

    public void hideBackBtn() {
        mBackBtn.setVisibility(GONE);
    }

    /**
     * Clicks do nothing until setListener has supplied a listener, even for buttons that never
     * call it.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            int id = v.getId();
            // The open button also passes when canPlay fails but the player is playing;
            // continuePlay marks mobile play as allowed, checks canPlay again and then pauses.
            if (id == R.id.mOpenBtn) {
                if (canPlay() || mPlayer.isPlaying()) {
                    continuePlay();
                }
            } else if (id == R.id.mFullScreenBtn) {
                isFull = !isFull;
                fullScreenChange(isFull);
            } else if (id == R.id.mContinueBtn) {
                mHintLayout.setVisibility(View.GONE);
                continuePlay();
            } else if (id == R.id.mRePlayBtn) {
                replay();
            }
        }
    }

    /**
     * The selected state switches the button's icon. The listener performs the actual layout move,
     * and the hide timer restarts only while playing.
     */
    private void fullScreenChange(boolean isFull) {
        mFullScreenBtn.setSelected(isFull);
        mListener.onFull(isFull);
        if (mPlayer.isPlaying()) {
            hideOuterAfterFiveSeconds();
        }
    }

    /**
     * Toggles playback from the player's real state. If it is playing, isPlay becomes false: the
     * player pauses and the hide timer is cancelled so the overlay stays visible. If it is not
     * playing, isPlay becomes true: the player starts, the cover image is hidden and a hide is
     * scheduled.
     */
    public void continuePlay() {
        mobileCanPlay = true;
        if (canPlay()) {
            if (mImageView.getVisibility() == View.VISIBLE) {
                mImageView.setVisibility(GONE);
            }
            // isPlay is taken from the player's actual state when canPlay passes. stateChange
            // updates the button but never this flag.
            isPlay = mPlayer != null ? !mPlayer.isPlaying() : !isPlay;
            mOpenBtn.setSelected(isPlay);
            if (isPlay && mPlayer != null) {
                mPlayer.start();
                hideOuterAfterFiveSeconds();
            } else {
                if (mPlayer != null) {
                    mPlayer.pause();
                    if (barTimer != null) {
                        barTimer.cancel();
                        barTimer = null;
                    }
                }
            }
        }
    }

    /**
     * On completion it first leaves fullscreen through fullScreenChange, which notifies the
     * listener. It then cancels the hide timer, swaps the play controls for the replay layout and
     * forces the overlay visible so the replay button can be reached.
     */
    private void complitePlay() {
        if (isFull) {
            isFull = !isFull;
            fullScreenChange(isFull);
        }
        if (barTimer != null) {
            barTimer.cancel();
            barTimer = null;
        }
        if (View.GONE == mRePlayLayout.getVisibility()) {
            mRePlayLayout.setVisibility(View.VISIBLE);
            mPlayLayout.setVisibility(View.GONE);
            mControllerLayout.setVisibility(View.GONE);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Restarts playback after completion and swaps the replay layout back to the normal controls;
     * nothing changes if canPlay fails.
     */
    private void replay() {
        if (canPlay()) {
            // Pre-flips isPlay; continuePlay then sets it from the player, which is not playing
            // after completion, so it becomes true and start() is called.
            isPlay = !isPlay;
            continuePlay();
            if (mRePlayLayout.getVisibility() == View.VISIBLE) {
                mRePlayLayout.setVisibility(View.GONE);
                mPlayLayout.setVisibility(View.VISIBLE);
                mControllerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Has three outcomes. With no network it shows a toast and returns false. On wifi, or once
     * mobile play is allowed, it returns true. Otherwise it shows the mobile-data hint with a
     * continue button and returns false.
     */
    private boolean canPlay() {
        if (!NetUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前处于无网络环境,请检查网络设置", Toast.LENGTH_SHORT).show();
        } else if (mobileCanPlay || NetUtil.isWifiConnected(context)) {
            return true;
        } else {
            mHintLayout.setVisibility(View.VISIBLE);
            mHintText.setText("当前处于4g/3g/2g网络环境，可能会产生大量流量费用，是否继续播放？");
            mContinueBtn.setText("继续播放");
        }
        return false;
    }

    /**
     * Reuses the hint layout with a reload label, but a tap on that button still runs the same
     * continuePlay path as the mobile-data hint.
     */
    public void setErrorHint() {
        mHintLayout.setVisibility(View.VISIBLE);
        mHintText.setText("播放出错，请重新加载");
        mContinueBtn.setText("重新加载");
    }

    /**
     * Reads the state on the calling thread, then applies the UI changes on the main thread
     * through mainThreadHandler.
     */
    public void stateChange() {
        if (null != mPlayer) {
            final BDCloudVideoView.PlayerState state = mPlayer.getCurrentPlayerState();
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == BDCloudVideoView.PlayerState.STATE_IDLE ||
                            state == BDCloudVideoView.PlayerState.STATE_ERROR) {
                        stopPositionTimer();
                        mOpenBtn.setSelected(false);
                        updatePostion(mPlayer == null ? 0 : mPlayer.getCurrentPosition());
                        updateDuration(mPlayer != null ? mPlayer.getDuration() : 0);
                    } else if (state == BDCloudVideoView.PlayerState.STATE_PREPARING) {
                        mProgressBar.setEnabled(true);
                    } else if (state == BDCloudVideoView.PlayerState.STATE_PREPARED) {
                        mOpenBtn.setSelected(false);
                        int iWidth = mPlayer.getVideoWidth();
                        updateDuration(mPlayer != null ? mPlayer.getDuration() : 0);
                        mProgressBar.setMax(mPlayer.getDuration());

                    } else if (state == BDCloudVideoView.PlayerState.STATE_PLAYBACK_COMPLETED) {
                        complitePlay();
                        stopPositionTimer();
                        mProgressBar.setEnabled(false);
                        mProgressBar.setProgress(mProgressBar.getMax());
                        mOpenBtn.setSelected(false);
                    } else if (state == BDCloudVideoView.PlayerState.STATE_PLAYING) {
                        startPositionTimer();
                        mProgressBar.setEnabled(true);
                        mOpenBtn.setSelected(true);
                    } else if (state == BDCloudVideoView.PlayerState.STATE_PAUSED) {
                        stopPositionTimer();
                        mOpenBtn.setSelected(false);
                    }
                }
            });
        }
    }

    /**
     * Restarts the five-second countdown. The TimerTask runs on the Timer's own thread, so it
     * posts setVisibility to mainHandler instead of touching the view directly.
     */
    public void hideOuterAfterFiveSeconds() {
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
                        setVisibility(View.GONE);
                    }
                });
            }
        }, 5000);
    }

    private void updateDuration(int milliSecond) {
        mAllTimeText.setText(formatMilliSecond(milliSecond));
    }

    private void updatePostion(int milliSecond) {
        mPlayedTime.setText(formatMilliSecond(milliSecond));
    }

    /**
     * Example: 3725000 ms gives second 3725, hh 1, mm 2, ss 5, formatted as "01:02:05"; 65000 ms
     * gives hh 0, so the result is "01:05". Hours are shown only when non-zero.
     */
    private String formatMilliSecond(int milliSecond) {
        String strTemp;
        int second = milliSecond / 1000;
        int hh = second / 3600;
        int mm = second % 3600 / 60;
        int ss = second % 60;
        if (0 != hh) {
            strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
        } else {
            strTemp = String.format("%02d:%02d", mm, ss);
        }
        return strTemp;
    }

    private BDCloudVideoView mPlayer;

    /**
     * Bound to the main looper, so posts from timer threads or player callbacks run on the UI
     * thread.
     */
    private Handler mainThreadHandler=new Handler(Looper.getMainLooper());

    private void stopPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    /**
     * 开启计时器
     */
    private void startPositionTimer() {
        // Cancels any earlier timer so only one poller runs. The first tick is immediate and later
        // ones come every POSITION_REFRESH_TIME ms.
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
        positionTimer = new Timer();
        positionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPositionUpdate();
                    }
                });
            }

        }, 0, POSITION_REFRESH_TIME);
    }

    private Timer positionTimer;


    private static final int POSITION_REFRESH_TIME = 500;

    /**
     * Last positive position seen by the poller; a drag release also sets it to the seek target.
     */
    private long currentPositionInMilliSeconds = 0;

    /**
     * 是否发生了拖动行为
     */

    boolean mbIsDragging = false;

    /**
     * Bound to the looper of the thread that constructs this view, which is normally the main
     * thread for inflated views.
     */
    private Handler mainHandler=new Handler();

    /**
     * Records only positive positions that arrive while no drag is active. It pushes the max and
     * the progress only while the overlay is visible and the position has changed. Always returns
     * false.
     */
    public boolean onPositionUpdate() {
        if (null != mPlayer) {
            long lNewPosition = mPlayer.getCurrentPosition();
            long lOldPosition = currentPositionInMilliSeconds;

            if (lNewPosition > 0 && !getIsDragging()) {
                // 仅在当前播放时间为正数时记录时间的变化
                currentPositionInMilliSeconds = lNewPosition;
            }

            if (this.getVisibility() == View.VISIBLE && !getIsDragging()) {
                int duration = mPlayer.getDuration();
                if (duration > 0) {
                    setMax(duration);

                    if (lOldPosition != lNewPosition) {
                        // 仅在时间发生变化是才会触发回调，ui层没有必要频繁刷新
                        setProgress((int) lNewPosition);
                    }
                }
            }
        }
        return false;
    }

    public boolean getIsDragging() {
        return mbIsDragging;
    }

    public void setProgress(int progress) {
        if (null != mProgressBar) {
            mProgressBar.setProgress(progress);
        }
    }

    private boolean isMaxSetted = false;

    /**
     * Applies only until a positive value arrives. Values of zero or below still update the
     * duration label but leave the bar unlocked, and isMaxSetted is never cleared in this class,
     * so later calls after that have no effect.
     */
    public void setMax(int maxProgress) {
        if (!isMaxSetted) {
            if (null != mProgressBar) {
                mProgressBar.setMax(maxProgress);
            }
            updateDuration(maxProgress);
            if (maxProgress > 0) {
                isMaxSetted = true;
            }
        }
    }

    /**
     * Buffering callbacks may arrive off the main thread, so the update is posted. The value is
     * cast to int to match the seek bar's millisecond units.
     */
    public void onTotalCacheUpdate(final long milliSeconds) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                setCache((int)milliSeconds);
            }
        });
    }

    /**
     * Skips the update when the secondary progress already holds this value.
     */
    public void setCache(int cache) {
        if (null != mProgressBar && cache != mProgressBar.getSecondaryProgress()) {
            mProgressBar.setSecondaryProgress(cache);
        }
    }

    public interface OnControllerButtonClickListener {
        void onFull(boolean isFull);
    }

    public void setListener(OnControllerButtonClickListener listener) {
        mListener = listener;
    }
}
