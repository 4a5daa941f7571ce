/*
 * One push can carry several kinds at once; any list or repeat_login absent from the message stays
 * null, so each needs its own null check.
 */
package com.syvitia.android.bean;

import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Notice;

import java.io.Serializable;
import java.util.List;

/**
 * WebSocket 推送的一批消息。
 */
public class PushInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<GroupsChat> group_chat;
	public List<Notice> notices;
	public List<Album> albums;
	public RepeatLoginInfo repeat_login;
}
