/*
 * A parenting tab that leaves itself on every resume. It reads the "is_turnto_parenting" flag from
 * the "caihong" preferences. When the flag is set, it opens MainTabsFragmentActivity for a result
 * with request code 111; otherwise it asks a CaiHongMainActivity host to change tab through
 * SetTab. No receiver is registered.
 */
package com.syvitia.android.main.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.parenting.MainTabsFragmentActivity;
import com.syvitia.android.utils.SharePreferenceUtil;

public class ParentingTabsFragment extends BaseFragment {
	private TextView title_name;
	SharePreferenceUtil spUtils;
	
	@Override
	protected int getLayoutId() {
			return R.layout.layout_tab_fragment_parenting;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
	}
	

	@Override
	protected void initTitle() {
		title_name.setText(R.string.tab_display_parenting);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Created during the base onCreate, so it exists before onResume reads it.
		spUtils = new SharePreferenceUtil(getActivity(), "caihong");
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}
	@Override
	protected boolean registerReceiver() {
		return false;
	}
	
	/**
	 * 当有需要跳转页面的时候跳转，否则返回上一个tab。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A missing key reads as false, which sends the user back through TurnToTab.
		boolean flag = spUtils.getBooleanValue("is_turnto_parenting", false);
		if (flag) {
			Intent intent = new Intent(getActivity(),MainTabsFragmentActivity.class);
			startActivityForResult(intent, 111);
		}else{
			TurnToTab();
		}
	}
	
	/**
	 * 返回上一页Tab栏
	 */
	private void TurnToTab() {
		// Only a CaiHongMainActivity host is told to change tab; any other host leaves the tab
		// showing.
		if (getActivity() != null && getActivity() instanceof CaiHongMainActivity) {
			CaiHongMainActivity fca = (CaiHongMainActivity) getActivity();
			fca.SetTab();
		}
	}

}
