/*
 * Opens a screen for a MagicItem by mapping its itemType string to an activity class held in a
 * singleton registry. Only "settings" and "groups" are registered. For groups, the item's data is
 * cast to Groups, and its id, title and p2p flag are added to the intent as extras.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.content.Intent;

import com.syvitia.android.bean.MagicItem;
import com.syvitia.android.chatgroup.GroupsChatActivity;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.main.ui.SettingActivity;

import java.util.HashMap;
import java.util.Map;

public class MagicBoxManager {
	private static MagicBoxManager instance = new MagicBoxManager();
	private Map<String, Class> handlerClassDatas;
	private boolean flag = true; // true--启动本地
	private MagicBoxManager(){
		handlerClassDatas = new HashMap<String, Class>();
		initClassDatas();
	}
	
	public static MagicBoxManager getInstance(){
		return instance;
	}
	
	private void initClassDatas(){
		handlerClassDatas.put("settings", SettingActivity.class);
		handlerClassDatas.put("groups", GroupsChatActivity.class);
	}
	
	public void startMagicItemActivity(Context mContext, MagicItem item){
		// The target class comes from an exact-key lookup on itemType in the registry.
		Intent intent = new Intent(mContext, handlerClassDatas.get(item.itemType));
		if(flag){
			if(item.itemType.equalsIgnoreCase("groups")){
				Groups group = (Groups)item.data;
				// item.data must be a Groups for this cast; the boxed group id is unboxed with
				// intValue.
				intent.putExtra("group_id", group.getG_cgroup_id().intValue());
				intent.putExtra("group_name", group.getTitle());
				intent.putExtra("group_p2p", group.getP2p());
			}
		}else if(flag){
			
		}
		
		mContext.startActivity(intent);
	}

}
