/*
 * Adds one ChatGroupInfo as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.ChatGroupInfo;

public class ChatGroupInfoHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public ChatGroupInfo data;
}
