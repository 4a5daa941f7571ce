/*
 * Read-only holder exposed through getters. created_at is in seconds, so multiply it by 1000
 * before handing it to Date or other millisecond APIs.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一条评论 (通知或相册媒体的评论)，created_at 为秒数。
 */
public class CommentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int discussion_id;
	private String name;
	private String avatar;
	private String content;
	private long created_at;

	public int getDiscussion_id() {
		return discussion_id;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public long getCreated_at() {
		return created_at;
	}
}
