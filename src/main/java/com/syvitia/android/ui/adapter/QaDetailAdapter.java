/*
 * Shows a question thread in one list with two row layouts: an optional question row at position 0
 * and reply rows after it. insertProblem and appendQas change the data without refreshing, so
 * callers must call notifyDataSetChanged afterwards. getCount, getItem and getItemViewType all
 * shift reply positions by one while a question is set. getView picks the layout and holder from
 * that view type.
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

import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情：第一行是问题本身，其后按到达顺序列出回答。每个回答带一个举报按钮，
 * 按钮的 tag 为该回答的 qa_post_id (Long)，点击交给 setOnClickListener 设置的监听。
 */
public class QaDetailAdapter extends BaseAdapter {

	private static final int TYPE_PROBLEM = 0;
	private static final int TYPE_REPLY = 1;

	private Context mContext;

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	private Qa mProblem;

	private List<Qa> mReplies = new ArrayList<Qa>();

	/**
	 * May be null. It is attached to each reply's report button when the row is bound.
	 */
	private View.OnClickListener mOnClickListener;

	public QaDetailAdapter(Context context, ImageLoader imageLoader) {
		this.mContext = context;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}

	/**
	 * 设置 (或替换) 第一行显示的问题。
	 */
	public void insertProblem(Qa problem) {
		this.mProblem = problem;
	}

	/**
	 * 回答加在末尾，已列出的同一回答 (同 qa_post_id) 不再重复加入。
	 */
	public void appendQas(List<Qa> qas) {
		if (qas == null) {
			return;
		}
		for (Qa qa : qas) {
			// The duplicate check is a linear scan. A duplicate inside one batch is also skipped,
			// because the earlier copy has already been added.
			if (!containsReply(qa)) {
				mReplies.add(qa);
			}
		}
	}

	private boolean containsReply(Qa qa) {
		for (Qa reply : mReplies) {
			// Both ids are unboxed, so every listed reply and every incoming item needs a non-null
			// qa_post_id.
			if (reply.getQa_post_id().longValue() == qa.getQa_post_id().longValue()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// A question with 3 replies gives 4 rows. With no question set, there are just 3.
		return mReplies.size() + (mProblem != null ? 1 : 0);
	}

	@Override
	public Qa getItem(int position) {
		if (mProblem != null) {
			// With a question set, position 2 maps to mReplies index 1.
			return position == 0 ? mProblem : mReplies.get(position - 1);
		}
		return mReplies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the list from passing a question row's view to a reply, or the
		// reverse, so each holder cast matches its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (mProblem != null && position == 0) ? TYPE_PROBLEM : TYPE_REPLY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		Qa qa = getItem(position);
		if (type == TYPE_PROBLEM) {
			ProblemHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jz_listitem_qadetail_question, null);
				holder = new ProblemHolder();
				holder.mTitle = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
				holder.mText = (TextView) convertView.findViewById(R.id.jz_tv_qa_text);
				holder.mName = (TextView) convertView.findViewById(R.id.jz_tv_qa_name);
				holder.mTime = (TextView) convertView.findViewById(R.id.jz_tv_qa_time);
				convertView.setTag(holder);
			} else {
				holder = (ProblemHolder) convertView.getTag();
			}
			holder.mTitle.setText(qa.getTitle());
			holder.mText.setText(qa.getText());
			holder.mName.setText(qa.getUser_name());
			// The question row has no avatar, so only its text fields are bound.
			holder.mTime.setText(UIUtils.getTimeAgo(qa.getCreated_at(), mContext));
		} else {
			ReplyHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jz_listitem_qadetail_reply, null);
				holder = new ReplyHolder();
				holder.mAvatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
				holder.mName = (TextView) convertView.findViewById(R.id.jz_tv_qa_name);
				holder.mTime = (TextView) convertView.findViewById(R.id.jz_tv_qa_time);
				holder.mText = (TextView) convertView.findViewById(R.id.jz_tv_qa_text);
				holder.mReport = convertView.findViewById(R.id.jz_bt_report);
				convertView.setTag(holder);
			} else {
				holder = (ReplyHolder) convertView.getTag();
			}
			holder.mName.setText(qa.getUser_name());
			holder.mTime.setText(UIUtils.getTimeAgo(qa.getCreated_at(), mContext));
			holder.mText.setText(qa.getText());
			// The default avatar is set first, so a recycled reply row does not keep another
			// user's picture.
			holder.mAvatar.setImageResource(R.drawable.avatar_default);
			if (!TextUtils.isEmpty(qa.getUser_avatar())) {
				mImageLoader.get(qa.getUser_avatar(), holder.mAvatar);
			}
			// The tag and listener are reset on each bind, because a recycled row may have shown a
			// different reply.
			holder.mReport.setTag(qa.getQa_post_id());
			holder.mReport.setOnClickListener(mOnClickListener);
		}
		return convertView;
	}

	private static class ProblemHolder {
		TextView mTitle;
		TextView mText;
		TextView mName;
		TextView mTime;
	}

	private static class ReplyHolder {
		ImageView mAvatar;
		TextView mName;
		TextView mTime;
		TextView mText;
		View mReport;
	}
}
