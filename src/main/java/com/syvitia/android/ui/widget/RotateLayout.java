/*
 * Lays out its first child only; any further children are neither measured nor laid out. onMeasure
 * and onLayout read mOrientation to decide whether the child's sides are swapped. setOrientation
 * sets that field, turns the child with a view rotation and requests a new layout so the swap
 * takes effect.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child and turns it to a quarter-turn orientation, so camera controls stay upright
 * while the screen itself is locked. At 90 and 270 degrees the width and height swap.
 */
public class RotateLayout extends ViewGroup {

	private static final int ANIMATION_DURATION = 200;

	/**
	 * Always 0, 90, 180 or 270 once setOrientation has set it.
	 */
	private int mOrientation;

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View getChild() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		View child = getChild();
		if (child == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		if (mOrientation % 180 == 0) {
			measureChild(child, widthSpec, heightSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			// At a quarter turn the child is measured with the limits swapped, and this layout
			// reports the child's sides swapped back.
			measureChild(child, heightSpec, widthSpec);
			setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChild();
		if (child == null) {
			return;
		}
		int width = r - l;
		int height = b - t;
		if (mOrientation % 180 == 0) {
			child.layout(0, 0, width, height);
		} else {
			// The child is laid out with the sides swapped and centred, so a quarter turn about
			// its centre fills this layout exactly.
			int left = (width - height) / 2;
			// Example: a layout 100 wide and 60 high gives left 20 and top -20, so the child spans
			// 20 to 80 across and -20 to 80 down, 60 by 100 around the centre (50, 30).
			int top = (height - width) / 2;
			child.layout(left, top, left + height, top + width);
		}
	}

	/**
	 * @param degree    the device orientation: 0, 90, 180 or 270; the child turns the other way
	 * @param animation whether the child turns smoothly rather than at once
	 */
	public void setOrientation(int degree, boolean animation) {
		// Brings any angle into 0 to 359: -90 becomes 270 and 450 becomes 90.
		degree = ((degree % 360) + 360) % 360;
		if (degree == mOrientation) {
			return;
		}
		mOrientation = degree;
		View child = getChild();
		if (child != null) {
			float target = -degree;
			// Stops any running turn so two animations do not fight over the rotation.
			child.animate().cancel();
			if (animation) {
				// The equivalent angle nearest the current one, so a turn is never more than half
				// a circle.
				float from = child.getRotation();
				// Example: turning from -270 to a target of 0 gives diff -90, so the child ends at
				// -360, a quarter turn instead of three quarters.
				float diff = (((target - from) % 360) + 540) % 360 - 180;
				child.animate().rotation(from + diff).setDuration(ANIMATION_DURATION);
			} else {
				child.setRotation(target);
			}
		}
		// The measured size swaps between 0/180 and 90/270, so the layout must be redone.
		requestLayout();
	}
}
