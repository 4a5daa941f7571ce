/*
 * Builds its whole view tree in code: a horizontal row with an optional icon, a small spinner and
 * two stacked texts, placed in a frame whose height the owner sets with setHeight. The owner
 * drives it through pullToRefresh, releaseToRefresh, refreshing and reset. These switch the main
 * text among three labels and swap the icon for the spinner while refreshing. The label setters
 * store the new text and show it at once only when it fits the current look.
 */
package com.syvitia.android.pulltolistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.pulltolistview.PullToRefreshBase.Mode;

/**
 * The header (pull from start) or footer (pull from end) shown while the list is pulled. Its
 * content row has a fixed height; the frame around it is as tall as the furthest pull, and the
 * row sits at the frame's edge next to the list.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * Converted to pixels once, e.g. 60 dp at density 2.0 is 120 px; that value is both the row
	 * height and the pull threshold.
	 */
	private static final int CONTENT_HEIGHT_DP = 60;

	private final LinearLayout mInnerLayout;
	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	private final int mContentSize;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, AttributeSet attrs) {
		// A layout inflated from XML always acts as a header.
		this(context, attrs, Mode.PULL_FROM_START);
	}

	LoadingLayout(Context context, Mode mode) {
		this(context, null, mode);
	}

	private LoadingLayout(Context context, AttributeSet attrs, Mode mode) {
		super(context, attrs);
		mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				CONTENT_HEIGHT_DP, context.getResources().getDisplayMetrics());

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setGravity(Gravity.CENTER);

		mHeaderImage = new ImageView(context);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setIndeterminate(true);
		mHeaderProgress.setVisibility(View.GONE);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mSubHeaderText);

		// One sixth of the row height, e.g. 20 px for a 120 px row, used as the space to the right
		// of the icon and the spinner.
		int gap = mContentSize / 6;
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLp.rightMargin = gap;
		mInnerLayout.addView(mHeaderImage, iconLp);
		// The spinner gets its own copy of the icon's params, so the two views do not share one
		// object.
		mInnerLayout.addView(mHeaderProgress, new LinearLayout.LayoutParams(iconLp));
		mInnerLayout.addView(texts);

		// The header's row hugs the list from above, the footer's from below.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mContentSize,
				mode == Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM);
		addView(mInnerLayout, lp);

		if (mode == Mode.PULL_FROM_END) {
			mPullLabel = "上拉加载更多";
			mRefreshingLabel = "正在加载...";
			mReleaseLabel = "松开加载更多";
		} else {
			mPullLabel = "下拉刷新";
			mRefreshingLabel = "正在刷新...";
			mReleaseLabel = "松开立即刷新";
		}
		// Starts in the pull look: pull label shown, spinner hidden, and icon hidden until a
		// drawable is set.
		reset();
	}

	/**
	 * Height of the visible row; a pull further than this releases into a refresh.
	 */
	final int getContentSize() {
		return mContentSize;
	}

	final void setHeight(int height) {
		// Layout params exist only once this view has a parent; before that the call does nothing.
		// An unchanged height skips the relayout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			requestLayout();
		}
	}

	final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	final void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
		// The icon shows only when a drawable was set, so an empty icon takes no room in the row.
		mHeaderImage.setVisibility(mHeaderImage.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty hides the second line instead of leaving a blank one.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		// While the spinner shows, the icon stays hidden; reset reveals it later.
		if (mHeaderProgress.getVisibility() != View.VISIBLE) {
			mHeaderImage.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		// A visible spinner marks the refreshing look, in which the refreshing label must stay on
		// screen.
		if (mHeaderProgress.getVisibility() != View.VISIBLE) {
			mHeaderText.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (mHeaderProgress.getVisibility() == View.VISIBLE) {
			mHeaderText.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		// Only stored; it appears at the next releaseToRefresh.
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}
}
