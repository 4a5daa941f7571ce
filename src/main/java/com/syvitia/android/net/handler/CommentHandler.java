/*
 * Adds one Comment as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Comment;

public class CommentHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;
	public Comment data;
}
