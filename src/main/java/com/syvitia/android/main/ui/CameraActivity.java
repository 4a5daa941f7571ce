/*
 * Runs a camera screen that takes several photos in a row and keeps their file paths in
 * mAllWantSendPhotosPath. A CameraControler does the capture work and reports back through a
 * UI-thread Handler using the WHAT_ codes; the handler resizes the preview, records each new path,
 * re-enables the shutter and shows or hides a progress dialog. The camera_tag extra picks one of
 * three tagged flows or a default album flow. That choice sets the photo cap, which buttons are
 * hidden, and where the paths go on save or when the cap is reached. An accelerometer listener
 * snaps the device angle to quarter turns and rotates the controls and the capture orientation to
 * match.
 */
package com.syvitia.android.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.home.R;
import com.syvitia.android.publicchannel.ExtraData;
import com.syvitia.android.publicchannel.PublishContentActivity;
import com.syvitia.android.ui.LocalPhotosActivity;
import com.syvitia.android.ui.MediaRecorderActivity;
import com.syvitia.android.ui.SendAlbumActivity;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;
import com.syvitia.android.ui.widget.RotateLayout;
import com.syvitia.android.utils.CameraControler;
import com.syvitia.android.utils.DialogFactory;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义相机拍摄多张照片。
 */
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        DialogFactory.WarningDialogListener, SensorEventListener {

    /**
     * Used as the log tag and as the wake lock tag.
     */
    private final static String TAG = CameraActivity.class.getSimpleName();

    /** 设置SurfaceView尺寸，需要在UI线程完成 */
    public static final int WHAT_SET_PREVIEW_IMAGE = 0;
    /** 拍摄的后显示到UI上 */
    public static final int WHAT_SET_CAPTURE_IAMGE = 1;
    /** 设置拍摄照片失败. */
    public static final int WHAT_SET_CAPTURE_IAMGE_FAIL = 2;
    /** 显示UI initDialog提示. */
    public static final int WHAT_SET_INITDIALOG_SHOW = 3;
    /** 隐藏UI initDialog提示. */
    public static final int WHAT_SET_INITDIALOG_DISMISS = 4;

    /**
     * Request code for LocalPhotosActivity; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 200;

    // 照相按钮
    private Button mCaptureBtn;
    // 取消按钮
    private Button mCancelBtn;
    // 保存按钮
    private Button mSaveBtn;

    /**
     * Its holder callbacks decide when the preview may start: surfaceCreated configures the camera
     * and begins the preview.
     */
    private MediaRecordGlSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    // 照相前，拍照效果覆盖层
    private View mCover;
    // 进入视频录制页面
    private ImageButton mVideoBtn;
    // 进入本地相册按钮
    private ImageView mLocalAlbumBtn;
    // 退出时的弹出框
    private Dialog mQuitCameraDialog = null;
    // 用于实现拍摄时屏幕闪一下的动画
    Animation animation = new AlphaAnimation(0.8f, 0.0f);
    // 照相机
    private CameraControler mCameraControler;
    // 标记确认退出后是否进入视频录制页面
    private boolean mIsGoToVideoRecorder = false;
    // 选中的所有照片
    private ArrayList<String> mAllWantSendPhotosPath = null;
    // 标记surfaceview是否存在
    boolean mSurfaceIsExist = false;
    // 图片显示
    private ImageView mCameraPictureView;
    // 左下标剩余图片张数。
    private TextView mLeftPictureView;
    // UI线程Hanlder
    private Handler mHandler;
    /** 设备初始化进度提示. */
    protected ProgressDialog mInitProgressDialog;
    // 区分不同的父页面
    private String cameraTag;
    // 可选照片的数量上限，由调用方传入
    private int availableCount;
    // SDcard保存拍摄照片时，最小可存储空间
    private int mLeftSmallestBytes;

    /**
     * Wrappers around the on-screen controls; rotateViews turns all six to the same snapped angle.
     */
    private RotateLayout mRotateCaptre;

    private RotateLayout mRotateVideo;

    private RotateLayout mRotateCount;

    private RotateLayout mRotateSave;

    private RotateLayout mRotateCancel;

    private RotateLayout mRotateAlbum;

    /**
     * The accelerometer is registered in onResume and unregistered in onPause, so orientation
     * updates arrive only while the screen is in front.
     */
    private SensorManager mSensorManger;

    /**
     * Non-null only between onResume and onPause; onPause releases it and sets it back to null so
     * the next onResume acquires a fresh one.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Plays the shutter sound when the flash animation starts; soundId is the handle returned by
     * load.
     */
    private SoundPool mSoundPool;
    private int soundId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_layout;
    }

    @Override
    protected void findViewById() {
        mCaptureBtn = (Button) findViewById(R.id.capture);
        mCaptureBtn.setOnClickListener(this);
        mSurfaceView = (MediaRecordGlSurfaceView) findViewById(R.id.surfaceview);
        // Turns on the drawing cache at quality 100.
        mSurfaceView.setDrawingCacheQuality(100);
        mSurfaceView.setDrawingCacheEnabled(true);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Registers this activity so the surface lifecycle calls surfaceCreated and
        // surfaceDestroyed below.
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mCameraPictureView = (ImageView) findViewById(R.id.camera_picture);
        mSaveBtn = (Button) findViewById(R.id.camera_save);
        mCancelBtn = (Button) findViewById(R.id.camera_cancel);
        mLeftPictureView = (TextView) findViewById(R.id.camera_leftpiccount);
        mSaveBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCover = findViewById(R.id.cover);
        mVideoBtn = (ImageButton) findViewById(R.id.video_button);
        mVideoBtn.setOnClickListener(this);
        mLocalAlbumBtn = (ImageView) findViewById(R.id.camera_goto_localalbum);
        mLocalAlbumBtn.setOnClickListener(this);
        mRotateCaptre = (RotateLayout) findViewById(R.id.rotate_capture);
        mRotateVideo = (RotateLayout) findViewById(R.id.rotate_video);
        mRotateCount = (RotateLayout) findViewById(R.id.rotate_count);
        mRotateSave = (RotateLayout) findViewById(R.id.rotate_save);
        mRotateCancel = (RotateLayout) findViewById(R.id.rotate_cancel);
        mRotateAlbum = (RotateLayout) findViewById(R.id.rotate_album);
    }

    @Override
    protected void initTitle() {


    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must exist before the handler or setCaptureImageAndLeftCount below reads it.
        mAllWantSendPhotosPath = new ArrayList<String>();
        mSensorManger = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Free-space threshold equal to one screen's pixel count, for example 1080 x 1920 =
        // 2,073,600 bytes; the capture-failure branch compares free space against it to pick a
        // message.
        mLeftSmallestBytes = AppContext.mScreenWidth * AppContext.mScreenHeight;
        AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to half its maximum by integer division, for example a maximum of
        // 15 gives 7; flag 0 shows no volume UI.
        int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // Allows at most one stream at a time, which is enough for the single shutter sound.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = mSoundPool.load(mCurrentActivity, mt.sdkdemo.R.raw.shutter, 1);
        Intent intent = this.getIntent();
        if (intent != null) {

            // getExtras returns null when the intent has no extras, and the catch swallows that
            // failure; cameraTag then stays null and availableCount stays 0, which selects the
            // default flow.
            try {
                cameraTag = intent.getExtras().getString("camera_tag");
                availableCount = intent.getExtras().getInt("available_count");
            } catch (Exception e) {
            }
        }
        // Initial refresh with count 0 sets the counter text and enables the shutter. It cannot
        // redirect: the default flow needs 30, and tagged flows also need a non-empty list, so
        // availableCount 0 does not trigger a return.
        setCaptureImageAndLeftCount(null, 0);
        // 初始化弹出框
        mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0,
                R.string.common_alert, R.string.camera_alertdialg_warning, R.string.common_notsave,
                R.string.common_gooncapture, 0, 0, this, true);
        // Created without a Looper, so it binds to the looper of the thread running initData; the
        // controller posts its results here so that view updates happen on that thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SET_PREVIEW_IMAGE:// 设置SurfaceView的尺寸参数。
                        // arg1 is the width and arg2 is the height.
                        setPreviewImage(msg.arg1, msg.arg2);
                        break;
                    case WHAT_SET_CAPTURE_IAMGE: {
                        // 照片拍摄完成。
                        if (!mAllWantSendPhotosPath.contains((String) msg.obj)) {
                            mAllWantSendPhotosPath.add((String) msg.obj);
                        }
                        int count = mAllWantSendPhotosPath.size();
                        setCaptureImageAndLeftCount((String) msg.obj, count);
                    }
                    break;
                    case WHAT_SET_CAPTURE_IAMGE_FAIL:
                        // onClick disabled the shutter for this capture, so a failure must enable
                        // it again.
                        mCaptureBtn.setEnabled(true);
                        // If free space is above one screen's pixel count, the failure is reported
                        // as a bitmap problem; otherwise it is reported as full storage.
                        if (UIUtils.getAvailableSpaceInBytes() > mLeftSmallestBytes) {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.camera_bitmapcreatefail);
                        } else {
                            ToastUtils.showLongToast(mCurrentActivity, R.string.camera_sdcardfull);
                        }
                        break;
                    case WHAT_SET_INITDIALOG_SHOW:
                        // The null and isShowing checks cover messages that arrive before
                        // initDialog runs, and prevent showing the dialog twice or dismissing it
                        // when hidden.
                        if (mInitProgressDialog != null && !mInitProgressDialog.isShowing()) {
                            mInitProgressDialog.show();
                        }

                        break;
                    case WHAT_SET_INITDIALOG_DISMISS:
                        if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
                            mInitProgressDialog.dismiss();
                        }

                        break;

                    default:
                        break;
                }
            }
        };
        // Built after mHandler because the controller posts all its results to it.
        mCameraControler = new CameraControler(mHandler, mCurrentActivity);
        initDialog();
        // A 60 ms linear fade of the cover from 0.8 to 0 alpha produces the white flash.
        animation.setDuration(60);// 设置动画效果
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // One-shot playback at full left and right volume, with no loop and normal rate.
                mSoundPool.play(soundId, 1, 1, 0, 0, 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Hiding the cover at the end stops the white layer from staying over the preview.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束之后，隐藏覆盖层

                mCover.setVisibility(View.GONE);
            }
        });
