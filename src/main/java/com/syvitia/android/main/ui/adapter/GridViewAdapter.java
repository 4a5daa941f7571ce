/*
 * Adapter for a GridView of tab entries that recycles cell views through a ViewHolder kept in each
 * view's tag. The cell count comes from iconName, and each cell reads the same index from both
 * arrays.
 */
package com.syvitia.android.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;

/**
 * Grid of tab entries: cell i shows icon[i] above iconName[i]. Both arrays must have the same
 * length.
 */
public class GridViewAdapter extends BaseAdapter {

	private String[] iconName;
	private int[] icon;
	private LayoutInflater mLayoutInflater;

	public GridViewAdapter(Context context, String[] iconName, int[] icon) {
		super();
		this.iconName = iconName;
		this.icon = icon;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Only iconName sets the count; a shorter icon array throws ArrayIndexOutOfBoundsException
		// in getView.
		return iconName.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the label text, and its id is simply its position.
		return iconName[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			// A recycled cell already carries its holder in its tag, so no findViewById lookups
			// are repeated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Inflated without a parent, so the root layout params in the item layout are not
			// applied.
			convertView = mLayoutInflater.inflate(R.layout.gridview_item_tab, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_tab_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_tab_name);
			convertView.setTag(holder);
		}
		holder.mIcon.setImageResource(icon[position]);
		holder.mName.setText(iconName[position]);
		return convertView;
	}

	private class ViewHolder {
		public ImageView mIcon;
		public TextView mName;
	}
}
