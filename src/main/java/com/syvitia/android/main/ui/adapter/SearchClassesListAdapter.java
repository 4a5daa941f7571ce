/*
 * Adapter for a ListView of class names that recycles rows through a ViewHolder kept in each row's
 * tag. It reads the Classes list by reference, and setDatas can swap in a different list.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.bean.Classes;
import com.syvitia.android.home.R;

import java.util.List;

/**
 * The classes of the school found by the search, one row per class name.
 */
public class SearchClassesListAdapter extends BaseAdapter {

	private List<Classes> classes;
	private LayoutInflater mLayoutInflater;

	public SearchClassesListAdapter(List<Classes> classes, Context context) {
		super();
		// The list is kept by reference; it must not be null, since getCount calls size on it.
		this.classes = classes;
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void setDatas(List<Classes> datas) {
		this.classes = datas;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the Classes object itself, and its id is just its position.
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated without a parent, so the root layout params in the item layout are not
			// applied.
			convertView = mLayoutInflater.inflate(R.layout.listitem_searchclass_list, null);
			holder = new ViewHolder();
			holder.mClassName = (TextView) convertView.findViewById(R.id.tv_class_name);
			convertView.setTag(holder);
		}
		// Only the class name is shown.
		holder.mClassName.setText(classes.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		public TextView mClassName;
	}
}
