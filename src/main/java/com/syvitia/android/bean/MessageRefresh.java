/*
 * Counts for the notice given by message_id; fields missing from the answer read 0.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 通知的已读、未读及评论数刷新。
 */
public class MessageRefresh implements Serializable {

	private static final long serialVersionUID = 1L;

	public int message_id;
	public int reads;
	public int unreads;
	public int discussions;
}
