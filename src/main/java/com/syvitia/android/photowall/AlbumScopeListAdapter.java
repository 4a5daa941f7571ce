/*
 * Lists the display names of album visibility options from the albumwall_scope string array and
 * marks one position with a selected icon. Each entry is split on "|", and only its first segment
 * is shown. Rows get rounded-corner backgrounds chosen by position, so the list reads as one
 * grouped block. updateList changes the marked position without notifying, so the caller has to
 * refresh the list for the icon to move.
 */
package com.syvitia.android.photowall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择电子相册可见性 Adapter
 */
public class AlbumScopeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mScopes;
	private LayoutInflater mInflater;
	/**
	 * Index of the marked row; a value outside 0..count-1 leaves no row marked.
	 */
	private int mPos = 0;

	public AlbumScopeListAdapter(Context context, int pos) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mPos = pos;
		initData();
	}

	public void initData() {
		mScopes = new ArrayList<String>();
		String[] scopes = mContext.getResources().getStringArray(
				R.array.albumwall_scope);
		for (String str : scopes) {
			// 每项以“|”分隔，取第一段作为显示名称
			String[] temp = str.split("\\|");
			mScopes.add(temp[0]);
		}
	}

	public void updateList(int pos) {
		mPos = pos;
	}

	@Override
	public int getCount() {
		return mScopes.size();
	}

	@Override
	public Object getItem(int mPosition) {
		return mScopes.get(mPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null != convertView) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.listitem_classlist_layout, null);
			holder = new ViewHolder();
			holder.mScopeContainer = convertView
					.findViewById(R.id.classes_container);
			holder.mScopeName = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			holder.mIsSelectedIcon = (ImageView) convertView
					.findViewById(R.id.iv_selected_icon);
			convertView.setTag(holder);
		}

		setClassNameBackground(holder.mScopeContainer, position);
		if (position == mPos) {
			holder.mIsSelectedIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so row layouts stay the same.
			holder.mIsSelectedIcon.setVisibility(View.INVISIBLE);
		}
		holder.mScopeName.setText(mScopes.get(position));
		return convertView;
	}

	private class ViewHolder {
		public View mScopeContainer;
		public TextView mScopeName;
		public ImageView mIsSelectedIcon;
	}

	/**
	 * 根据item所在位置设置圆角背景
	 */
	private void setClassNameBackground(View mContainer, int position) {
		// A lone row gets the single shape. Otherwise the first row is top, the last is bottom and
		// the rest are middle; for example, with three rows: top, middle, bottom.
		if (mScopes.size() == 1) {
			mContainer.setBackgroundResource(R.drawable.roundcorner_single_selector);
		} else if (position == 0) {
			mContainer.setBackgroundResource(R.drawable.roundcorner_top_selector);
		} else if (position == mScopes.size() - 1) {
			mContainer
					.setBackgroundResource(R.drawable.roundcorner_bottom_selector);
		} else {
			mContainer.setBackgroundResource(R.drawable.roundcorner_middle_selector);
		}
	}
}
