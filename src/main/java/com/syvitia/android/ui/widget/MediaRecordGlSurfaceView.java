/*
 * A plain SurfaceView whose holder the camera preview draws into; its only addition is an onResume
 * that does nothing, so callers that resume a GL surface can call it unchanged.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the camera screen's GL preview surface (the camera is a device). The camera
 * draws its preview straight into this surface through its holder; there is no GL renderer.
 */
public class MediaRecordGlSurfaceView extends SurfaceView {

	public MediaRecordGlSurfaceView(Context context) {
		super(context);
	}

	public MediaRecordGlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A GL view restarts its render thread here. Without a renderer the surface needs nothing:
	 * the preview shows as soon as the camera writes to the holder.
	 */
	public void onResume() {
	}
}
