package com.syvitia.android.manager;

import com.syvitia.android.db.common.GroupsChat;

import java.util.List;

/**
 * Class : SplitClassDbSave </br> 
 * Function: 捷子表创建准备工具接口 </br> 
 */
public interface SplitClassDbSave {

	/**
	 * Inserts the whole list of chat rows in one call.
	 */
	void batchInsertGroupsChat(List<GroupsChat> list);

}
