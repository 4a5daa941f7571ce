/*
 * Public fields with no logic; an absent key leaves p2p and class_id at 0, and a p2p of 0 reads as
 * a group chat.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 聊天群组信息 (chat_groups/info 的 data)，Gson 按字段名填充。
 */
public class ChatGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String avatar_url;
	public int p2p;//1 单聊 0 群聊
	public int class_id;
}
