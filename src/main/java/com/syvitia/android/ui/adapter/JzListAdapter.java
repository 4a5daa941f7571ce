/*
 * Subclasses supply the backing list through items() and the sort key through idOf. merge, indexOf
 * and smallestId all read through these two hooks, so they work on whatever list items() returns
 * at call time. smallestId relies on merge having left the list in sorted order.
 */
package com.syvitia.android.ui.adapter;

import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 育儿各列表共用的部分：列表按条目 id 从新到旧 (从大到小) 排列，合并一页时已有的同 id 条目被替换，
 * 其余加入。子类给出它持有的列表和条目的 id。
 */
public abstract class JzListAdapter<T> extends BaseAdapter {

	/**
	 * 子类持有的列表。
	 */
	protected abstract List<T> items();

	/**
	 * 条目的 id，列表按它从大到小排列。
	 */
	protected abstract long idOf(T item);

	/**
	 * 合并一页：已有的同 id 条目被替换，其余加入，再按 id 从大到小排序。不刷新。
	 * 这一页为 null 或为空时什么也不做，返回 false。
	 */
	protected boolean merge(List<T> page) {
		if (page == null || page.size() == 0) {
			return false;
		}
		List<T> items = items();
		for (T item : page) {
			// Matching is by id only and uses a linear scan, so a page of m items against n listed
			// items costs about n times m comparisons. A repeated id within one page replaces the
			// earlier copy.
			int index = indexOf(item);
			if (index > -1) {
				items.set(index, item);
			} else {
				items.add(item);
			}
		}
		Collections.sort(items, new Comparator<T>() {
			@Override
			public int compare(T lhs, T rhs) {
				// The arguments are swapped to sort in descending order. For example, ids 5, 9, 7
				// become 9, 7, 5.
				return Long.compare(idOf(rhs), idOf(lhs));
			}
		});
		return true;
	}

	protected int indexOf(T item) {
		List<T> items = items();
		for (int i = 0; i < items.size(); i++) {
			if (idOf(items.get(i)) == idOf(item)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 列表中最小的 id (即最后一条的)，列表为空时为 0。
	 */
	protected long smallestId() {
		List<T> items = items();
		if (items.size() == 0) {
			return 0;
		}
		return idOf(items.get(items.size() - 1));
	}

	public void clear() {
		items().clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items().size();
	}

	/**
	 * 位置越界 (如点到列表头) 时返回 null。
	 */
	@Override
	public T getItem(int position) {
		if (position < 0 || position >= items().size()) {
			return null;
		}
		return items().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not item ids, so they shift when a page merges in.
		return position;
	}
}
