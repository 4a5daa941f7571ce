/*
 * FragmentPagerAdapter whose pages are the fragments of the given list, in list order. Replacing
 * the list's items later does not replace pages the FragmentManager has already created, since
 * getItem is only called for a position whose fragment it does not yet hold.
 */
package com.syvitia.android.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in list order. The list is held, not copied.
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mDatas;

	public MyViewPagerAdapter(List<Fragment> datas, FragmentManager fm) {
		super(fm);
		this.mDatas = datas;
	}

	@Override
	public Fragment getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		// Reads the list's current size, so the list must not be null.
		return mDatas.size();
	}
}
