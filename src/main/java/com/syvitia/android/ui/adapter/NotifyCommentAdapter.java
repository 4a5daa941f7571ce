/*
 * Holds the comment rows in one list that addDatas fills, appending older pages or inserting newer
 * ones at a given index. getView binds the name, the content, a relative time from
 * UIUtils.getTimeAgo, and the avatar through the shared ImageLoader. AlbumCommentAdapter reuses
 * this adapter unchanged.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.bean.CommentItem;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类描述：评论列表，每行显示评论人头像、名字、评论时间和内容
 * 
 */
public class NotifyCommentAdapter extends BaseAdapter {

	private Context mContext;

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	/**
	 * This list is never reassigned and only grows through addDatas. Nothing here removes entries.
	 */
	private List<CommentItem> mComments = new ArrayList<CommentItem>();

	public NotifyCommentAdapter(Context context, ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * index 为 -1 (或越界) 时加在末尾，否则从 index 处插入，0 即放到最前面。
	 * 不通知刷新，调用者自己调 notifyDataSetChanged。
	 */
	public void addDatas(List<CommentItem> datas, int index) {
		if (datas == null || datas.size() == 0) {
			return;
		}
		// With 3 comments, index 0 puts the new ones first. Index 3 or 5 appends them, and so does
		// -1.
		if (index < 0 || index > mComments.size()) {
			mComments.addAll(datas);
		} else {
			mComments.addAll(index, datas);
		}
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public CommentItem getItem(int position) {
		// There is no bounds check, so an out-of-range position throws.
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when comments are inserted ahead of them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_comment, null);
			holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_comment_avatar);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_comment_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentItem comment = mComments.get(position);
		holder.mName.setText(comment.getName());
		holder.mContent.setText(comment.getContent());
		// created_at is passed straight to getTimeAgo together with the context.
		holder.mTime.setText(UIUtils.getTimeAgo(comment.getCreated_at(), mContext));
		// 复用的行先换回默认头像，有地址时再加载
		holder.mAvatar.setImageResource(R.drawable.avatar_default);
		if (!TextUtils.isEmpty(comment.getAvatar())) {
			mImageLoader.get(comment.getAvatar(), holder.mAvatar);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView mAvatar;
		TextView mName;
		TextView mTime;
		TextView mContent;
	}
}
