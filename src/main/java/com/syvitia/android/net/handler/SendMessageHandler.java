/*
 * Adds one GroupsChat entry as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.GroupsChat;

/**
 * 发送消息
 */
public class SendMessageHandler extends JsonHandler {
	private static final long serialVersionUID = 1948137307785108971L;
	public GroupsChat data;
}
