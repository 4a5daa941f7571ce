/*
 * Wraps Android's VideoView so callers see IMediaPlayer-style listeners and a tracked PlayerState.
 * init installs bridge listeners on VideoView once. Each MediaPlayer event first moves mState
 * through setState, which notifies the OnPlayerStateListener, and then calls the matching app
 * listener with this view as the player. The playback calls run VideoView's own method first and
 * then update the state. enterBackground and enterForeground share mPausedByBackground, so only a
 * pause they caused is undone.
 */
package com.cyrofen.www.bvideoviewplayerlibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.baidu.cloud.media.player.IMediaPlayer;

/**
 * The library's video view. Baidu's cloud player is not served, so this is Android's VideoView
 * with the player calls the library uses: listeners that take an IMediaPlayer (this view), a
 * PlayerState reported to an OnPlayerStateListener, a render reset that reopens the source, and
 * background/foreground calls that pause and resume.
 */
public class BDCloudVideoView extends VideoView implements IMediaPlayer {

    private static final String TAG = "BDCloudVideoView";

    /** Scaling mode that fills the whole view instead of keeping the video's aspect. */
    private static final int SCALING_MODE_FILL = 2;

    public enum PlayerState {
        STATE_ERROR,
        STATE_IDLE,
        STATE_PREPARING,
        STATE_PREPARED,
        STATE_PLAYING,
        STATE_PAUSED,
        STATE_PLAYBACK_COMPLETED
    }

    public interface OnPlayerStateListener {
        void onPlayerStateChanged(PlayerState nowState);
    }

    private static String sAK;

    private PlayerState mState = PlayerState.STATE_IDLE;
    private String mPath;
    private boolean mLogEnabled;
    private int mScalingMode;
    private int mVideoWidth;
    /**
     * Set only by enterBackground, and cleared by enterForeground and stopPlayback, so a pause the
     * user made leaves it false and is never resumed on return to the foreground.
     */
    private boolean mPausedByBackground;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnPlayerStateListener mOnPlayerStateListener;

    public BDCloudVideoView(Context context) {
        super(context);
        init();
    }

    public BDCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Baidu's access key. VideoView needs none, so it is only kept.
     */
    public static void setAK(String ak) {
        sAK = ak;
    }

    private void init() {
        // These are VideoView's MediaPlayer-typed setters, reached through super because the
        // public setters here are overloads taking IMediaPlayer listeners that only store them;
        // calling VideoView's setters from outside would replace these bridges and stop the state
        // updates.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != null) {
                    // Kept for getVideoWidth, which stays 0 until the first prepare and afterwards
                    // holds the width of the last prepared source.
                    mVideoWidth = mp.getVideoWidth();
                    // Attached on every prepare because the listener belongs to the MediaPlayer
                    // passed in here, so a reopened source needs it again.
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer player, int percent) {
                            if (mOnBufferingUpdateListener != null) {
                                mOnBufferingUpdateListener.onBufferingUpdate(BDCloudVideoView.this, percent);
                            }
                        }
                    });
                }
                // The state changes before the app listener runs, so inside onPrepared
                // getCurrentPlayerState already reads PREPARED, and a start() made there moves it
                // to PLAYING.
                setState(PlayerState.STATE_PREPARED);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(BDCloudVideoView.this);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(PlayerState.STATE_PLAYBACK_COMPLETED);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(BDCloudVideoView.this);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(PlayerState.STATE_ERROR);
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(BDCloudVideoView.this, what, extra);
                }
                // Handled here, so VideoView shows no dialog of its own.
                return true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // With no app listener the info is reported as unhandled.
                return mOnInfoListener != null && mOnInfoListener.onInfo(BDCloudVideoView.this, what, extra);
            }
        });
    }

    /**
     * Repeated states are dropped, so the listener hears each change once; it runs synchronously
     * on the calling thread before the caller's next step.
     */
    private void setState(PlayerState state) {
        if (state == mState) {
            return;
        }
        mState = state;
        if (mLogEnabled) {
            Log.d(TAG, "state " + state);
        }
        if (mOnPlayerStateListener != null) {
            mOnPlayerStateListener.onPlayerStateChanged(state);
        }
    }

    public void setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
    }

    /**
     * 1 keeps the video's aspect, 2 fills the view.
     */
    public void setVideoScalingMode(int mode) {
        mScalingMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an EXACTLY 1080 by 600 spec measures 1080 by 600 whatever the video's aspect;
        // getDefaultSize gives 0 for an UNSPECIFIED spec. Any mode other than 2 keeps VideoView's
        // aspect-fitting measure.
        if (mScalingMode == SCALING_MODE_FILL) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnPlayerStateListener(OnPlayerStateListener listener) {
        mOnPlayerStateListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        // Remembered so reSetRender can reopen the same source later.
        mPath = path;
        super.setVideoPath(path);
        setState(PlayerState.STATE_PREPARING);
    }

    /**
     * Reopens the current source on the surface, as needed after stopPlayback before the next
     * start.
     */
    public void reSetRender() {
        // Does nothing before the first setVideoPath or after release, since both leave mPath
        // null.
        if (mPath != null) {
            super.setVideoPath(mPath);
            setState(PlayerState.STATE_PREPARING);
        }
    }

    @Override
    public void start() {
        super.start();
        // Only these states move to PLAYING; a start while IDLE or PREPARING changes no state
        // here, and VideoView's own handling decides when playback begins.
        if (mState == PlayerState.STATE_PREPARED || mState == PlayerState.STATE_PAUSED
                || mState == PlayerState.STATE_PLAYBACK_COMPLETED) {
            setState(PlayerState.STATE_PLAYING);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // A pause in any other state, such as PREPARING, leaves mState as it is.
        if (mState == PlayerState.STATE_PLAYING) {
            setState(PlayerState.STATE_PAUSED);
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Cleared so that enterForeground after a stop does not start playback again.
        mPausedByBackground = false;
        setState(PlayerState.STATE_IDLE);
    }

    /**
     * Frees the player; the view is not used afterwards.
     */
    public void release() {
        super.stopPlayback();
        mPath = null;
        // The state change is reported before the listeners are cleared, so the state listener
        // still hears the move to IDLE.
        setState(PlayerState.STATE_IDLE);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnBufferingUpdateListener = null;
        mOnPlayerStateListener = null;
    }

    /**
     * Pauses playback while the screen is in the background.
     */
    public void enterBackground() {
        // Only a playing video is paused and flagged; when nothing plays, the flag keeps its old
        // value.
        if (isPlaying()) {
            mPausedByBackground = true;
            pause();
        }
    }

    /**
     * Resumes playback paused by enterBackground.
     */
    public void enterForeground() {
        if (mPausedByBackground) {
            mPausedByBackground = false;
            start();
        }
    }

    public PlayerState getCurrentPlayerState() {
        return mState;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }
}
