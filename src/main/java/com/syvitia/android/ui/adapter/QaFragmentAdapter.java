/*
 * Lists questions on top of JzListAdapter, sorted by qa_post_id from largest to smallest.
 * appendQas merges pages, and getSmallerQaPostId gives the smallest id for the next request. The
 * type string passed to the constructor stays fixed for the adapter's life and decides in getView
 * whether the asker's details are shown. getItem is inherited, so out-of-range positions return
 * null.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答列表：按 qa_post_id 从新到旧排列，每行显示提问人头像和名字、问题标题、描述、时间和回答数。
 * "我的问题" (type_my) 一栏不显示提问人。
 */
public class QaFragmentAdapter extends JzListAdapter<Qa> {

	private static final String TYPE_MY = "type_my";

	public List<Qa> datas = new ArrayList<Qa>();

	private ImageLoader mImageLoader;

	private Context mContext;

	/**
	 * Compared with TYPE_MY on every bind. Any other value, including null, shows the asker.
	 */
	private String mType;

	private LayoutInflater mInflater;

	public QaFragmentAdapter(ImageLoader imageLoader, Context context, String type) {
		this.mImageLoader = imageLoader;
		this.mContext = context;
		this.mType = type;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 合并一页问题：已有的同 id 问题被替换，其余加入，再按 id 从大到小排序并刷新。
	 */
	public void appendQas(List<Qa> qas) {
		// The list refreshes only when merge reports a non-empty page.
		if (merge(qas)) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected List<Qa> items() {
		return datas;
	}

	@Override
	protected long idOf(Qa qa) {
		// The id is unboxed to long, so a question with a null qa_post_id cannot be merged or
		// looked up.
		return qa.getQa_post_id();
	}

	/**
	 * 列表中最小的 qa_post_id，列表为空时为 0。
	 */
	public long getSmallerQaPostId() {
		return smallestId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_qa, null);
			holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
			holder.mTitle = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
			holder.mText = (TextView) convertView.findViewById(R.id.jz_tv_qa_text);
			holder.mName = (TextView) convertView.findViewById(R.id.jz_tv_qa_name);
			holder.mTime = (TextView) convertView.findViewById(R.id.jz_tv_qa_time);
			holder.mReplies = (TextView) convertView.findViewById(R.id.jz_tv_qa_replies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Qa qa = datas.get(position);
		holder.mTitle.setText(qa.getTitle());
		holder.mText.setText(qa.getText());
		if (TYPE_MY.equals(mType)) {
			holder.mAvatar.setVisibility(View.GONE);
			holder.mName.setVisibility(View.GONE);
		} else {
			// Visibility is set in both branches, so a row's state never depends on what it showed
			// before.
			holder.mAvatar.setVisibility(View.VISIBLE);
			holder.mName.setVisibility(View.VISIBLE);
			holder.mName.setText(qa.getUser_name());
			holder.mAvatar.setImageResource(R.drawable.avatar_default);
			if (!TextUtils.isEmpty(qa.getUser_avatar())) {
				mImageLoader.get(qa.getUser_avatar(), holder.mAvatar);
			}
		}
		holder.mTime.setText(UIUtils.getTimeAgo(qa.getCreated_at(), mContext));
		// A reply count of 4 shows "4个回答".
		holder.mReplies.setText(qa.getReply_count() + "个回答");
		return convertView;
	}

	private static class ViewHolder {
		ImageView mAvatar;
		TextView mTitle;
		TextView mText;
		TextView mName;
		TextView mTime;
		TextView mReplies;
	}
}
