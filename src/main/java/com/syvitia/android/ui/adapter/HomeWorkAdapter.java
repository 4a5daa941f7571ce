/*
 * Lists homework items on top of JzListAdapter, which keeps them sorted by cp_esr_homework_id from
 * largest to smallest and merges pages by that id. appendHomeWorks feeds pages in, and
 * refreshHomeworkAttend swaps in a single updated item. getSmallerHomeworkId gives the smallest id
 * for loading the next page. getView binds the title, the participant count and a cover sized to
 * the screen width.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.home.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 养育功课列表：按 cp_esr_homework_id 从新到旧排列，每行显示封面、标题和参与人数。
 */
public class HomeWorkAdapter extends JzListAdapter<Homework> {

	/**
	 * This list is public. Writes that bypass merge can break the descending order that
	 * getSmallerHomeworkId depends on.
	 */
	public List<Homework> datas = new ArrayList<Homework>();

	private ImageLoader mImageLoader;

	private LayoutInflater mInflater;

	public HomeWorkAdapter(Context context, ImageLoader imageLoader) {
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 合并一页功课：已有的同 id 功课被替换，其余加入，再按 id 从大到小排序并刷新。
	 */
	public void appendHomeWorks(List<Homework> homeworks) {
		// The list refreshes only when merge reports a non-empty page.
		if (merge(homeworks)) {
			notifyDataSetChanged();
		}
	}

	@Override
	protected List<Homework> items() {
		return datas;
	}

	@Override
	protected long idOf(Homework homework) {
		return homework.cp_esr_homework_id;
	}

	/**
	 * 看过功课后服务器返回的新数据 (参与人数已变) 替换列表中的同一功课。
	 */
	public void refreshHomeworkAttend(Homework homework) {
		if (homework == null) {
			return;
		}
		// indexOf matches by cp_esr_homework_id, so an item not already listed is ignored rather
		// than added. The order stays the same because the id does not change.
		int index = indexOf(homework);
		if (index > -1) {
			datas.set(index, homework);
			notifyDataSetChanged();
		}
	}

	/**
	 * 列表中最小的 cp_esr_homework_id，列表为空时为 0。
	 */
	public Long getSmallerHomeworkId() {
		// The long result is boxed into a Long, so this never returns null.
		return smallestId();
	}

	/**
	 * 不查越界：位置越界时抛出异常。
	 */
	@Override
	public Homework getItem(int position) {
		return datas.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_homework, null);
			holder = new ViewHolder();
			holder.mCover = (ImageView) convertView.findViewById(R.id.jz_iv_homework_cover);
			holder.mTitle = (TextView) convertView.findViewById(R.id.jz_tv_homework_title);
			holder.mAttend = (TextView) convertView.findViewById(R.id.jz_tv_homework_attend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Homework homework = datas.get(position);
		holder.mTitle.setText(homework.getTitle());
		// An attend value of 12 shows "12人参与".
		holder.mAttend.setText(homework.getAttend() + "人参与");
		// 封面按原图宽高比铺满屏宽
		UIUtils.setImageViewSize(holder.mCover, homework.getImage_h(), homework.getImage_w(), AppContext.mScreenWidth);
		// The default cover is set before loading, so a recycled row does not keep another item's
		// image.
		holder.mCover.setImageResource(R.drawable.jz_cover_default);
		mImageLoader.get(homework.getCover_url(), holder.mCover);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mCover;
		TextView mTitle;
		TextView mAttend;
	}
}
