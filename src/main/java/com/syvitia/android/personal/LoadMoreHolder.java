/*
 * Holds the views of a load-more footer row in a RecyclerView: hint text, progress bar and root
 * frame. The constructor fixes the root to full width and a 30dp height, converted to pixels with
 * the screen density.
 */
package com.syvitia.android.personal;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;

public class LoadMoreHolder extends RecyclerView.ViewHolder {

	public TextView mHintText;
	public ProgressBar mProgressBar;
	
	public FrameLayout mRootView;
	public LoadMoreHolder(View itemView) {
		super(itemView);
		mHintText = (TextView) itemView.findViewById(R.id.mLoadHintText);
		mProgressBar = (ProgressBar) itemView.findViewById(R.id.mProgressBar);
		mRootView = (FrameLayout) itemView.findViewById(R.id.mRootView);
		
		// Converting from dp keeps the footer the same physical height on any screen density.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.dp2px(ScreenUtils.getScreenDensity(itemView.getContext()), 30));
		mRootView.setLayoutParams(layoutParams);
	}
}
