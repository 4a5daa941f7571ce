/*
 * Drives the device camera for a capture screen through the old Camera API and reports every
 * result as a message to the page's Handler. The expected order is: uiResume or configCamera to
 * open and set up the camera, startCameraPreview once the surface exists, any number of
 * startImageCapture calls, and finally uiPause to release it. mCamera, mIsPreviewing and
 * mIsCapturing are the shared state, and a capture needs a running preview. Each photo is written
 * on a pool thread, which then clears mIsCapturing and sends the result.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.manager.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拍照页面的后置相机：打开/释放、预览、拍照并存成 JPEG。结果通过页面的 Handler 告诉
 * CameraActivity（WHAT_SET_PREVIEW_IMAGE、WHAT_SET_CAPTURE_IAMGE、WHAT_SET_CAPTURE_IAMGE_FAIL、
 * WHAT_SET_INITDIALOG_SHOW、WHAT_SET_INITDIALOG_DISMISS）。
 */
public class CameraControler {

	private static final String TAG = CameraControler.class.getSimpleName();

	private static final String PICTURE_DIR = "camera";

	/** 拍下的所有照片路径，操作时以它自己为锁。 */
	public List<String> mAllPicPaths = Collections.synchronizedList(new ArrayList<String>());

	private Handler mHandler;

	private Activity mActivity;

	private Camera mCamera;

	/**
	 * Stays -1 until openCamera finds a camera, so -1 means none was found.
	 */
	private int mCameraId = -1;

	/* 界面按重力算出的方向（0、90、180、270），拍照时据此旋转照片 */
	private int mOrientation = 0;

	private boolean mIsPreviewing = false;

	/**
	 * Volatile because savePicture clears it on a pool thread while startImageCapture reads it on
	 * the caller's thread.
	 */
	private volatile boolean mIsCapturing = false;

