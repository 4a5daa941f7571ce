/*
 * Adds a list of GroupsChat entries as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.GroupsChat;

import java.util.List;

/**
 * 聊天历史
 */
public class MessageHandler extends JsonHandler {
	private static final long serialVersionUID = 4268071501060539785L;
	public List<GroupsChat> data;
}
