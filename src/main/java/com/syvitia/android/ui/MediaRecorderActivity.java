/*
 * Records video with the camera from Camera.open, shows a live preview on a SurfaceView, and hands
 * the file and a thumbnail image to the next screen. The camera is opened in onResume and released
 * in onPause. Preview starts only once both the camera and the surface exist, whichever of the two
 * arrives second. Tapping record toggles between startRecord and stopRecord; stopRecord either
 * delivers the video through saveCapture and deliverVideo, or deletes it. While recording, a
 * handler ticks a seconds counter that is shown as mm:ss.
 */
package com.syvitia.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.common.Album;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.publicchannel.PublishContentActivity;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频录制。录完后按 "camera_tag" 交出视频和截图：
 * PostHomeWorkActivity 返回给作业页面，publicchannel_video 进入公共频道发布页面，其他进入发送相册页面。
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private static final String TAG = MediaRecorderActivity.class.getSimpleName();
    /**
     * 最长录制30秒
     */
    private static final int MAX_DURATION = 30 * 1000;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Needed because surfaceCreated and openCamera can happen in either order, and both the
     * preview and the recorder need a live surface.
     */
    private boolean mHasSurface = false;
    private ImageView mRecordBtn;
    private TextView mCancelBtn;
    private TextView mTimeView;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    /**
     * Every caller of stopRecord checks this flag first, and stopRecord clears it at once, so the
     * recorder is stopped once even if the time limit, a tap and onPause all arrive.
     */
    private boolean mIsRecording = false;
    private String mCameraTag;
    private String mVideoPath;
    private String mCapturePath;
    private int mSeconds = 0;
    /**
     * Created on the main thread, so the timer runnable runs there and can update the time view.
     */
    private Handler mHandler = new Handler();

    /**
     * Reposts itself every second until stopRecord removes it; after 30 ticks the view reads
     * 00:30.
     */
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            setRecordTime();
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_recorder;
    }

    @Override
    protected void findViewById() {
        mSurfaceView = (SurfaceView) findViewById(R.id.sv_media_recorder);
        mRecordBtn = (ImageView) findViewById(R.id.iv_record);
        mRecordBtn.setOnClickListener(this);
        mCancelBtn = (TextView) findViewById(R.id.tv_record_cancel);
        mCancelBtn.setOnClickListener(this);
        mTimeView = (TextView) findViewById(R.id.tv_record_time);
    }

    @Override
    protected void initTitle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mCameraTag = getIntent().getStringExtra("camera_tag");
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        setRecordTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 录制中离开页面，录到的部分丢弃
        if (mIsRecording) {
            stopRecord(false);
        }
        releaseCamera();
    }

    private void openCamera() {
        // Only one camera is held; calling this again while it is open does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or missing. mCamera
            // then stays null, and startRecord refuses to record.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera fail: " + e.getMessage());
            mCamera = null;
            ToastUtils.showLongToast(mCurrentActivity, R.string.media_recorder_camera_error);
            return;
        }
        // Rotates only the on-screen preview by 90 degrees; the recorded file gets the same turn
        // through setOrientationHint(90).
        mCamera.setDisplayOrientation(90);
        if (mHasSurface) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // On failure the error is only logged: the screen shows no preview, but the camera
            // stays open.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "start preview fail: " + e.getMessage());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // Preview stops before release, and the field is cleared so the next onResume opens
            // the camera again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // The camera may already be open because onResume came first, so preview starts here in
        // that case.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is not stopped here; releaseCamera in onPause does that.
        mHasSurface = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_record) {
            if (mIsRecording) {
                stopRecord(true);
            } else {
                startRecord();
            }
        } else if (id == R.id.tv_record_cancel) {
            if (mIsRecording) {
                stopRecord(false);
            }
            // Cancel discards any recording and returns RESULT_CANCELED to a caller waiting for a
            // result.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 每次录制放在自己的目录里：stream.mp4 和 capture.png
     */
    private void startRecord() {
        if (mCamera == null) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.media_recorder_camera_error);
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // app's internal cache folder is used instead.
        File parent = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (parent == null) {
            parent = getCacheDir();
        }
        // The timestamp gives each recording its own folder, so the Album file names can be the
        // same every time without clashing.
        File dir = new File(parent, "video_" + System.currentTimeMillis());
        dir.mkdirs();
        mVideoPath = Album.getFilePath(dir.getAbsolutePath(), Album.VIDEO_FILENAME);
        mCapturePath = Album.getFilePath(dir.getAbsolutePath(), Album.VIDEO_CAPTUREFILENAME);

        mMediaRecorder = new MediaRecorder();
        try {
            // unlock must come before setCamera so that MediaRecorder can use the camera;
            // releaseRecorder later calls reconnect to take it back.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder requires sources before the output format, and the format before
            // encoders, size and output file. Changing this order makes the calls throw
            // IllegalStateException, which lands in the catch below.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 640x480 frames at 1 Mbit/s, that is 1024*1024 bits per second.
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mMediaRecorder.setOrientationHint(90);
            // After MAX_DURATION, 30000 ms, the recorder stops writing and reports
            // MAX_DURATION_REACHED to the listener below.
            mMediaRecorder.setMaxDuration(MAX_DURATION);
            mMediaRecorder.setOutputFile(mVideoPath);
            if (mHasSurface) {
                mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            }
            mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // 到了最长时间，录到的视频交出去
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mIsRecording) {
                        stopRecord(true);
                    }
                }
            });
            // prepare must follow every setting. Any failure in this chain is caught, the recorder
            // is released, the camera is reconnected and the screen stays idle.
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record fail: " + e.getMessage());
            releaseRecorder();
            ToastUtils.showLongToast(mCurrentActivity, R.string.media_recorder_fail);
            return;
        }
        // State changes only after start succeeds, so a failed start leaves the button and the
        // timer untouched.
        mIsRecording = true;
        mSeconds = 0;
        setRecordTime();
        mRecordBtn.setSelected(true);
        // The first tick comes one second after start and turns 00:00 into 00:01.
        mHandler.postDelayed(mTimeRunnable, 1000);
    }

    /**
     * finishRecord 为 true 时交出视频，否则删掉录到的文件
     */
    private void stopRecord(boolean finishRecord) {
        // Cleared first, so a late time-limit callback or onPause does not stop the recorder a
        // second time.
        mIsRecording = false;
        mHandler.removeCallbacks(mTimeRunnable);
        mRecordBtn.setSelected(false);
        boolean stopped = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间太短时stop会失败，没有可用的视频
            stopped = false;
        }
        // The recorder is released and the camera reconnected whether or not stop succeeded.
        releaseRecorder();
        // Discard path used by cancel and onPause: the file is deleted, nothing is delivered, and
        // only cancel closes the screen.
        if (!finishRecord) {
            new File(mVideoPath).delete();
            return;
        }
        if (!stopped) {
            new File(mVideoPath).delete();
            ToastUtils.showLongToast(mCurrentActivity, R.string.media_recorder_too_short);
            return;
        }
        // If no thumbnail could be made, an empty capture path is passed on and the video is still
        // delivered.
        String capture = saveCapture();
        deliverVideo(mVideoPath, capture);
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                // Takes the camera back from the recorder; an error here is only logged.
                mCamera.reconnect();
            } catch (Exception e) {
                Log.e(TAG, "reconnect camera fail: " + e.getMessage());
            }
        }
    }

    /**
     * 视频的第一帧存成截图，得不到时返回""
     */
    private String saveCapture() {
        Bitmap bitmap = null;
        try {
            // A video that cannot be decoded gives null, and both that and an exception lead to an
            // empty path.
            bitmap = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            Log.e(TAG, "create capture fail: " + e.getMessage());
        }
        if (bitmap == null) {
            return "";
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mCapturePath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return mCapturePath;
        } catch (Exception e) {
            return "";
        } finally {
            // The stream is closed on every path; an error while closing is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void deliverVideo(String videoPath, String capturePath) {
        // Destination by camera_tag: a case-insensitive match on PostHomeWorkActivity returns a
        // result to the caller, an exact match on publicchannel_video opens the publish screen,
        // and any other value, null included, opens SendAlbumActivity.
        if ("PostHomeWorkActivity".equalsIgnoreCase(mCameraTag)) {
            Intent intent = new Intent();
            intent.putExtra("album_media_video_path", videoPath);
            intent.putExtra("album_media_video_capture", capturePath);
            setResult(RESULT_OK, intent);
        } else if ("publicchannel_video".equals(mCameraTag)) {
            // 全名：FragmentActivity 继承来的 ExtraData 会遮住导入的同名类
            com.syvitia.android.publicchannel.ExtraData data = new com.syvitia.android.publicchannel.ExtraData();
            data.setType("video");
            data.setVideoPath(videoPath);
            data.setVideoCapture(capturePath);
            Intent intent = new Intent(mCurrentActivity, PublishContentActivity.class);
            intent.putExtra("publicchannel_content", data);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mCurrentActivity, SendAlbumActivity.class);
            intent.putExtra("album_media_video_path", videoPath);
            intent.putExtra("album_media_video_capture", capturePath);
            startActivity(intent);
        }
        // Every branch finishes this screen after handing the video over.
        finish();
    }

    private void setRecordTime() {
        // Worked example: mSeconds 75 gives 75/60 = 1 and 75%60 = 15, shown as "01:15".
        mTimeView.setText(String.format("%02d:%02d", mSeconds / 60, mSeconds % 60));
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }
}
