/*
 * total counts every comment while list holds one page, so the list's size can be below total;
 * list stays null when the answer has none.
 */
package com.syvitia.android.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一页评论及评论总数，g_id 为被评论的通知/媒体id。
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public int g_id;
	private int total;
	private List<CommentItem> list;

	public int getTotal() {
		return total;
	}

	public List<CommentItem> getList() {
		return list;
	}
}
