package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.CustomAutoLinearLayout;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 育儿资讯列表：按 cp_issue_id 从新到旧排列，每行显示发布时间和该期的内容块。
 */
public class InformationAdapter extends BaseAdapter {

	public List<Issue> datas = new ArrayList<Issue>();

	private ImageLoader mImageLoader;

	private Context mContext;

	private LayoutInflater mInflater;

	public InformationAdapter(ImageLoader imageLoader, Context context) {
		this.mImageLoader = imageLoader;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 合并一页资讯：已有的同 id 资讯被替换，其余加入，再按 id 从大到小排序并刷新。
	 */
	public void appendIssues(List<Issue> issues) {
		if (issues == null || issues.size() == 0) {
			return;
		}
		for (Issue issue : issues) {
			int index = indexOf(issue);
			if (index > -1) {
				datas.set(index, issue);
			} else {
				datas.add(issue);
			}
		}
		Collections.sort(datas, new Comparator<Issue>() {
			@Override
			public int compare(Issue lhs, Issue rhs) {
				return Long.compare(rhs.cp_issue_id, lhs.cp_issue_id);
			}
		});
		notifyDataSetChanged();
	}

	private int indexOf(Issue issue) {
		for (int i = 0; i < datas.size(); i++) {
			if (Long.compare(datas.get(i).cp_issue_id, issue.cp_issue_id) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 列表中最小的 cp_issue_id，列表为空时为 0。
	 */
	public long getSmallerIssueId() {
		if (datas.size() == 0) {
			return 0;
		}
		return datas.get(datas.size() - 1).cp_issue_id;
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_information, null);
			holder = new ViewHolder();
			holder.mIssueTime = (TextView) convertView.findViewById(R.id.jz_tv_issue_data);
			holder.mInformationContents = (CustomAutoLinearLayout) convertView.findViewById(R.id.jz_information_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Issue issue = datas.get(position);
		// updated_at 为秒
		long time = issue.updated_at * 1000l;
		holder.mIssueTime.setText(DateFormat.format(mContext.getString(R.string.jz_issue_publish_time), time));
		if (issue.data != null) {
			holder.mInformationContents.setVisibility(View.VISIBLE);
			// 复用的行要先去掉上一期的内容
			holder.mInformationContents.removeAllViews();
			holder.mInformationContents.setImageLoader(mImageLoader);
			holder.mInformationContents.setDatas(issue.data);
			holder.mInformationContents.autoLayoutChild();
		} else {
			holder.mInformationContents.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mIssueTime;
		CustomAutoLinearLayout mInformationContents;
	}
}
