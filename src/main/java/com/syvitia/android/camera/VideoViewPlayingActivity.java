/*
 * Plays a live video stream in a BDVideoView that fills the screen, taking the stream source from
 * the launching intent. onCreate builds the player and a spinner dialog, then checks the network.
 * On Wi-Fi, or on mobile data with the video setting on, it calls initVideoPlayer at once. If some
 * other network is up, it asks the user first, and with no network it closes. initVideoPlayer gets
 * the URL from the intent or from a background HTTP request, then posts EVENT_PLAY or
 * EVENT_LOADDATAERROR to EventHandler, which starts playback or shows an error and finishes.
 */
package com.syvitia.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.cloud.media.player.IMediaPlayer;
import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.home.R;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.CameraInfoHandler;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.cyrofen.www.bvideoviewplayerlibrary.BDVideoView;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TreeMap;

public class VideoViewPlayingActivity extends Activity implements IMediaPlayer.OnPreparedListener,
	IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
	IMediaPlayer.OnBufferingUpdateListener, BDVideoView.OnPlayerStateListener {

	private static final String TAG = "VideoViewPlayingActivity";

	// 请确保该PowerManager.WAKE_LOCK有效，使用该参数需要添加权限
	// <uses-permission android:name="android.permission.WAKE_LOCK" />
	private static final String POWER_LOCK = "VideoViewPlayingActivity";
	private String AK = "YOUR_AK";
	private String SK = "YOUR_SK";
	private BDVideoView mVV = null;
	private RelativeLayout mViewHolder = null;

	private LinearLayout mTitleBar;
	private ImageView iback;
	private Timer barTimer;
	/**
	 * Whether the title bar is shown; it starts true and each short tap flips it.
	 */
	private boolean barShow = true;
	/**
	 * Time of the last ACTION_DOWN, which onTouchEvent uses to tell a tap from a long press.
	 */
	private long mTouchTime;

	/**
	 * Created only in initVideoPlayer, so onResume and onPause skip it until playback setup has
	 * begun.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsHwDecode = false;
	/**
	 * When true, onError closes the screen without the error toast; onResume resets it to false.
	 */
	private boolean mSelfCloseDevice = false;

	/**
	 * Set by initVideoPlayer or by LoadPlayUrlTask, and read by EventHandler when it handles
	 * EVENT_PLAY.
	 */
	private String mVideoSource = null;
	private int mLastPos = 0;

	private CameraInfo mCameraInfo;
	protected ProgressDialog mInitProgressDialog;
	
	private SettingManager mSettingManager;
	private Context mContext;
	private HandlerThread mHandlerThread;
	
	private final int EVENT_PLAY = 0;
	private final int EVENT_LOADDATAERROR = 1;
	
	/**
	 * Starts empty rather than null so that onResume can compare it before initVideoPlayer
	 * replaces it with the "input_tag" extra.
	 */
	private String live_tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_controllerplaying);
		mTitleBar = (LinearLayout) findViewById(R.id.titlebar);
		iback = (ImageView) findViewById(R.id.video_back);
		iback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// Needed before the network check, because getVedioSwitchState decides whether playback
		// may start on mobile data without asking.
		mSettingManager = AppContext.getInstance().mSettingManager;
		mContext = this;
		
		// Must run before initVideoPlayer, because EventHandler uses mVV and LoadPlayUrlTask shows
		// mInitProgressDialog.
		initUI();
		
		// Wi-Fi plays at once. Mobile data plays only when the setting allows it. Any other
		// connection, or mobile data without the setting, shows the confirmation dialog. No
		// connection closes the screen.
		if (!NetUtils.isConnectedWifi(this)) {
			if (NetUtils.isConnectedMobile(this) && mSettingManager.getVedioSwitchState()) {
				initVideoPlayer();
			}else if (NetUtils.hasNetwork(this)) {
				showUseMobileNetDialog();
			} else {
				ToastUtils.showLongToast(this, R.string.tips_no_network);
				this.finish();
			}
		} else {
			initVideoPlayer();
		}
		
	}

	private void initUI(){

		mViewHolder = (RelativeLayout) findViewById(R.id.videoviewholder);
	
		// 设置AK
		BDVideoView.setAK(AK);

		// 创建BDVideoView对象
		mVV = new BDVideoView(this);

		mVV.setLogEnabled(false);

		// 设置显示模式
		mVV.setVideoScalingMode(2);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The player is sized to match its holder and centred in it.
		mViewHolder.addView(mVV, rllp);

		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnBufferingUpdateListener(this);
		mVV.setOnPlayerStateListener(this);
		
		// The dialog is built only once. setOwnerActivity lets LoadPlayUrlTask check whether this
		// activity is finishing before it shows the dialog.
		if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(mContext);
            mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
            mInitProgressDialog.setOwnerActivity(this);
        }
        mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));

	}

	@Override
	public void onBufferingUpdate(IMediaPlayer arg0, int percent) {

	}

	@Override
	public void onCompletion(IMediaPlayer arg0) {
	}

	/**
	 * On any player error the screen closes, with a toast unless mSelfCloseDevice is set; it
	 * returns false.
	 */
	@Override
	public boolean onError(IMediaPlayer arg0, int arg1, int arg2) {
		
		//App自己断开连接的状态，不应该弹出异常信息
		if (!mSelfCloseDevice) {
			ToastUtils.showLongToast(getBaseContext(), R.string.camera_live_errdescr);
		}
		
		finish();
		return false;
	}

	@Override
	public boolean onInfo(IMediaPlayer arg0, int arg1, int arg2) {
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer arg0) {
	}

	@Override
	public void onPlayerStateChanged(BDVideoView.PlayerState nowState) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The lock is held only while the activity is in the foreground, so the screen can turn
		// off once it is paused.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		mSelfCloseDevice = false;
		// Only camera streams force landscape; teacher streams keep the current orientation.
		if (live_tag.equalsIgnoreCase("cameralive")) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// enterForeground is paired with the enterBackground call in onStop.
		if (null != mVV){
			mVV.enterForeground();
		}
	}

	@Override
	protected void onStop() {
		if (null != mVV){
			mVV.enterBackground();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before release, so the player's resources are freed when the
		// activity is destroyed.
		if (null != mVV) {
			mVV.stopPlayback();
			mVV.release();
		}
	}
	
	/**
	 * Called from onCreate or from the dialog's continue button. In the second case onResume has
	 * already run, so the wake lock is not acquired until the next resume.
	 */
	private void initVideoPlayer(){
		PowerManager pMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on while it is held; ON_AFTER_RELEASE affects how the
		// screen times out once it is released.
		mWakeLock = pMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
	
		mIsHwDecode = getIntent().getBooleanExtra("isHW", false);
		this.live_tag = getIntent().getStringExtra("input_tag");
		if (live_tag.equalsIgnoreCase("cameralive")) {
			//相机画面初始化
			mCameraInfo = (CameraInfo)getIntent().getSerializableExtra("camerainfo");
			// If the "camerainfo" extra is missing, nothing is posted and the player stays idle.
			if (mCameraInfo != null) {
				String type = mCameraInfo.cam_type;
				
				//jbox 和 qianyan 相机直接使用相机信息中的链接播放
				if (type.equals("jbox") || type.equals("qianyan")) {
					if (!TextUtils.isEmpty(mCameraInfo.url)) {
						mVideoSource = mCameraInfo.url;
						EventHandler.sendEmptyMessage(EVENT_PLAY);
					}else {
						EventHandler.sendEmptyMessage(EVENT_LOADDATAERROR);
					}
				}else {
					//网络相机直播相关
					new LoadPlayUrlTask().execute(mCameraInfo.camera_id);
				}
			}
		}else if (live_tag.equalsIgnoreCase("teacherlive")) {
			//老师直播
			String url = getIntent().getStringExtra("live_rtmp_url");
			// An empty teacher-stream URL posts nothing, so the player stays idle.
			if (!TextUtils.isEmpty(url)) {
				mVideoSource = url;
				EventHandler.sendEmptyMessage(EVENT_PLAY);
			}
		}
	}
	
	/**
	 * The handler is created while the activity is constructed on the main thread, so both cases
	 * run on the UI thread. That is where mVV is started and the activity is finished.
	 */
	final Handler EventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_PLAY:
					mVV.setVideoPath(mVideoSource);
					mVV.start();
					break;
				case EVENT_LOADDATAERROR:
					ToastUtils.showLongToast(VideoViewPlayingActivity.this, R.string.camera_videourl_loaderr);
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	//获取视频播放链接
	class LoadPlayUrlTask extends AsyncTask<Integer, Void, String>{
		
		/**
		 * The spinner is shown only if its owner activity exists and is not finishing. Exceptions
		 * from show are ignored so that the request still runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
                if (null != mInitProgressDialog) {
                    Activity activity = mInitProgressDialog.getOwnerActivity();
                    if (activity != null && !activity.isFinishing()) {
                    	mInitProgressDialog.show();
                    }
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
		}

		/**
		 * Sends a GET to "cameras/stream" with the camera_id. mVideoSource is replaced only when
		 * the parsed reply has code "e0000" (case-insensitive) and non-null data. Parse errors are
		 * ignored, so on failure the method returns whatever mVideoSource already held.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			
			//获取相机的视频URL链接
			TreeMap<String, String> mapparams = new TreeMap<String, String>();
			mapparams.put("camera_id", String.valueOf(params[0]));
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras/stream", mapparams);
			if (!TextUtils.isEmpty(result)) {
				try {
					Gson mGson = new Gson();
					CameraInfoHandler handler = mGson.fromJson(result, CameraInfoHandler.class);
					if (null != handler && handler.code.equalsIgnoreCase("e0000") && null != handler.data) {
						mVideoSource = handler.data.url;
					}
				} catch (Exception e) {
				}
			}
			return mVideoSource;
		}
		
		/**
		 * The spinner is dismissed first, then a non-empty URL posts EVENT_PLAY and anything else
		 * posts EVENT_LOADDATAERROR.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
                if (null != mInitProgressDialog && mInitProgressDialog.isShowing()) {
                	mInitProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
            } catch (Exception e) {
            }
			if(!TextUtils.isEmpty(result)){
				EventHandler.sendEmptyMessage(EVENT_PLAY);
			}else {
				EventHandler.sendEmptyMessage(EVENT_LOADDATAERROR);
			}
			
		}
	}
	
	/*
	 * 显示使用手机流量播放对话框
	 */
	private void showUseMobileNetDialog(){
		AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setTitle(R.string.video_play);
		mAlertDialog.setMessage(getString(R.string.tips_use_mobile_net_live));
		// Continuing runs the same setup as the Wi-Fi path; dismissing closes the screen.
		mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.btn_dialog_goon_play),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initVideoPlayer();
					}
				});
		mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.btn_dialog_dismiss),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		mAlertDialog.show();
	}
	/**
	 * A press shorter than 400 ms toggles the title bar. For example, down at 1000 and up at 1250
	 * gives 250, which toggles; up at 1500 gives 500, which does not. Returning true consumes
	 * ACTION_DOWN so that ACTION_UP is also delivered.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (System.currentTimeMillis() - mTouchTime < 400)
				updateControlBar(!barShow);
		}
		return true;

	}


	
	/**
	 * INVISIBLE hides the bar but keeps its layout space.
	 */
	public void updateControlBar(boolean show) {
		if (show) {
			mTitleBar.setVisibility(View.VISIBLE);

		} else {
			mTitleBar.setVisibility(View.INVISIBLE);
		}
		barShow = show;

	}
	
	

}
