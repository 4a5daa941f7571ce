/*
 * Keeps one inflated root view for each fragment instance and runs the subclass hooks on it only
 * once. _attachLayoutRes supplies the layout, and then _initView and _initData run in that order
 * on the first creation.
 */
package com.syvitia.android.newdevelop.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the new parenting fragments. The layout is inflated once; a fragment shown again gets
 * the same root view back, taken off its old parent, without a second _initView/_initData.
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mContext;
	protected View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// On later calls the cached root is first detached from its old parent, because a view
		// that is already in a parent cannot be added to another.
		if (mRootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			mRootView = inflater.inflate(_attachLayoutRes(), container, false);
			_initView();
			_initData();
		} else if (mRootView.getParent() != null) {
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	/** 布局 id */
	protected abstract int _attachLayoutRes();

	/** 查找控件 */
	protected abstract void _initView();

	/** 加载数据 */
	protected abstract void _initData();
}
