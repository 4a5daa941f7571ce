/*
 * Shows the school tab as a grid of six features. The grid is built in initData from the parallel
 * icon and iconName arrays through GridViewAdapter. Each click position from 0 to 5 starts one
 * activity: live video, bus location, homework, notices, photo wall or group chat. No broadcast
 * receiver is registered.
 */
package com.syvitia.android.main.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.buslocation.MapBusActivity;
import com.syvitia.android.chatgroup.GroupsChatSessionActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.adapter.GridViewAdapter;
import com.syvitia.android.school.homework.HomeWorkListActivity;
import com.syvitia.android.school.photowall.AlbumWallActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.shoolnotice.NotifyActivity;

/**
 * 校园信息主界面
 */
public class SchoolTabsFragment extends BaseFragment {
	private GridViewAdapter madapter;
	private GridView gv_school_content;
	private TextView title_name;
	private TextView tv_ip;
	//获取图标
	private int[] icon = new int[]{
			R.drawable.school_item_class,
			R.drawable.school_item_bus,
			R.drawable.school_item_homework,
			R.drawable.school_item_notice,
			R.drawable.school_item_albumwall,
			R.drawable.school_item_group,
	};
	//文字说明
	private String[] iconName = new String[]{"视频直播","校车定位","家庭作业","校园公告","照片墙", "家长群"};
	
	@Override
	protected int getLayoutId() {
		return R.layout.layout_tab_fragment_school;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
		
		// The click listener is attached while the views are bound, before initData sets the
		// adapter.
		gv_school_content = (GridView) viewcontainer.findViewById(R.id.gv_school_content);
		//添加点击处理函数
		gv_school_content.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes icon and iconName, so the cases must follow the array
				// order; for example, position 2 is the third label and opens
				// HomeWorkListActivity.
				switch (position) {
				case 0:
				//点击 “视频直播”时，跳转到学校的直播摄像头界面。
					Intent intent_camlist = new Intent(getActivity(), SchoolVideoActivity.class);
					startActivity(intent_camlist);
					break;
				case 1:
					//点击后跳转到校车定位的界面
					Intent intent_buslocation = new Intent(getActivity(), MapBusActivity.class);
					startActivity(intent_buslocation);
					break;
					
				case 2:
				//根据学校获取家庭作业
					//点击后跳转到家庭作业的列表界面
					Intent intent_hw = new Intent(getActivity(), HomeWorkListActivity.class);
					startActivity(intent_hw);
					break;
					
				case 3:
				//根据学校获取校园公告
					//点击后跳入校园公告的列表界面
					Intent intent_notice = new Intent(getActivity(), NotifyActivity.class);
					startActivity(intent_notice);
					break;
					
				case 4:
				//根据学校获取照片墙
					//点击后跳入到照片墙中
					Intent intent_well = new Intent(getActivity(),AlbumWallActivity.class);
					startActivity(intent_well);
					break;
					
				case 5:
					//根据学校建立群通信
					Intent intent_chatgroup = new Intent(getActivity(),GroupsChatSessionActivity.class);
					startActivity(intent_chatgroup);
					break;
				// A position past 5 reaches default and opens nothing.
				default:
					break;
				}
		   }
		});
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.tab_display_school);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		//数据处理
		madapter = new GridViewAdapter(mCurrentActivity,iconName,icon);
		gv_school_content.setAdapter(madapter);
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
