/*
 * Adds a list of MessageRefresh entries as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.MessageRefresh;

import java.util.List;

/**
 * 刷新最新聊天记录
 */
public class MessageRrefreshHanlder extends JsonHandler {
	private static final long serialVersionUID = -541810462140578486L;
	public List<MessageRefresh> data;
}