	public CameraControler(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	/**
	 * 页面回到前台：打开相机。
	 */
	public void uiResume(SurfaceView surfaceView) {
		openCamera();
		if (surfaceView instanceof GLSurfaceView) {
			((GLSurfaceView) surfaceView).onResume();
		}
	}

	/**
	 * 页面退到后台：停止预览、释放相机，GL 视图一并暂停。
	 */
	public void uiPause(SurfaceView surfaceView) {
		releaseCamera();
		if (surfaceView instanceof GLSurfaceView) {
			((GLSurfaceView) surfaceView).onPause();
		}
	}

	public void setDefautOrientation(int degree) {
		mOrientation = degree;
	}

	/**
	 * 设置预览方向、预览与照片尺寸和对焦方式，并让页面按预览比例设置 SurfaceView 的尺寸。
	 */
	public void configCamera(SurfaceHolder holder) {
		// Opening here as well lets configCamera work even when uiResume has not run.
		openCamera();
		if (mCamera == null) {
			return;
		}
		try {
			if (mIsPreviewing) {
				// The preview has to be stopped before its size can be changed.
				mCamera.stopPreview();
				mIsPreviewing = false;
			}
			mCamera.setDisplayOrientation(getDisplayOrientation());
			Camera.Parameters parameters = mCamera.getParameters();
			DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
			int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
			Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes(), screenLong);
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}
			// Photos may be larger than the preview: on a 1920 by 1080 screen the preview's long
			// side is limited to 1920 and the photo's to 3840.
			Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes(), 2 * screenLong);
			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// All changes are applied in one call; a setting the camera rejects throws here and is
			// only logged.
			mCamera.setParameters(parameters);
			if (previewSize != null) {
				sendPreviewSize(previewSize, metrics.widthPixels);
			}
		} catch (RuntimeException e) {
			LogUtils.e(TAG, e.toString());
		}
	}

	public void startCameraPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mIsPreviewing = true;
		} catch (IOException e) {
			LogUtils.e(TAG, e.toString());
		} catch (RuntimeException e) {
			LogUtils.e(TAG, e.toString());
		}
	}

	/**
	 * 拍一张照片，按当前方向旋转后存成 JPEG。成功时发 WHAT_SET_CAPTURE_IAMGE（obj 为路径），
	 * 失败时发 WHAT_SET_CAPTURE_IAMGE_FAIL。上一张还没拍完时不再拍。
	 */
	public void startImageCapture() {
		// A second tap while a photo is still being saved does nothing and sends no message.
		if (mIsCapturing) {
			return;
		}
		if (mCamera == null || !mIsPreviewing) {
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
			return;
		}
		mIsCapturing = true;
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			// Rotation is set just before each shot, so the current device orientation is used.
			parameters.setRotation(getPictureRotation());
			mCamera.setParameters(parameters);
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(final byte[] data, Camera camera) {
					// Taking a picture stops the preview, so it is restarted before saving, which
					// lets the next shot come sooner.
					mIsPreviewing = false;
					startCameraPreviewAgain();
					// Writing the JPEG runs on the thread pool, keeping file I/O off the camera
					// callback's thread.
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							savePicture(data);
						}
					});
				}
			});
		} catch (RuntimeException e) {
			LogUtils.e(TAG, e.toString());
			// Cleared here because no picture callback will come to clear it.
			mIsCapturing = false;
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
		}
	}

	private void startCameraPreviewAgain() {
		if (mCamera != null) {
			try {
				mCamera.startPreview();
				mIsPreviewing = true;
			} catch (RuntimeException e) {
				LogUtils.e(TAG, e.toString());
			}
		}
	}

	private void savePicture(byte[] data) {
		File dir = new File(ImageLoader.getExternalCacheDir(mActivity), PICTURE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Files are named by millisecond timestamp, and the path is reported only when the whole
		// buffer was written.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream output = null;
		boolean saved = false;
		try {
			output = new FileOutputStream(file);
			output.write(data);
			saved = true;
		} catch (IOException e) {
			LogUtils.e(TAG, e.toString());
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					LogUtils.e(TAG, e.toString());
				}
			}
		}
		// Cleared before the message is sent, so a capture started in reaction to that message is
		// not ignored.
		mIsCapturing = false;
		if (saved) {
			String path = file.getAbsolutePath();
			mAllPicPaths.add(path);
			mHandler.obtainMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE, path).sendToTarget();
		} else {
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
		}
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		// The init dialog is shown while the camera opens and dismissed afterwards, whether or not
		// it opened.
		mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_INITDIALOG_SHOW);
		try {
			int count = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				// The first back-facing camera is used; if there is none, camera 0 is taken when
				// the device has any camera.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCameraId = i;
					break;
				}
			}
			if (mCameraId < 0 && count > 0) {
				mCameraId = 0;
			}
			if (mCameraId >= 0) {
				mCamera = Camera.open(mCameraId);
			}
		} catch (RuntimeException e) {
			LogUtils.e(TAG, e.toString());
			// If open throws, mCamera stays null, so later setup calls return early and captures
			// send the failure message.
			mCamera = null;
		}
		mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_INITDIALOG_DISMISS);
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				// stopPreview errors are only logged, so release still runs and the camera is
				// freed.
				mCamera.stopPreview();
			} catch (RuntimeException e) {
				LogUtils.e(TAG, e.toString());
			}
			mCamera.release();
			mCamera = null;
		}
		mIsPreviewing = false;
		// Both flags are reset, so the next resume starts from a closed, idle camera.
		mIsCapturing = false;
	}

	private int getDisplayRotationDegrees() {
		switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	private Camera.CameraInfo getCameraInfo() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		return info;
	}

	/**
	 * 预览画面在当前屏幕方向上要转的角度。
	 */
	private int getDisplayOrientation() {
		Camera.CameraInfo info = getCameraInfo();
		int degrees = getDisplayRotationDegrees();
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored, so its angle is inverted: orientation 270 on
			// a display turned 90 gives (360 - 0) % 360 = 0. A back camera at 90 on an unturned
			// display gives 90.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 照片要转的角度：相机装配角度加上手机当前的方向（屏幕方向加重力方向）。
	 */
	private int getPictureRotation() {
		Camera.CameraInfo info = getCameraInfo();
		// The gravity angle from setDefautOrientation and the display rotation are added: 90 and 0
		// give 90, and a back camera mounted at 90 then gives a photo rotation of 180.
		int deviceOrientation = (mOrientation + getDisplayRotationDegrees()) % 360;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation - deviceOrientation + 360) % 360;
		}
		return (info.orientation + deviceOrientation) % 360;
	}

	/**
	 * 长边不超过 maxLong 的最大尺寸；都超过时取最小的。
	 */
	private Camera.Size chooseSize(List<Camera.Size> sizes, int maxLong) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = null;
		Camera.Size smallest = null;
		for (Camera.Size size : sizes) {
			int longSide = Math.max(size.width, size.height);
			// The smallest size by area is kept as the fallback when no size fits: with limit
			// 1000, both 1920 by 1080 and 1280 by 720 exceed it, so 1280 by 720 is returned.
			if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
				smallest = size;
			}
			// Among sizes whose long side fits, the largest area wins: with limit 1920, 1920 by
			// 1080 beats 1280 by 720, and 4000 by 3000 is skipped.
			if (longSide <= maxLong && (best == null || size.width * size.height > best.width * best.height)) {
				best = size;
			}
		}
		return best != null ? best : smallest;
	}

	/**
	 * 让页面把 SurfaceView 设成屏幕宽、按预览比例算出的高。
	 */
	private void sendPreviewSize(Camera.Size previewSize, int screenWidth) {
		int orientation = getDisplayOrientation();
		// At 90 or 270 degrees the preview is shown sideways, so its width and height swap.
		boolean rotated = orientation == 90 || orientation == 270;
		int previewWidth = rotated ? previewSize.height : previewSize.width;
		int previewHeight = rotated ? previewSize.width : previewSize.height;
		// The long cast keeps the product from overflowing int: a 1920 by 1080 preview at 90
		// degrees on a 1080 wide screen gives 1080 * 1920 / 1080 = 1920.
		int height = (int) ((long) screenWidth * previewHeight / previewWidth);
		// The width goes in arg1 and the height in arg2.
		mHandler.obtainMessage(CameraActivity.WHAT_SET_PREVIEW_IMAGE, screenWidth, height).sendToTarget();
	}
}
