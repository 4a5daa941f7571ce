package com.syvitia.android.db.common;

import android.text.TextUtils;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Group table helper bound to the shared common DAO session.
 */
public class GroupDbUtils {
	private GroupsDao mGroupDao;
	private boolean flag = false;

	public GroupDbUtils() {
		mGroupDao = AppContext.getInstance().mDbManager.getCommonDaoSession()
				.getGroupsDao();
	}

	// classId 未被使用
	public GroupDbUtils(int classId) {
		this();
	}

	/**
	 * 插入数据
	 * 
	 * @param group
	 */
	public void insertGroup(Groups group) {
		// Inserts if no row has this g_cgroup_id; otherwise updates. The update carries over the
		// stored local_unread, so incoming data does not reset the local unread count.
		List<Groups> lists = queryByGroupId(group.getG_cgroup_id());
		if (lists == null || lists.size() <= 0) {
			mGroupDao.insert(group);
		} else {
			group.setLocal_unread(lists.get(0).getLocal_unread());
			updateGroup(group);
		}
	}

	/**
	 * 根据 group_id 来查询数据
	 * 
	 * @param g_cgroup_id
	 * @return
	 */
	public List<Groups> queryByGroupId(long g_cgroup_id) {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(
				GroupsDao.Properties.G_cgroup_id.eq(g_cgroup_id));
		return qb.list();
	}

	/**
	 * 根据 group_id 来查询数据
	 * 
	 * @param g_cgroup_id
	 * @return
	 */
	public Groups queryGroupByGroupId(long g_cgroup_id) {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(
				GroupsDao.Properties.G_cgroup_id.eq(g_cgroup_id));
		// Returns the first row with this id, or null when there is none.
		if (qb.list() != null && qb.list().size() > 0)
			return qb.list().get(0);
		return null;
	}

	/**
	 * 更新某一条数据
	 * 
	 * @param group
	 */
	public void updateGroup(Groups group) {
		mGroupDao.update(group);
	}

	/**
	 * 查询所有的数据
	 * 
	 * @return
	 */
	public List<Groups> queryAllDatas() {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder();
		return qb.list();
	}

	/**
	 * 是否需要更新数据库
	 * 
	 * @param group
	 * @return
	 */
	public boolean updateGroupChat(Groups group) {
		// 1.判断本地数据库是否有这条数据.
		flag = false;
		List<Groups> mGroups = queryByGroupId(group.getG_cgroup_id());
		if (mGroups == null || mGroups.size() <= 0) {// 插入数据库.
			insertGroup(group);
			flag = true;
		} else {
			// 2.如果有这条数据 判断是否需要更新. equals() compares ids only, so the title, avatar and
			// counts are compared here; the stored local_unread is kept, as in insertGroup.
			for (Groups groups : mGroups) {
				if (!TextUtils.equals(groups.getTitle(), group.getTitle())
						|| !TextUtils.equals(groups.getAvatar(), group.getAvatar())
						|| !String.valueOf(groups.getUnread()).equals(String.valueOf(group.getUnread()))
						|| !String.valueOf(groups.getVersion()).equals(String.valueOf(group.getVersion()))) {
					group.setLocal_unread(groups.getLocal_unread());
					updateGroup(group);
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 根据 groupId 删除
	 * 
	 * @param groupId
	 */
	public void removeGroupById(long groupId) {
		mGroupDao.deleteByKey(groupId);
	}

	/**
	 * 查询有未读(消息)的群组
	 * 
	 * @return
	 */
	public List<Groups> queryHasUnreadChatGroups() {
		QueryBuilder<Groups> qb = mGroupDao.queryBuilder().where(
				GroupsDao.Properties.Local_unread.notEq(0));

		List<Groups> list = qb.list();
		
		// An empty result is returned as null, so callers must check for null rather than
		// emptiness.
		if (list == null || list.size() <= 0)
			list = null;
		
		return list;
	}

	/**
	 * 修改相应的 group 未读数(消息)
	 * 
	 * @param is
	 * @param count
	 */
	public void resetGroupsLocalUnread(long is, int count) {
		List<Groups> mGroups = queryByGroupId(is);
		if (mGroups != null && mGroups.size() > 0) {
			Groups mGroup = mGroups.get(0);
			// -1 means reset to zero; any other count is added. For example, unread 3 with count 2
			// gives 5, and count -1 gives 0. No group with that id means nothing changes.
			if (count == -1) {
				mGroup.setLocal_unread(0);
			} else {
				mGroup.setLocal_unread(mGroup.getLocal_unread() + count);
			}
			updateGroup(mGroup);
		}
	}

	/**
	 * 批量插入
	 * 
	 * @param groups
	 */
	public void branchInsert(List<Groups> groups) {
		// A null or empty list leaves the table as it is. Otherwise every row is deleted first,
		// and an insert failing part way leaves the table partly filled. As in insertGroup, a
		// group already stored keeps its local_unread.
		if (groups != null && groups.size() > 0) {
			for (Groups mGroups : groups) {
				List<Groups> stored = queryByGroupId(mGroups.getG_cgroup_id());
				if (stored.size() > 0) mGroups.setLocal_unread(stored.get(0).getLocal_unread());
			}
			mGroupDao.deleteAll();
			for (Groups mGroups : groups) {
				mGroupDao.insert(mGroups);
			}
		}
	}
	/**
	 * 插入数据
	 * 
	 * @param group
	 */
	public void insertGroupCheckClassId(Groups group) {

			// Same rule as insertGroup: the stored local_unread is kept when the row already
			// exists.
			List<Groups> lists = queryByGroupId(group.getG_cgroup_id());
			if (lists == null || lists.size() <= 0) {
				mGroupDao.insert(group);
			} else {
				group.setLocal_unread(lists.get(0).getLocal_unread());
				updateGroup(group);
			}

	}
}
