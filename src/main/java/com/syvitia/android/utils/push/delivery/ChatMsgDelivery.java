/*
 * Saves pushed group-chat messages, groups them by chat-group id, and routes them to registered
 * Messenger clients and the notification bar depending on the screen the helper reports.
 * handlerDatas saves the whole batch first, then builds the per-group map that deliveryByHelper
 * passes to sendGroupsChatNotice and pushChatNotifiction. For groups missing locally,
 * notifications pull group info through getChatGroupsInfo, whose static cache is shared by all
 * instances, and clients are told about the new session. Clients whose sends fail are dropped from
 * the list.
 */
package com.syvitia.android.utils.push.delivery;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.ChatGroupInfo;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.net.handler.ChatGroupInfoHandler;
import com.syvitia.android.service.WebSocketService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class ChatMsgDelivery implements PushDelivery {
	private static String TAG = "ChatMsgDelivery";

	private List<Messenger> mClients; // Keeps track of all current registered
										// clients.

	private GroupDbUtils mGroupDbUtils;

	/**
	 * The cache is trimmed only once it holds more than this, so it peaks at 51 entries.
	 */
	public static final int MAX_CHATINFOLIST_SIZE = 50;

	/**
	 * Static, so all instances share it; it is keyed by chat-group id, and TreeMap order makes
	 * eviction drop the lowest id, not the oldest entry.
	 */
	private static TreeMap<Integer, ChatGroupInfo> mChatGroupInfoList = new TreeMap<Integer, ChatGroupInfo>();

	public ChatMsgDelivery(List<Messenger> mClients, GroupDbUtils dbUtils) {
		this.mClients = mClients;
		this.mGroupDbUtils = dbUtils;
	}

	public void resetClients(List<Messenger> mClients) {
		this.mClients = mClients;
	}

	public void resetGroupsDbUtils(GroupDbUtils dbUtils) {
		this.mGroupDbUtils = dbUtils;
	}

	@Override
	public void handlerDatas(List<?> msgs) {

	}

	@Override
	public void handlerDatas(List<?> Msgs, WebSocketServiceHelper helper) {
		List<GroupsChat> mGroupsChats = (List<GroupsChat>) Msgs;
		Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats = new Hashtable<Integer, ArrayList<GroupsChat>>();
		// The whole batch is saved before grouping, so a failure later in delivery does not lose
		// the stored messages.
		AppContext.getInstance().getSplitSaveManager()
				.batchInsertGroupsChat(mGroupsChats);
		// Null messages are skipped, and the rest keep arrival order within their group: chats for
		// groups 7, 7, 9 give {7: [first, second], 9: [third]}.
		for (GroupsChat chat : mGroupsChats) {
			ArrayList<GroupsChat> groupsChatDatas;
			if (chat != null) {
				groupsChatDatas = mNeatGroupsChats.get(chat.getCg_id());
				if (groupsChatDatas == null) {
					groupsChatDatas = new ArrayList<GroupsChat>();
				}
				groupsChatDatas.add(chat);
				mNeatGroupsChats.put(chat.getCg_id(), groupsChatDatas);
			}
		}
		deliveryByHelper(mNeatGroupsChats, helper);

	}

	/**
	 * Sends every client the full per-group map in a Bundle under groupschat_push_datas; removing
	 * through the iterator lets dead clients be dropped mid-loop without a
	 * ConcurrentModificationException.
	 */
	private void sendGroupsChatNotice(
			Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats) {
		for (Iterator<Messenger> messengerIterator = mClients.iterator(); messengerIterator
				.hasNext();) {
			Messenger messenger = messengerIterator.next();
			try {
				Bundle bundle = new Bundle();
				bundle.putSerializable("groupschat_push_datas", mNeatGroupsChats);
				Message msg = Message.obtain(null, WebSocketService.MSG_SET_GROUPSCHAT_DATA);
				msg.setData(bundle);
				messenger.send(msg);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list.
				messengerIterator.remove();
			}
		}
	}

	/**
	 * Chooses which group pushChatNotifiction skips. It passes -1, so no group is skipped, when
	 * the helper is absent, when the selected chat screen is hidden, or when the session screen is
	 * shown; in every other case it passes helper.groupId. Clients receive the broadcast only when
	 * a helper exists.
	 */
	public void deliveryByHelper(
			Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats,
			WebSocketServiceHelper helper) {
		if (helper != null) {

			if (WebSocketService.TAG_GROUPSCHAT
					.equalsIgnoreCase(helper.activity)
					&& helper.groupId != -1) {// 处在选定组聊天中
				if (helper.activityStatus) {// 显示当前界面
					// 广播 & notification
					sendGroupsChatNotice(mNeatGroupsChats);
					pushChatNotifiction(mNeatGroupsChats, helper.groupId);
				} else {// 未显示当前界面
					sendGroupsChatNotice(mNeatGroupsChats);
					pushChatNotifiction(mNeatGroupsChats, -1);
				}

			} else if (WebSocketService.TAG_GROUPSCHATSESSION_ACTIVITY
					.equalsIgnoreCase(helper.activity)
					&& helper.activityStatus) {// 显示当前界面
				pushChatNotifiction(mNeatGroupsChats, -1);
				sendGroupsChatNotice(mNeatGroupsChats);
			} else if (WebSocketService.TAG_MAINTAB_ACTIVITY
					.equalsIgnoreCase(helper.activity)
					&& helper.activityStatus) {// 显示当前界面
				pushChatNotifiction(mNeatGroupsChats, helper.groupId);
				sendGroupsChatNotice(mNeatGroupsChats);
			} else {
				pushChatNotifiction(mNeatGroupsChats, helper.groupId);
				sendGroupsChatNotice(mNeatGroupsChats);
			}
		} else {
			pushChatNotifiction(mNeatGroupsChats, -1);
		}
	}

	/**
	 * Raises a notification using the last message of each group other than groupId. For the
	 * current class it also stores unknown groups and sets the local unread count to the batch
	 * size, so 3 new messages give an unread count of 3.
	 */
	private void pushChatNotifiction(
			Hashtable<Integer, ArrayList<GroupsChat>> mNeatGroupsChats,
			int groupId) {
		Set<Integer> idSet = mNeatGroupsChats.keySet();
		for (Iterator<Integer> it = idSet.iterator(); it.hasNext();) {
			Integer groupid = it.next();
			if (groupId != groupid) {// 未进入本组件 需要进行通知栏处理
				ArrayList<GroupsChat> datas = mNeatGroupsChats.get(groupid);
				if (null != datas && datas.size() > 0) {
					// The class is read from the first message only, so each group's batch is
					// treated as belonging to one class.
					int classId = datas.get(0).getClass_id();
					if (AppContext.getInstance().mAccountManager
							.isCurrentClass(classId)) {
						List<Groups> localData = mGroupDbUtils
								.queryByGroupId(groupid);
						if (localData != null && localData.size() > 0) {
							AppContext
									.getInstance()
									.mNotificationUtils
									.pushChatMessage(
											datas.get(datas.size() - 1),
											localData.get(0).getTitle(), 0);
						} else {// 本组信息为空

							// The group is fetched from the server and stored; its unread count is
							// set to the batch size below. Clients are told about the new session before
							// the notification is raised.
							ChatGroupInfo chatInfo = getChatGroupsInfo(datas
									.get(0));
							if (chatInfo != null) {
								Groups groups = new Groups();
								groups.setAvatar(chatInfo.avatar_url);
								groups.setG_cgroup_id((long) datas.get(0)
										.getCg_id());
								groups.setLocal_unread(0);
								groups.setTitle(chatInfo.title);
								groups.setP2p(chatInfo.p2p);
								groups.class_id = chatInfo.class_id;
								mGroupDbUtils.insertGroupCheckClassId(groups);
								sendGroupsSession((int) groups.getG_cgroup_id()
										.longValue());
								AppContext
										.getInstance()
										.mNotificationUtils
										.pushChatMessage(
												datas.get(datas.size() - 1),
												chatInfo.title, 0);
							}
						}
						mGroupDbUtils.resetGroupsLocalUnread(groupid,
								datas.size());
					} else {
						// Groups outside the current class only get a notification; nothing is
						// stored and no unread count changes.
						ChatGroupInfo chatInfo = getChatGroupsInfo(datas.get(0));
						if (chatInfo != null) {
							AppContext
									.getInstance()
									.mNotificationUtils
									.pushChatMessage(datas.get(datas.size() - 1),
											chatInfo.title, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns cached info or fetches it with cgroup_id as the only query parameter. A result is
	 * cached and returned only when the response code equals e0000, ignoring case, and carries
	 * data; anything else returns null and is fetched again next time.
	 */
	public ChatGroupInfo getChatGroupsInfo(GroupsChat groupsChat) {
		ChatGroupInfo gpInfo = mChatGroupInfoList.get(groupsChat.getCg_id());
		if (gpInfo == null) {
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("cgroup_id", "" + groupsChat.getCg_id());
			String result = AppContext
					.getInstance()
					.mNetManager
					.sendHttpGetRequest("chat_groups/info", params);
			ChatGroupInfoHandler handler = new Gson().fromJson(result,
					ChatGroupInfoHandler.class);
			if (handler != null && "e0000".equalsIgnoreCase(handler.code)) {
				gpInfo = handler.data;
				if (gpInfo != null) {
					if (mChatGroupInfoList.size() > MAX_CHATINFOLIST_SIZE) {
						mChatGroupInfoList.remove(mChatGroupInfoList
								.firstKey());
					}
					mChatGroupInfoList.put(groupsChat.getCg_id(), gpInfo);
				}
			}
		}
		return gpInfo;
	}

	/**
	 * Tells each client that a new session exists, passing the group id as arg1; dead clients are
	 * removed the same way as in sendGroupsChatNotice.
	 */
	private void sendGroupsSession(int groupId) {
		for (Iterator<Messenger> messengerIterator = mClients.iterator(); messengerIterator
				.hasNext();) {
			Messenger messenger = messengerIterator.next();
			try {
				Message msg = Message.obtain(null, WebSocketService.MSG_SET_HAS_NEW_SESSION, groupId, 0);
				messenger.send(msg);
			} catch (RemoteException e) {
				// The client is dead. Remove it from the list.
				messengerIterator.remove();
			}
		}
	}
}
