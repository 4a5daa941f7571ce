/*
 * Full-screen loading overlay with a spinning image. show starts the rotation animation and
 * centres the popup over the activity. onDismiss closes the popup and cancels the animation.
 */
package com.syvitia.android.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class CommonLoadingPop extends PopupWindow{

	private TextView mLoadingTextView;
	private ImageView mLoadingImageView;
	private ObjectAnimator mRotationAnim;
	
	private Activity context;
	private String mLoadingText;
	public CommonLoadingPop(Activity activity) {
		super(activity);
		context = activity;
		init();
		setWidth(LayoutParams.MATCH_PARENT);
	    setHeight(LayoutParams.MATCH_PARENT);
	    setFocusable(true);
	    setTouchable(true);
	    setOutsideTouchable(false);
	    setBackgroundDrawable(null);
	}

	public void setLoadingText(String text) {
		mLoadingText = text;
	}

	public void show() {
		startAnimation();
		showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * Call this instead of plain dismiss, so the rotation animator is cancelled as well as the
	 * window closed.
	 */
	public void onDismiss() {
		dismiss();
		mRotationAnim.cancel();
	}

	private void startAnimation() {
		mRotationAnim.start();
		
	}

	private void init() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_loading_layout, null);
		mLoadingTextView = (TextView) view.findViewById(R.id.id_loading_text);
		mLoadingImageView = (ImageView) view.findViewById(R.id.id_loading_image);
		// Each cycle turns the image from 0 to 359 degrees in 1000 ms. The cycle repeats 200 times
		// after the first run, so without a cancel the spinning stops on its own after about 201
		// seconds.
		mRotationAnim = ObjectAnimator.ofFloat(mLoadingImageView, "rotation", 0f, 359f);
		mRotationAnim.setRepeatCount(200);
		mRotationAnim.setDuration(1000);
		setContentView(view);
	}

}
