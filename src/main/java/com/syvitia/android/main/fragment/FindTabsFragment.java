/*
 * Shows the "find" tab as a grid of five entries, built in initData from the parallel icon and
 * iconName arrays through GridViewAdapter. Clicks are dispatched on grid position: 0 opens the
 * public channel, 1 opens a web activity with a shop address, and 2 opens the kindergarten map. No
 * broadcast receiver is registered.
 */
package com.syvitia.android.main.fragment;

import com.syvitia.android.Config;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.kindergartenmap.KinderGartenMapActivity;
import com.syvitia.android.main.ui.adapter.GridViewAdapter;
import com.syvitia.android.publicchannel.PublicChannelActivity;
import com.syvitia.android.web.WeiDianWebActivity;

/**
 * 寻找tab界面
 */
public class FindTabsFragment extends BaseFragment {
	private GridViewAdapter madapter;
	private GridView gv_find_content;
	private TextView title_name;
	
	//获取图标
	private int[] icon = new int[]{
		    R.drawable.find_public,
			R.drawable.find_net_shop,
			R.drawable.find_near_kindergarten,
			R.drawable.find_old_goods_shop,
			R.drawable.find_near_bisness,
	};
	
	//文字说明
	private String[] iconName = new String[]{"公共频道","网上商城","附近幼儿园","跳蚤市场", "附近商户"};
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_fragment_find;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
		
		gv_find_content = (GridView) viewcontainer.findViewById(R.id.gv_find_content);
		// The position is the index into icon and iconName, so reordering those arrays also
		// requires reordering the cases.
		gv_find_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0:
						//公共频道 跳入公共频道的activity界面	
						Intent intent = new Intent(getActivity(), PublicChannelActivity.class);
						startActivity(intent);
						break;
					
					case 1:
						
						// The shop address goes through Config.at before it is put into the
						// intent.
						String url = Config.at("https://mall.example/shop");
						Intent intent_eshop = new Intent(getActivity(), WeiDianWebActivity.class);
						// The address and the input type travel as extras under the keys "web_url"
						// and "input_type".
						intent_eshop.putExtra("web_url", url);
						intent_eshop.putExtra("input_type", "web");
						startActivity(intent_eshop);
						
						break;
	
					case 2:
						//附近幼儿园 跳入到地图界面中。
						Intent mapIntent = new Intent(getActivity(), KinderGartenMapActivity.class);
						startActivity(mapIntent);
						break;
						
					// Positions 3 and 4 (the last two labels) land here and open nothing.
					default:
						break;
					}
				}
		});
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.tab_display_find);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The grid is already bound, because the base onCreate calls findViewById before initData.
		madapter = new GridViewAdapter(mCurrentActivity,iconName,icon);
		gv_find_content.setAdapter(madapter);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected boolean registerReceiver() {
		// Returning false makes the base class skip registration, so setBroadcastFilter is never
		// called.
		return false;
	}
	
}