//        作业
        if (cameraTag != null && cameraTag.equals("PostHomeWorkActivity")) {
            // In the homework flow the video button is hidden, so the user cannot switch to video.
            mVideoBtn.setVisibility(View.GONE);
        }

//      实名认证
        if (cameraTag != null && cameraTag.equals("CertificationMessageActivity")) {
            // With save hidden as well, certification photos return to the caller only when the
            // cap is reached in setCaptureImageAndLeftCount.
            mVideoBtn.setVisibility(View.GONE);
            mSaveBtn.setVisibility(View.GONE);

        }

        //      公共频道

        if (cameraTag != null && cameraTag.equals("publicchannel_photo")) {
            mVideoBtn.setVisibility(View.GONE);
        }
    }


    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Both actions are handled in onReceive.
        filter.addAction("album_save");
        filter.addAction("send_album_delete_all_photo");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int actionType, Bundle extras) {
        super.onReceive(action, actionType, extras);
        //		相册已保存，关闭拍摄页面
        if (action.equalsIgnoreCase("album_save")) {
            finish();
        } else if (action.equalsIgnoreCase("send_album_delete_all_photo")) {
            // Clears the controller's path list as well as this one, so a later addPaths call
            // before the local album does not bring the removed paths back.
            if (mAllWantSendPhotosPath != null) {
                if (mCameraControler.mAllPicPaths != null) {
                    mCameraControler.mAllPicPaths.clear();
                }
                mAllWantSendPhotosPath.clear();
                setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.d("CameraControler", "surfaceCreated");
        // Lets onResume restart the preview when the surface survived a pause.
        mSurfaceIsExist = true;
        // The camera is configured before its preview starts on the same holder.
        mCameraControler.configCamera(mSurfaceHolder);
        mCameraControler.startCameraPreview(mSurfaceHolder);
        mSurfaceView.onResume();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtils.d("CameraControler", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.d("CameraControler", "surfaceChanged");
        // Cleared so onResume leaves the preview restart to the next surfaceCreated.
        mSurfaceIsExist = false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.capture) {
            // 最多拍摄30张照片。 直接跳到相册页面。
            if (mAllWantSendPhotosPath.size() >= 30) {
                // At 30 or more photos the shutter opens the album screen instead of capturing.
                Intent sendIntent = new Intent(this, SendAlbumActivity.class);
                sendIntent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, sendIntent);
            } else {
                // 照片快门回调，显示覆盖层，出现白幕效果。
                mCover.setVisibility(View.VISIBLE);
                // The flash starts before the capture request. The shutter stays disabled until
                // the handler receives either a success, which calls setCaptureImageAndLeftCount,
                // or a failure.
                mCover.startAnimation(animation);
                mCameraControler.startImageCapture();
                mCaptureBtn.setEnabled(false);
            }
        } else if (viewId == R.id.video_button) {// 跳到视频录制页面
            // Read by onWarningDialogOK to choose the video screen over a plain exit;
            // onWarningDialogCancel clears it.
            mIsGoToVideoRecorder = true;
            // When photos are pending, the discard confirmation is shown instead of leaving at
            // once.
            if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                // 跳到视频录制页面。
                Intent intent = new Intent(this, MediaRecorderActivity.class);
                intent.putExtra("camera_tag", "CameraActivity");
                startActivity(intent);
                finish();
            }

        } else if (viewId == R.id.camera_cancel) {
            if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
                if (!mQuitCameraDialog.isShowing()) {
                    mQuitCameraDialog.show();
                }
            } else {
                finish();
            }
        } else if (viewId == R.id.camera_save) {
            // Save routes by tag: homework returns a result, public channel opens the publish
            // screen, and anything else opens the album screen with all paths.
            if (cameraTag != null && "PostHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
                backToSendPostHomeWorkActivity();
            } else if (cameraTag != null && cameraTag.equals("publicchannel_photo")) {

                turnToPublishContentActivity();

            } else {

                Intent sendIntent = new Intent(this, SendAlbumActivity.class);
                sendIntent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, sendIntent);
            }
        } else if (viewId == R.id.camera_goto_localalbum) {
            if (cameraTag != null && "PostHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
                // The test is strictly greater, so with availableCount 3 and 3 photos the local
                // album still opens.
                if (mAllWantSendPhotosPath.size() > availableCount) {
                    ToastUtils.showShortToast(mCurrentActivity, "亲，超过可选的数目哦！");
                } else {
                    // 进入本地相册
                    addPaths(mCameraControler.mAllPicPaths);
                    // addPaths first merges the controller's mAllPicPaths without duplicates; the
                    // merged list is sent as camera_already_has_photo, and onActivityResult
                    // replaces it with the returned list.
                    Intent intent = new Intent(this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    this.startActivityForResult(intent, REQUEST_CODE);
                }
            } else if (cameraTag != null && "CertificationMessageActivity".equalsIgnoreCase(cameraTag)) {
                if (mAllWantSendPhotosPath.size() > availableCount) {
                    ToastUtils.showShortToast(mCurrentActivity, "亲，超过可选的数目哦！");
                } else {
                    // 进入本地相册
                    addPaths(mCameraControler.mAllPicPaths);
                    Intent intent = new Intent(this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    // Passes the tag on so the album screen can apply the certification flow.
                    intent.putExtra("camera_tag", "CertificationMessageActivity");
                    this.startActivityForResult(intent, REQUEST_CODE);
                }
            } else if (cameraTag != null && cameraTag.equals("publicchannel_photo")) {
                if (mAllWantSendPhotosPath.size() > availableCount) {

                    ToastUtils.showShortToast(mCurrentActivity, "亲，超过可选的数目哦！");
                } else {
                    // 进入本地相册
                    addPaths(mCameraControler.mAllPicPaths);
                    Intent intent = new Intent(this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    // Passes the tag on so the album screen can apply the public channel flow.
                    intent.putExtra("camera_tag", "publicchannel_photo");
                    this.startActivityForResult(intent, REQUEST_CODE);
                }
            } else {
                // The default cap is 30, again tested with greater-than, so exactly 30 photos
                // still opens the album.
                if (mAllWantSendPhotosPath.size() > 30) {
                    ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_maxcount);
                } else {
                    // 进入本地相册
                    addPaths(mCameraControler.mAllPicPaths);
                    Intent intent = new Intent(this, LocalPhotosActivity.class);
                    intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
                    this.startActivityForResult(intent, REQUEST_CODE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps one lock per resume instead of acquiring it again.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the camera is in front.
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
            mWakeLock.acquire();
        }
        LogUtils.e("onresume");
        // The controller is told about the resume before any preview restart.
        mCameraControler.uiResume(mSurfaceView);
        // surfaceCreated is not called again when the surface survived the pause, so the preview
        // is restarted here.
        if (mSurfaceIsExist) {// surface已存在时直接重新开启预览
            mCameraControler.configCamera(mSurfaceHolder);
            mCameraControler.startCameraPreview(mSurfaceHolder);
            mSurfaceView.onResume();
        }
        mSensorManger.registerListener(this, mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("onPause");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        mCameraControler.uiPause(mSurfaceView);
        // Stops orientation callbacks while paused.
        mSensorManger.unregisterListener(this);
    }

    /**
     * 设置SurfaceView的尺寸参数。
     *
     * @param SurfaceViewWidth
     * @param SurfaceViewHeight
     */
    private void setPreviewImage(int SurfaceViewWidth, int SurfaceViewHeight) {
        LogUtils.d(TAG, "setPreviewImage(width:" + SurfaceViewWidth + ",height:" + SurfaceViewHeight + ")");

        // Changes the existing layout params in place, then requests a redraw.
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        params.width = SurfaceViewWidth;
        params.height = SurfaceViewHeight;
        mSurfaceView.setLayoutParams(params);
        mSurfaceView.invalidate();
    }

    /**
     * 设置缩略图预览图片。
     *
     * @param capture_iamge
     * @param count
     */
    private void setCaptureImageAndLeftCount(String capture_iamge, int count) {

        // Only enables save when there are photos; this method never disables it.
        if (count > 0) {
            mSaveBtn.setEnabled(true);
        }

        // Every refresh enables the shutter, and this is how a completed capture unlocks it.
        mCaptureBtn.setEnabled(true);
        if (capture_iamge != null) {
            // Shows the newest photo as a thumbnail through the shared image fetcher.
            AppContext.getInstance().mImageFetcher.loadImage(capture_iamge, mCameraPictureView, null, true);
        }
// 作业
        if ("PostHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
            // The counter shows both the photo count and the caller's cap.
            mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, count, availableCount));

            // Reaching the cap returns at once; for example, with availableCount 3 the third
            // capture gives count 3 and finishes. The size check stops a return on an empty list.
            if (count >= availableCount && mAllWantSendPhotosPath.size() > 0) {
                backToSendPostHomeWorkActivity();
            }

//            实名认证
        } else if ("CertificationMessageActivity".equals(cameraTag)) {
            // Same cap rule as homework, but it returns through
            // backToCertificationMessageActivity.
            mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, count, availableCount));

            if (count >= availableCount && mAllWantSendPhotosPath.size() > 0) {
                backToCertificationMessageActivity();
            }
            //            公共频道
        } else if ("publicchannel_photo".equals(cameraTag)) {
            // Same cap rule, but reaching it opens the publish screen.
            mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, count, availableCount));

            if (count >= availableCount && mAllWantSendPhotosPath.size() > 0) {
                turnToPublishContentActivity();
            }

        } else {
            // The default counter shows only the count; at 30 it opens the album screen without
            // finishing this one.
            mLeftPictureView.setText(getString(R.string.camera_leftcount, count));

            if (count >= 30) {
                Intent sendIntent = new Intent(this, SendAlbumActivity.class);
                sendIntent.putExtra("allpics", mAllWantSendPhotosPath);
                UIUtils.startActivityWrapper(mCurrentActivity, sendIntent);
            }
        }

    }

    /**
     * 当拍摄的照片达到上限时，返回到SendPostHomeActivity.
     */
    private void backToSendPostHomeWorkActivity() {
        // Returns the paths under sendnotice_insert_pics with RESULT_OK and closes the camera.
        Intent intent2 = new Intent();
        intent2.putExtra("sendnotice_insert_pics", mAllWantSendPhotosPath);
        this.setResult(RESULT_OK, intent2);
        finish();
    }

    /**
     * Uses the same result key and code as the homework return.
     */
    private void backToCertificationMessageActivity() {
        Intent intent2 = new Intent();
        intent2.putExtra("sendnotice_insert_pics", mAllWantSendPhotosPath);
        this.setResult(RESULT_OK, intent2);
        finish();
    }


    private void turnToPublishContentActivity() {
        // Wraps the paths in an image-type ExtraData and starts the publish screen. Unlike the
        // other two flows, no result is returned to the caller.
        com.syvitia.android.publicchannel.ExtraData data = new com.syvitia.android.publicchannel.ExtraData();
        data.setType("image");
        data.setImagePaths(mAllWantSendPhotosPath);
        Intent publicchannel = new Intent(mCurrentActivity, PublishContentActivity.class);
        publicchannel.putExtra("publicchannel_content", data);
        startActivity(publicchannel);

        finish();
    }

    @Override
    public void onWarningDialogOK(int id) {
        // 放弃已拍摄的照片并退出拍摄页面。
        if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
            mAllWantSendPhotosPath.clear();
        }
        // Deletes the controller's files on a background thread so the UI is not blocked; the
        // user's list has already been cleared.
        new Thread(new Runnable() {

            @Override
            public void run() {
                deleteFile(mCameraControler.mAllPicPaths);
            }
        }).start();
        // Set by the video button, this chooses opening the recorder over a plain exit.
        if (mIsGoToVideoRecorder) {
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            intent.putExtra("camera_tag", "CameraActivity");
            startActivity(intent);
            finish();
        } else {

            finish();
        }
    }

    @Override
    public void onWarningDialogCancel(int id) {
        // Reset so that a later confirmation from cancel or back exits instead of opening the
        // video recorder.
        mIsGoToVideoRecorder = false;
    }

    @Override
    public void onWarningDialogMiddle(int id) {

    }


    @Override
    public void onBackPressed() {
        // Back, like cancel, asks for confirmation only when photos are pending.
        if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
            if (!mQuitCameraDialog.isShowing()) {
                mQuitCameraDialog.show();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * 删除文件
     *
     * @param allfilepaths
     */
    private void deleteFile(List<String> allfilepaths) {
        // Holds the list's monitor while iterating, so the deletion loop excludes other code that
        // synchronizes on the same list.
        synchronized (allfilepaths) {
            if (allfilepaths != null && allfilepaths.size() > 0) {
                for (String string : allfilepaths) {
                    File file = new File(string);
                    if (file.exists()) {
                        // The result of delete is ignored; paths that no longer exist are skipped.
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 初始化InitDialog.
     */
    public void initDialog() {
        // The dialog is built once, but its message is set again on every call.
        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(this);
            mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
        }
        mInitProgressDialog.setMessage(getString(R.string.progressbar_deviceinit));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        float ax = values[0];
        float ay = values[1];
        float az = values[2];
        // At rest, gravity of about 9.8 lies almost entirely on z when the device is flat, so x
        // and y are too small to give a reliable angle.
        if (az > 9.7)// 水平放置时不处理方向。
            return;

        // g is the size of gravity in the screen plane; ay / g is the cosine of the tilt from
        // upright.
        double g = Math.sqrt(ax * ax + ay * ay);
        // 根据余弦定理 cos = b/c;
        double cos = ay / g;
        // Clamping keeps acos in its valid domain when rounding pushes the ratio past ±1.
        if (cos > 1.0) {
            cos = 1.0;
        } else if (cos < -1.0) {
            cos = -1.0;
        }
        // acos gives 0 to π; a negative ax mirrors this to π to 2π to cover a full turn. For
        // example, ax 9.8 and ay 0 give cos 0, which is π/2.
        double rad = Math.acos(cos);
        if (ax < 0.0f) {
            rad = Math.PI * 2 - rad;
        }
        // getRotation returns 0 to 3 quarter turns, so the screen's own rotation is subtracted;
        // the result can be negative.
        double uiRad = (Math.PI / 2) * (double) getWindowManager().getDefaultDisplay().getRotation();// 扣除屏幕自身的旋转角度
        rad = rad - uiRad;
        int degree = getUsableDegrees(rad);
        rotateViews(degree);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public int getUsableDegrees(double rotation) {
        // Truncates to whole degrees. 45–134 maps to 270, 135–224 to 180 and 225–314 to 90; all
        // other values, including negatives, map to 0. For example, 90° gives 270.
        int i = (int) (rotation * 180 / Math.PI);
        if (i >= 45 && i < 135)
            i = 270;
        else if (i >= 135 && i < 225)
            i = 180;
        else if (i >= 225 && i < 315)
            i = 90;
        else
            i = 0;
        return i;
    }

    public void rotateViews(int degree) {

        // The controller gets the snapped angle for captures; the capture button is passed false
        // and every other control true.
        mCameraControler.setDefautOrientation(degree);
        mRotateCaptre.setOrientation(degree, false);
        mRotateVideo.setOrientation(degree, true);
        mRotateCount.setOrientation(degree, true);
        mRotateCancel.setOrientation(degree, true);
        mRotateSave.setOrientation(degree, true);
        mRotateAlbum.setOrientation(degree, true);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only a successful result replaces the list with the returned allpics; the
                // refresh may then trigger the cap redirect.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> datas = data.getStringArrayListExtra("allpics");
                    mAllWantSendPhotosPath = datas;
                    setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理传入的相册数据。
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The album's media local paths replace the current list, and the counter uses the
            // default count-only text.
            Album mAlbum = (Album) bundle.get("album");
            if (mAlbum.data != null && mAlbum.data.size() > 0) {
                ArrayList<String> picPaths = new ArrayList<String>();
                for (Media media : mAlbum.data) {
                    picPaths.add(media.getLocalpath());
                }
                mAllWantSendPhotosPath = picPaths;
                mLeftPictureView.setText(getString(R.string.camera_leftcount, mAllWantSendPhotosPath.size()));
            }
        }
    }

    private void addPaths(List<String> paths) {

        // Adds in order and skips paths already present, so the list stays free of duplicates.
        for (String path : paths) {
            if (!mAllWantSendPhotosPath.contains(path)) {
                mAllWantSendPhotosPath.add(path);
            }
        }

    }


}
