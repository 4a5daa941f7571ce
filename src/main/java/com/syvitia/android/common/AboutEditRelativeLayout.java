/*
 * Turns this layout's own height changes into keyboard show and hide calls on one listener.
 * onSizeChanged compares the new height with the old one, so it only works while the window is
 * resized, not panned, when the keyboard opens.
 */
package com.syvitia.android.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the comment screens. With the window resized for the soft keyboard, this layout
 * shrinks when the keyboard opens and grows back when it closes; the listener hears both.
 */
public class AboutEditRelativeLayout extends RelativeLayout {

	public interface OnInputSoftChangeListener {
		void onKeyBoardShow();

		void onKeyBoardHide();
	}

	/**
	 * Only one listener is kept, and each set call replaces it; null stops all callbacks.
	 */
	private OnInputSoftChangeListener mListener;

	public AboutEditRelativeLayout(Context context) {
		super(context);
	}

	public AboutEditRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInputSoftChangeListener(OnInputSoftChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout (oldh 0) and width-only changes are no keyboard change.
		if (mListener == null || oldh == 0 || w != oldw) {
			return;
		}
		// Example: at an unchanged width, a height of 1800 to 1000 calls onKeyBoardShow, 1000 back
		// to 1800 calls onKeyBoardHide, and equal heights call neither.
		if (h < oldh) {
			mListener.onKeyBoardShow();
		} else if (h > oldh) {
			mListener.onKeyBoardHide();
		}
	}
}
