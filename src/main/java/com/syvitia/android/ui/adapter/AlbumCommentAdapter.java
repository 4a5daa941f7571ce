/*
 * Shows album photo and video comments, reusing NotifyCommentAdapter's rows and data handling
 * without change.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;

import com.syvitia.android.utils.ImageLoader;

/**
 * 相册图片/视频的评论列表，行的样式和数据与通知评论相同。
 */
public class AlbumCommentAdapter extends NotifyCommentAdapter {

	public AlbumCommentAdapter(Context context, ImageLoader imageLoader) {
		super(context, imageLoader);
	}
}
