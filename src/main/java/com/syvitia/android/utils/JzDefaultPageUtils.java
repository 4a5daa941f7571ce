/*
 * Switches a list page's placeholder area between three states: a loading spinner, a cartoon image
 * with a message, and nothing shown. It does this by toggling the visibility of views looked up
 * once in the constructor. Any of these views may be absent from the layout, so every change goes
 * through a null check. showNoNetWork reuses the message state with the network-error text.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.home.R;

/**
 * 列表页的缺省页：加载中的进度圈、加载结果提示（卡通图加文字）、无网络提示。
 * 页面布局里要有 pb_progress、tv_tips、tv_tips_cartoon、iv_cartoon_people 四个控件（与
 * AppTipsManager 用的相同）。
 */
public class JzDefaultPageUtils {

	private Context mContext;

	private ProgressBar mProgressBar;

	private TextView mLoadingTips;

	private TextView mResultTips;

	private ImageView mResultImage;

	public JzDefaultPageUtils(Context context, View rootView) {
		mContext = context;
		// findViewById gives null for ids missing from the layout, so any of these fields may stay
		// null.
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
		mLoadingTips = (TextView) rootView.findViewById(R.id.tv_tips);
		mResultTips = (TextView) rootView.findViewById(R.id.tv_tips_cartoon);
		mResultImage = (ImageView) rootView.findViewById(R.id.iv_cartoon_people);
	}

	/**
	 * 加载中：只显示进度圈。
	 */
	public void showProgressBar() {
		setVisibility(mProgressBar, View.VISIBLE);
		setVisibility(mLoadingTips, View.GONE);
		setVisibility(mResultTips, View.GONE);
		setVisibility(mResultImage, View.GONE);
	}

	/**
	 * 加载完成但需要提示（如没有数据）：显示卡通图和 resId 的文字。
	 */
	public void showLoadingResult(int resId) {
		setVisibility(mProgressBar, View.GONE);
		setVisibility(mLoadingTips, View.GONE);
		setVisibility(mResultImage, View.VISIBLE);
		// Needs its own null check because setText, like setVisibility, requires the view.
		if (mResultTips != null) {
			mResultTips.setText(resId);
			mResultTips.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 没有网络：提示一下，并在页面上显示网络错误。
	 */
	public void showNoNetWork() {
		// The same string resource serves as both the toast and the page text.
		ToastUtils.showShortToast(mContext, R.string.tips_network_error);
		showLoadingResult(R.string.tips_network_error);
	}

	/**
	 * 有数据了：缺省页全部隐藏。
	 */
	public void goneALl() {
		setVisibility(mProgressBar, View.GONE);
		setVisibility(mLoadingTips, View.GONE);
		setVisibility(mResultTips, View.GONE);
		setVisibility(mResultImage, View.GONE);
	}

	private void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
