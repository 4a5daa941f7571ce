/*
 * Shows the back camera's preview and decodes QR codes from it one frame at a time. The camera
 * opens in onResume and is released in onPause, and the preview starts once both the camera and
 * the surface exist, whichever comes second. Each frame is requested with a one-shot callback and
 * decoded on a new thread. The result returns through mHandler to the main thread, which either
 * hands back the text or asks for another frame.
 */
package com.syvitia.android.camera.add.scanqrcode;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

/**
 * 扫描相机的二维码，识别出的字符串以"qrcodedata"返回给调用者
 */
public class ScanQRCodeActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "ScanQRCodeActivity";
	private ImageView mImageBtnBack;
	private TextView mTitleView, mTitleClass;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Lets openCamera and surfaceCreated tell which of them arrives second, so the preview starts
	 * exactly when both are ready.
	 */
	private boolean mHasSurface = false;
	private Camera mCamera;
	/**
	 * 只在主线程读写：一帧在识别时不再取下一帧，识别成功后不再识别
	 */
	private boolean mDecoding = false;
	private boolean mFinished = false;
	/**
	 * Created during construction on the main thread, so its posts run there and the flags are
	 * touched by that thread only.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_scan_qrcode;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.scan_qrcode_title);
	}

	@Override
	protected void findViewById() {
		mImageBtnBack = (ImageView) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_scan_preview);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Opens the first back-facing camera; a device without one gives null, and a camera
			// held elsewhere throws, and both cases end in the toast below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera fail: " + e.getMessage());
			mCamera = null;
		}
		if (mCamera == null) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.scan_qrcode_camera_error);
			return;
		}
		// Rotates only the shown preview; frame data still arrives in the sensor's orientation,
		// and decode reads it unrotated.
		mCamera.setDisplayOrientation(90);
		if (mHasSurface) {
			startPreview();
		}
		// A one-shot callback delivers a single frame, so frames never queue up; onPreviewFrame
		// asks again after a failed attempt.
		mCamera.setOneShotPreviewCallback(this);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "start preview fail: " + e.getMessage());
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Removes the frame callback before stopping, so no frame reaches this activity once
			// the camera is gone; onResume opens a fresh one.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * 预览帧(NV21)在后台线程识别；识别不出时再取下一帧
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (mDecoding || mFinished || data == null || camera == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// Set before the thread starts, so a callback arriving during decoding returns early.
		mDecoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						if (text != null) {
							returnResult(text);
						} else if (mCamera != null && !mFinished) {
							mCamera.setOneShotPreviewCallback(ScanQRCodeActivity.this);
						}
					}
				});
			}
		}).start();
	}

	private String decode(byte[] data, int width, int height) {
		// 帧的长度不够一张亮度图时不识别
		if (data.length < width * height) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
					0, 0, width, height, false);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			// A frame with no readable code makes the reader throw, which gives null and another
			// frame.
			return null;
		}
	}

	private void returnResult(String text) {
		mFinished = true;
		Intent intent = new Intent();
		intent.putExtra("qrcodedata", text);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			// Finishing without setResult leaves the caller's result as RESULT_CANCELED with no
			// data.
			finish();
		}
	}
}
