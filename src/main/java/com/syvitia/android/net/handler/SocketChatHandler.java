/*
 * Adds a list of plain strings as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import java.util.List;

public class SocketChatHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public List<String> data;
}
