/*
 * Stores group chat rows through GroupsChatDbUtils, which init builds from the DBManager's chat
 * and image DAOs, so init must run before batchInsertGroupsChat.
 */
package com.syvitia.android.manager;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.CommonDaoSession;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;

import java.util.List;

public class SplitClassDbSaveManager implements SplitClassDbSave {
	private GroupsChatDbUtils mGroupsChatDbUtils;

	@Override
	public void batchInsertGroupsChat(List<GroupsChat> list) {
		mGroupsChatDbUtils.batchInsertGroupsChat(list);
	}
	
	public void init(DBManager mDbManager){
		mGroupsChatDbUtils = new GroupsChatDbUtils(
				mDbManager.getCommonDaoSession().getGroupsChatDao(), 
				mDbManager.getCommonDaoSession().getImageDao());
	}
	
	public void initCurrentDbStatusByClassesId(int classesid){
	}
	
	public void branchDeleteGroupsChats(){
		// Uses the app-wide DBManager rather than the one given to init, and empties the whole
		// chat and groups tables.
		CommonDaoSession mDaoSession = AppContext.getInstance().mDbManager.getCommonDaoSession();
		mDaoSession.getGroupsChatDao().deleteAll();
		mDaoSession.getGroupsDao().deleteAll();
	}

}
