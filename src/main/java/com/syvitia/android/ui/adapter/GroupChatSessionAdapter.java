/*
 * Backs the group chat session list with an in-memory list of Groups copies. addDatas and addGroup
 * fill it, and the unread-count methods keep it current. getView reads each group's latest message
 * through the GroupsChatDbUtils given to setDbUtils and shows the group's local unread count.
 * Clearing unread and removing a group also write back through GroupDbUtils. The mutating methods
 * are synchronized on the adapter, but only removeGroups calls notifyDataSetChanged, so callers of
 * the others must refresh the list themselves.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群聊会话列表：每行显示群头像、群名、最后一条消息、时间和未读数。
 */
public class GroupChatSessionAdapter extends BaseAdapter {

	private Context mContext;

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	/**
	 * This list is public and mutable. The synchronized methods guard their own access to it, but
	 * direct access from outside does not take that lock.
	 */
	public List<Groups> groups = new ArrayList<Groups>();

	private GroupsChatDbUtils mGroupsChatDbUtils;

	private GroupDbUtils mGroupDbUtils;

	public GroupChatSessionAdapter(Context context, ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 最后一条消息从 groupsChatDbUtils 读取，清未读时用 groupDbUtils 写回数据库。
	 */
	public void setDbUtils(GroupsChatDbUtils groupsChatDbUtils, GroupDbUtils groupDbUtils) {
		// Either argument may stay null. getView then shows no last message, and
		// refreshGroupUnreadByGroupsId skips the database write.
		this.mGroupsChatDbUtils = groupsChatDbUtils;
		this.mGroupDbUtils = groupDbUtils;
	}

	/**
	 * index 为 -1 (或越界) 时加在末尾，否则从 index 处插入。
	 */
	public synchronized void addDatas(List<Groups> datas, int index) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		List<Groups> copies = new ArrayList<Groups>();
		for (Groups group : datas) {
			copies.add(copyOf(group));
		}
		// With 4 groups listed, index 2 inserts the copies before the third group. Index 4 appends
		// them, and so do -1 and 7.
		if (index < 0 || index > groups.size()) {
			groups.addAll(copies);
		} else {
			groups.addAll(index, copies);
		}
	}

	/**
	 * 新的群放在最前面；已在列表中的 (按 g_cgroup_id) 用新数据替换。
	 */
	public synchronized void addGroup(Groups group) {
		// indexOf relies on Groups.equals to match an existing row. A match is replaced in place,
		// so its position in the list does not change.
		group = copyOf(group);
		int index = groups.indexOf(group);
		if (index > -1) {
			groups.set(index, group);
		} else {
			groups.add(0, group);
		}
	}

	/**
	 * 列表放行的副本：WebSocketService 自己给数据库里的行加未读数，列表再按推送的条数加
	 * (refreshGroupUnreadCount)；数据库查出的是同一个对象时会加两次。
	 */
	private static Groups copyOf(Groups group) {
		Groups copy = new Groups(group.getG_cgroup_id(), group.getTitle(), group.getAvatar(), group.getUnread(),
				group.getLocal_unread(), group.getVersion(), group.getP2p());
		copy.class_id = group.class_id;
		return copy;
	}

	public synchronized void clearDatas() {
		groups.clear();
	}

	/**
	 * 推送来的消息按群 id 分组，每组的条数加到该群的未读数上。
	 */
	public synchronized void refreshGroupUnreadCount(Map<Integer, ArrayList<GroupsChat>> allPushDatas) {
		for (Groups group : groups) {
			// The group id is narrowed to int for the lookup because the map keys are Integer.
			// Groups with no pushed messages keep their count.
			ArrayList<GroupsChat> chats = allPushDatas.get(group.getG_cgroup_id().intValue());
			if (chats != null && chats.size() > 0) {
				// A null local_unread counts as 0. For example, 3 unread plus 2 pushed chats gives
				// 5.
				int unread = group.getLocal_unread() == null ? 0 : group.getLocal_unread().intValue();
				group.setLocal_unread(unread + chats.size());
			}
		}
	}

	/**
	 * 把该群的未读数清零，并写回数据库。
	 */
	public synchronized void refreshGroupUnreadByGroupsId(int groupsId) {
		for (Groups group : groups) {
			// Every matching row is reset, not just the first, and each one is saved through
			// updateGroup.
			if (group.getG_cgroup_id().intValue() == groupsId) {
				group.setLocal_unread(0);
				if (mGroupDbUtils != null) {
					mGroupDbUtils.updateGroup(group);
				}
			}
		}
	}

	/**
	 * 从列表和数据库中删除该群。
	 */
	public synchronized void removeGroups(long groupsId, GroupDbUtils dbUtils) {
		Iterator<Groups> iterator = groups.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getG_cgroup_id().longValue() == groupsId) {
				iterator.remove();
			}
		}
		// dbUtils is used without a null check, so callers must pass one. The database row is
		// removed even if no list row matched.
		dbUtils.removeGroupById(groupsId);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Groups getItem(int position) {
		return groups.get(position);
	}

	/**
	 * 行的 id 即群 id (g_cgroup_id)。
	 */
	@Override
	public long getItemId(int position) {
		// Used as the row id, so two rows for the same group would share an id.
		return groups.get(position).getG_cgroup_id().longValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_groupchat_session, null);
			holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_group_avatar);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.mLastMessage = (TextView) convertView.findViewById(R.id.tv_group_last_msg);
			holder.mLastTime = (TextView) convertView.findViewById(R.id.tv_group_last_time);
			holder.mUnread = (TextView) convertView.findViewById(R.id.tv_group_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Groups group = groups.get(position);
		holder.mTitle.setText(group.getTitle());
		// A recycled row first gets the default avatar, so a previous group's image does not stay
		// on screen before a new one loads or when no avatar is set.
		holder.mAvatar.setImageResource(R.drawable.chat_icon_man);
		if (!TextUtils.isEmpty(group.getAvatar())) {
			mImageLoader.get(group.getAvatar(), holder.mAvatar);
		}

		GroupsChat lastChat = null;
		if (mGroupsChatDbUtils != null) {
			// This runs one database query per bound row. With no db helper set, lastChat stays
			// null and both text fields are cleared.
			lastChat = mGroupsChatDbUtils.queryMaxGroupsChat(group.getG_cgroup_id().intValue());
		}
		if (lastChat != null) {
			// Image messages show a fixed label instead of their text. A null type falls through
			// to the text.
			if (lastChat.getType() != null && lastChat.getType().intValue() == GroupsChat.TYPE_IMAGE) {
				holder.mLastMessage.setText("[图片]");
			} else {
				holder.mLastMessage.setText(lastChat.getText());
			}
			if (lastChat.getCreated_at() != null) {
				holder.mLastTime.setText(UIUtils.getTimeAgo(lastChat.getCreated_at().longValue(), mContext));
			} else {
				holder.mLastTime.setText("");
			}
		} else {
			holder.mLastMessage.setText("");
			holder.mLastTime.setText("");
		}

		int unread = group.getLocal_unread() == null ? 0 : group.getLocal_unread().intValue();
		if (unread > 0) {
			holder.mUnread.setVisibility(View.VISIBLE);
			// A count of 7 shows "7", a count of 100 or more shows "99+", and 0 or null hides the
			// badge.
			holder.mUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.mUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView mAvatar;
		TextView mTitle;
		TextView mLastMessage;
		TextView mLastTime;
		TextView mUnread;
	}
}
