/*
 * Keeps group chats and their pictures in the chat and image tables, and reads them back per
 * group. batchInsertGroupsChat hands each chat to insertGroupsChat. That method finds a stored row
 * with queryStoredChat and reuses its key, so the DAO updates instead of inserting, then does the
 * same for the picture found with queryImage. The read methods list the chats of one cg_id and
 * fill each image field through the same queryImage lookup.
 */
package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Chat table helper. Chats are kept per group (cg_id); the picture of an image chat is kept in the
 * image table under the pair GroupsChat.equals compares, g_chat_id and local_id.
 */
public class GroupsChatDbUtils {

	private GroupsChatDao mGroupsChatDao;
	private ImageDao mImageDao;

	/**
	 * Uses the DAOs of AppContext's common session, which must be ready.
	 */
	public GroupsChatDbUtils() {
		this(AppContext.getInstance().mDbManager.getCommonDaoSession().getGroupsChatDao(),
				AppContext.getInstance().mDbManager.getCommonDaoSession().getImageDao());
	}

	public GroupsChatDbUtils(GroupsChatDao groupsChatDao, ImageDao imageDao) {
		mGroupsChatDao = groupsChatDao;
		mImageDao = imageDao;
	}

	/**
	 * Upserts every chat, and its image when it has one. A null or empty list does nothing.
	 */
	public void batchInsertGroupsChat(List<GroupsChat> chats) {
		if (chats != null && chats.size() > 0) {
			for (GroupsChat chat : chats) {
				insertGroupsChat(chat);
			}
		}
	}

	private void insertGroupsChat(GroupsChat chat) {
		if (chat != null) {
			GroupsChat mLocalChat = queryStoredChat(chat);
			if (mLocalChat != null) {
				// update writes by key, so the stored row's id is put on the incoming object. The
				// update then overwrites every column of that row with the incoming values.
				chat.setId(mLocalChat.getId());
				mGroupsChatDao.update(chat);
			} else {
				// A new row gets its own key, whatever id the given object carries.
				chat.setId(null);
				mGroupsChatDao.insert(chat);
			}
			if (chat.image != null) {
				// The stored image is found under the pair the stored chat had, which changes when
				// a chat sent from here comes back with its g_chat_id.
				Image mLocalImage = mLocalChat != null ? queryImage(mLocalChat) : queryImage(chat);
				// Runs after the lookup, so the lookup still used the stored pair, and before the
				// write, so the picture is saved under the chat's current pair.
				chat.resetImage();
				if (mLocalImage != null) {
					chat.image.setId(mLocalImage.getId());
					mImageDao.update(chat.image);
				} else {
					chat.image.setId(null);
					mImageDao.insert(chat.image);
				}
			}
		}
	}

	/**
	 * The stored row of this chat in its group: the one with the same g_chat_id, or, for a chat
	 * sent from here and not yet numbered by the server (g_chat_id 0), the one with the same
	 * local_id. Returns null when there is none.
	 */
	private GroupsChat queryStoredChat(GroupsChat chat) {
		List<GroupsChat> result = null;
		// A null id counts as 0. When both ids are null or 0, both queries are skipped, null is
		// returned and the caller inserts.
		int g_chat_id = chat.getG_chat_id() != null ? chat.getG_chat_id().intValue() : 0;
		int local_id = chat.getLocal_id() != null ? chat.getLocal_id().intValue() : 0;
		if (g_chat_id != 0) {
			result = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Cg_id.eq(chat.getCg_id()),
					GroupsChatDao.Properties.G_chat_id.eq(g_chat_id)).list();
		}
		// The local_id query also runs when a nonzero g_chat_id finds nothing. For example, a chat
		// stored with g_chat_id 0 and local_id 5 comes back as g_chat_id 120. It misses the first
		// query and is found by the second, so it is updated rather than stored twice.
		if ((result == null || result.size() == 0) && local_id != 0) {
			result = mGroupsChatDao.queryBuilder().where(GroupsChatDao.Properties.Cg_id.eq(chat.getCg_id()),
					GroupsChatDao.Properties.G_chat_id.eq(0),
					GroupsChatDao.Properties.Local_id.eq(local_id)).list();
		}
		return (result != null && result.size() > 0) ? result.get(0) : null;
	}

	private Image queryImage(GroupsChat chat) {
		// Takes the first picture whose two ids both equal the chat's. A chat without a picture
		// gets an empty list and so null, which callers assign directly.
		List<Image> images = mImageDao.queryBuilder().where(
				ImageDao.Properties.G_chat_id.eq(chat.getG_chat_id()),
				ImageDao.Properties.Local_id.eq(chat.getLocal_id())).list();
		return (images != null && images.size() > 0) ? images.get(0) : null;
	}

	/**
	 * Every stored chat of this group in g_chat_id order (chats not yet numbered by the server, 0,
	 * come first, in the order they were stored), each with its image attached when it has one.
	 */
	public List<GroupsChat> queryGroupsChats(int cg_id) {
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(GroupsChatDao.Properties.Cg_id.eq(cg_id))
				.orderAsc(GroupsChatDao.Properties.G_chat_id, GroupsChatDao.Properties.Id);
		List<GroupsChat> chats = qb.list();
		for (GroupsChat chat : chats) {
			// Runs one image query per chat, so a group of n chats costs n + 1 queries.
			chat.image = queryImage(chat);
		}
		return chats;
	}

	/**
	 * The stored chat of this group with the largest g_chat_id, with its image attached, or null
	 * when the group has none.
	 */
	public GroupsChat queryMaxGroupsChat(int cg_id) {
		QueryBuilder<GroupsChat> qb = mGroupsChatDao.queryBuilder()
				.where(GroupsChatDao.Properties.Cg_id.eq(cg_id))
				.orderDesc(GroupsChatDao.Properties.G_chat_id).limit(1);
		List<GroupsChat> result = qb.list();
		if (result != null && result.size() > 0) {
			GroupsChat chat = result.get(0);
			chat.image = queryImage(chat);
			return chat;
		}
		return null;
	}

	/**
	 * The largest stored g_chat_id of this group, or 0 when the group has no chat; sent as "new"
	 * to ask only for later chats.
	 */
	public int queryMaxGroupsChatId(int cg_id) {
		GroupsChat chat = queryMaxGroupsChat(cg_id);
		return (chat != null && chat.getG_chat_id() != null) ? chat.getG_chat_id().intValue() : 0;
	}

}
