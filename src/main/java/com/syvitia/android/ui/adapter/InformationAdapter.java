/*
 * Lists parenting news issues on top of JzListAdapter, sorted by cp_issue_id from largest to
 * smallest. appendIssues merges each page, and getSmallerIssueId gives the smallest id for the
 * next request. Each row shows a formatted publish time and a CustomAutoLinearLayout that is
 * rebuilt from the issue's data blocks on every bind.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.home.R;
import com.syvitia.android.ui.widget.CustomAutoLinearLayout;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 育儿资讯列表：按 cp_issue_id 从新到旧排列，每行显示发布时间和该期的内容块。
 */
public class InformationAdapter extends JzListAdapter<Issue> {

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
		// The list refreshes only when merge reports a non-empty page.
		if (merge(issues)) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected List<Issue> items() {
		return datas;
	}

	@Override
	protected long idOf(Issue issue) {
		return issue.cp_issue_id;
	}

	/**
	 * 列表中最小的 cp_issue_id，列表为空时为 0。
	 */
	public long getSmallerIssueId() {
		return smallestId();
	}

	/**
	 * 不查越界：位置越界时抛出异常。
	 */
	@Override
	public Issue getItem(int position) {
		return datas.get(position);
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
		// The date pattern comes from the jz_issue_publish_time string resource.
		holder.mIssueTime.setText(DateFormat.format(mContext.getString(R.string.jz_issue_publish_time), time));
		if (issue.data != null) {
			holder.mInformationContents.setVisibility(View.VISIBLE);
			// 复用的行要先去掉上一期的内容
			holder.mInformationContents.removeAllViews();
			// The loader and data are set before autoLayoutChild, which lays out the children from
			// them.
			holder.mInformationContents.setImageLoader(mImageLoader);
			holder.mInformationContents.setDatas(issue.data);
			holder.mInformationContents.autoLayoutChild();
		} else {
			// The layout is hidden rather than cleared, so a recycled row's old blocks stay in it
			// but are not shown.
			holder.mInformationContents.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView mIssueTime;
		CustomAutoLinearLayout mInformationContents;
	}
}
