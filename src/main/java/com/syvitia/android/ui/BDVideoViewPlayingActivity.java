/*
 * Plays the videos of a MediaAlbum one item at a time with the Baidu cloud player, starting from
 * the index passed in the launching Intent. onCreate uses the network state and a user setting to
 * decide whether to start at once, ask first or close. Playback then starts through EventHandler,
 * which loads mVideoSource into the BDVideoView. Player callbacks drive the rest: onPrepared
 * starts a 200 ms loop on mUIHandler that refreshes the seek bar and time labels, onCompletion
 * moves to another item or closes the screen, and onError closes it. currentPosition,
 * isPlayOrderASC, mVideoSource and mPlayerStatus are shared between these callbacks and the
 * previous, next and play buttons.
 */
package com.syvitia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.cyrofen.www.bvideoviewplayerlibrary.BDVideoView;
import com.taobao.accs.ACCSManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Registers itself as each of the player's listeners in initUI, so none of the callbacks below can
 * arrive before onCreate has called initUI.
 */
public class BDVideoViewPlayingActivity extends Activity implements
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnBufferingUpdateListener, BDVideoView.OnPlayerStateListener {

    private static final String TAG = "BDVideoViewPlayingActivity";

    //事件定义
    private final int EVENT_PLAY = 0; // 开始播放
    /**
     * Message code on EventHandler that shows a load-error toast and closes the screen; it is sent
     * whenever the chosen item's URL is null or empty.
     */
    private final int EVENT_LOADDATAERROR = 1;
    /**
     * Message code on mUIHandler; each handling re-posts it after 200 ms, so only removeMessages
     * stops the refresh loop.
     */
    private final int UI_EVENT_UPDATE_CURRPOSITION = 2;

    //百度云播播放SDK 申请的AK
    private String AK = "YOUR_BAIDU_AK";
    private String SK = "YOUR_BAIDU_SK";

    private LinearLayout mTitleBar;
    private ImageButton iback;

    /**
     * URL of the item at currentPosition; EventHandler reads it when the message is handled, not
     * when it is sent, so the last assignment before handling wins.
     */
    private String mVideoSource = null;

    /**
     * Album passed in the Intent; its data list supplies every URL, so currentPosition must stay
     * within 0 to mMediaAlbumSize - 1 whenever it is used as an index.
     */
    private MediaAlbum mAlbum;

    private int currentPosition;
    /**
     * Item count read once in onCreate; the next button and onCompletion compare currentPosition
     * against mMediaAlbumSize - 1.
     */
    private int mMediaAlbumSize;

    private SettingManager mSettingManager;

    // 控制面板控件
    // 播放、暂停按钮
    private ImageButton mPlaybtn = null;
    // 前一个按钮
    private ImageButton mPrebtn = null;
    // 后一个按钮
    private ImageButton mForwardbtn = null;
    // 控制面板
    private LinearLayout mController = null;
    // 进度条显示的标志位
    private boolean barShow = true;
    // seekbar
    private SeekBar mProgress = null;
    // 记录最后的触摸时间点
    private long mTouchTime;

    // 总播放时间
    private TextView mDuration = null;
    // 当前播放时间
    private TextView mCurrPostion = null;

    /**
     * True after the next button or a normal completion, false right after the previous button;
     * onCompletion uses it to pick a direction and then sets it back to true.
     */
    private boolean isPlayOrderASC = true;// 播放顺序标志

    /**
     * While true, onError closes the screen without showing its toast; onResume sets it back to
     * false.
     */
    private boolean mSelfCloseDevice = false;

    private int mLastPos = -1;

    // 播放状态标志位
    private enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }

    /**
     * Set to PREPARED in onPrepared and back to IDLE on error or after the last item; the previous
     * and next buttons call stopPlayback only when it is not IDLE.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

    // 用于同步
    private final Object SYNC_Playing = new Object();
    //视频播放控件
    private BDVideoView mVV;

    private static final String POWER_LOCK = "BDVideoViewPlayingActivity";
    /**
     * Container that initUI fills with the BDVideoView, centred and matching its size.
     */
    private RelativeLayout mViewHolder = null;
    //电源锁
    private PowerManager.WakeLock mWakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baiduplayer);

        Intent intent = getIntent();
        // These extras are required: a missing album or an index outside its list throws here,
        // before any view is set up.
        mAlbum = (MediaAlbum) intent.getSerializableExtra("professional_mediaalbum");
        mMediaAlbumSize = mAlbum.data.size();
        currentPosition = intent.getIntExtra("current_possition", 0);
        mVideoSource = mAlbum.data.get(currentPosition).getVideo_url();

        mSettingManager = AppContext.getInstance().mSettingManager;
        // 初始化
        ACCSManager.mContext = this;
        mTitleBar = (LinearLayout) findViewById(R.id.titlebar);
        iback = (ImageButton) findViewById(R.id.video_back);
        iback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
        mPrebtn = (ImageButton) findViewById(R.id.pre_btn);
        mForwardbtn = (ImageButton) findViewById(R.id.next_btn);
        mController = (LinearLayout) findViewById(R.id.controlbar);
        mProgress = (SeekBar) findViewById(R.id.media_progress);
        mDuration = (TextView) findViewById(R.id.time_total);
        mCurrPostion = (TextView) findViewById(R.id.time_current);

        // Only attaches listeners; their bodies touch mVV on click, and by then initUI has created
        // it.
        registerCallbackForControl();

        initUI();


        // Plays at once on Wi-Fi, or on mobile data when the user setting allows it. Otherwise it
        // asks first if any network is up, and with none it shows a toast and closes. For example,
        // mobile data with the switch off goes to showUseMobileNetDialog.
        if (NetUtils.isConnectedWifi(this) || (NetUtils.isConnectedMobile(this) && mSettingManager.getVedioSwitchState())) {
            initVideoPlayer();
            // The start is posted rather than done inline, so it runs after onCreate has returned.
            if (!TextUtils.isEmpty(mVideoSource)) {
                EventHandler.sendEmptyMessage(EVENT_PLAY);
            } else {
                EventHandler.sendEmptyMessage(EVENT_LOADDATAERROR);
            }
        } else {
            if (NetUtils.hasNetwork(this)) {
                showUseMobileNetDialog();
            } else {
                ToastUtils.showLongToast(this, R.string.tips_no_network);
                finish();
            }
        }
    }

    /**
     * Creates mVV and registers every player callback; this must run before any EventHandler
     * message is handled.
     */
    private void initUI() {
        mViewHolder = (RelativeLayout) findViewById(R.id.videoviewholder);
        BDVideoView.setAK(AK);
        mVV = new BDVideoView(this);
        mVV.setLogEnabled(false);
        // 设置显示比例
        mVV.setVideoScalingMode(2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mViewHolder.addView(mVV, layoutParams);

        // 注册listener
        mVV.setOnPreparedListener(this);
        mVV.setOnCompletionListener(this);
        mVV.setOnErrorListener(this);
        mVV.setOnInfoListener(this);
        mVV.setOnBufferingUpdateListener(this);
        mVV.setOnPlayerStateListener(this);
    }

    // 缓冲进度更新时触发
    @Override
    public void onBufferingUpdate(IMediaPlayer arg0, int percent) {
    }

    // 当视频播放完成之后，将会触发此函数
    @Override
    public void onCompletion(IMediaPlayer arg0) {
        //播放完成监听器
        if (mLastPos != -1) {
            return;
        }

        // Finishing the last item in ascending order ends the session. For example, with 5 items
        // and currentPosition 4, it notifies the monitor, resets the status to IDLE, stops the
        // refresh loop and closes the screen.
        if (currentPosition >= mMediaAlbumSize -1 && isPlayOrderASC) {
            synchronized (SYNC_Playing) {
                SYNC_Playing.notify();
            }
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            finish();
            return;
        }
        if (isPlayOrderASC) {
            currentPosition++;
        } else {
            // After a previous-button step the order is descending: position 2 moves to 1, but
            // position 0 has nothing lower, so it moves to 1 instead. In either case the order
            // goes back to ascending for the next completion.
            currentPosition = currentPosition > 0 ? currentPosition - 1 : currentPosition + 1;
            isPlayOrderASC = true;
        }
        mVideoSource = mAlbum.data.get(currentPosition).getVideo_url();
        // Same empty-URL check as onCreate: an empty entry closes the screen instead of trying to
        // play it.
        if (!TextUtils.isEmpty(mVideoSource)) {
            EventHandler.sendEmptyMessage(EVENT_PLAY);
        } else {
            EventHandler.sendEmptyMessage(EVENT_LOADDATAERROR);
        }
    }

    /**
     * Created as a field while the activity is constructed, so queued play and error messages run
     * on that thread in the order they were sent.
     */
    final Handler EventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY:
                    // Loads whatever URL is set at handling time; the previous and next buttons
                    // rely on this by keeping only one pending EVENT_PLAY.
                    mVV.setVideoPath(mVideoSource);
                    mVV.start();
                    break;
                case EVENT_LOADDATAERROR:
                    ToastUtils.showLongToast(BDVideoViewPlayingActivity.this, R.string.camera_videourl_loaderr);
                    finish();
                    break;
            }
        }
    };


    //视频播放更新界面进度条等消息
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION: {
                    // Both values are in milliseconds; the bar's max is reset to the duration on
                    // every tick so its progress units match mVV positions.
                    int currPosition = mVV.getCurrentPosition();
                    int duration = mVV.getDuration();
                    Log.i("Video", "-----currPosition-----" + currPosition);//获取当前视频播放的位置
                    Log.i("Video", "-----duration-----" + duration);//获取视频的时长

                    updateTextViewWithTimeFormat(mCurrPostion, currPosition);
                    updateTextViewWithTimeFormat(mDuration, duration);
                    mProgress.setMax(duration);
                    mProgress.setProgress(currPosition);
                    // Re-posting here keeps the loop alive until a removeMessages call; a 200 ms
                    // delay gives five refreshes a second.
                    mUIHandler.sendEmptyMessageDelayed(
                            UI_EVENT_UPDATE_CURRPOSITION, 200);
                }
                break;
            }
        }
    };

    // 当播放错误时，将会触发此函数， 其中 what表示了错误类型， extra则指明了具体错误的信息
    @Override
    public boolean onError(IMediaPlayer arg0, int arg1, int arg2) {
        if (!mSelfCloseDevice) {
            ToastUtils.showLongToast(getBaseContext(), R.string.camera_live_errdescr);
        }
        // Releases any thread waiting on SYNC_Playing before the screen closes.
        synchronized (SYNC_Playing) {
            SYNC_Playing.notify();
        }
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        finish();
        // True tells the player the error was handled here.
        return true;
    }

    // 播放器有信息提示时触发，不做处理
    @Override
    public boolean onInfo(IMediaPlayer mp, int what,
                          int extra) {
        // False leaves every info event unhandled.
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer arg0) {
        //准备好视频播放的时候触发
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        // Hides the cache display and starts the refresh loop, which runs until onPause, a seek
        // drag, an error or the end of the album removes it.
        mVV.showCacheInfo(false);
        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
    }

    @Override
    public void onPlayerStateChanged(BDVideoView.PlayerState arg0) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh loop and releases the wake lock while the screen is hidden.
        if (null != mUIHandler) {
            mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        }
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock exists only after initVideoPlayer has run; before that, resuming leaves it
        // alone.
        if (null != mWakeLock && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        mSelfCloseDevice = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mVV != null) {
            // Pairs with enterBackground in onStop.
            mVV.enterForeground();
        }
    }

    @Override
    protected void onStop() {
        if (mVV != null) {
            mVV.enterBackground();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVV != null) {
            // Stops, then releases the player; mVV is non-null once onCreate has reached initUI.
            mVV.stopPlayback();
            mVV.release();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            long currTime = System.currentTimeMillis();
            long interval = currTime - mTouchTime;
            // A down-to-up time under 400 ms counts as a tap and toggles both bars. For example,
            // down at 1000 and up at 1250 toggles them, while up at 1500 does not.
            if (interval < 400) {
                // 此次Touch 动作为Click类型
                updateControlBar(!barShow);
            }
        }
        // Consuming every event keeps the ACTION_UP of the same gesture coming to this method.
        return true;
    }

    public void updateControlBar(boolean show) {
        if (show) {
            mTitleBar.setVisibility(View.VISIBLE);
            mController.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.INVISIBLE);
            mController.setVisibility(View.INVISIBLE);
        }
        // Records the new state so that the next tap inverts it.
        barShow = show;
    }

    private void initVideoPlayer() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only creates the lock; onResume acquires it and onPause releases it. ON_AFTER_RELEASE
        // keeps the screen on a little longer after release.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
    }


    private void showUseMobileNetDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.setTitle(R.string.video_play);
        mAlertDialog.setMessage(getString(R.string.tips_use_mobile_net_live));
        // Continue creates the wake lock and starts playing with the same empty-URL check as
        // onCreate; dismiss closes the screen.
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_dialog_goon_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                initVideoPlayer();
                if (!TextUtils.isEmpty(mVideoSource)) {
                    EventHandler.sendEmptyMessage(EVENT_PLAY);
                } else {
                    EventHandler.sendEmptyMessage(EVENT_LOADDATAERROR);
                }
            }
        });
        mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.btn_dialog_dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mAlertDialog.show();
    }




    private void registerCallbackForControl() {
        mPlaybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 停止状态下点击，将会重新开始播放
                if (mVV.isPlaying()) {
                    mPlaybtn.setImageResource(R.drawable.play_btn_style);
                    mVV.pause();
                } else {
                    mPlaybtn.setImageResource(R.drawable.pause_btn_style);
                    mVV.start();
                }
            }
        });

        mPrebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index 0 has no previous item, so only a toast is shown.
                if (currentPosition <= 0) {
                    ToastUtils.showLongToast(ACCSManager.mContext, R.string.tips_first);
                } else {
                    // Stops the current stream first unless nothing has been prepared.
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        mVV.stopPlayback();
                    }
                    // Marks the order as descending so that onCompletion steps back rather than
                    // forward after this item.
                    isPlayOrderASC = false;
                    currentPosition--;
                    mVideoSource = mAlbum.data.get(currentPosition).getVideo_url();
                    // Dropping a pending play keeps at most one queued; two quick taps starting
                    // from index 3 leave one message, and it plays item 1.
                    if (EventHandler.hasMessages(EVENT_PLAY)){
                        EventHandler.removeMessages(EVENT_PLAY);
                    }
                    EventHandler.sendEmptyMessage(EVENT_PLAY);
                }
            }
        });

        mForwardbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last index has no next item; with 5 items, index 4 shows the end toast.
                if (currentPosition >= mMediaAlbumSize - 1) {
                    ToastUtils.showLongToast(ACCSManager.mContext, R.string.tips_end);
                } else {
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        mVV.stopPlayback();
                    }
                    isPlayOrderASC = true;
                    currentPosition++;
                    mVideoSource = mAlbum.data.get(currentPosition).getVideo_url();
                    if (EventHandler.hasMessages(EVENT_PLAY)){
                        EventHandler.removeMessages(EVENT_PLAY);
                    }
                    EventHandler.sendEmptyMessage(EVENT_PLAY);
                }
            }
        });

        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            // 触发操作，拖动
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Follows the thumb during a drag as well as on each refresh tick; progress is in
                // milliseconds.
                updateTextViewWithTimeFormat(mCurrPostion, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop so its ticks do not pull the thumb back while the user
                // drags.
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekPos = seekBar.getProgress();
                // Seeks to the released position and then restarts the refresh loop.
                mVV.seekTo(seekPos);
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
        };

        mProgress.setOnSeekBarChangeListener(seekBarListener);

    }

    private void updateTextViewWithTimeFormat(TextView view, int msecond) {

        // Formats the count as a time of day in UTC, so 3725000 ms shows as 01:02:05; hours count
        // modulo 24, so 25 hours shows as 01:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String strTemp = formatter.format(msecond);

        view.setText(strTemp);
    }
}
