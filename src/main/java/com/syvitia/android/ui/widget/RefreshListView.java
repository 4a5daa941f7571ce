/*
 * A ListView that implements EmptyViewMethodAccessor, so the pull-to-refresh wrapper can give it
 * an empty view.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.syvitia.android.pulltolistview.EmptyViewMethodAccessor;

/**
 * The list that PullToRefreshListView wraps; also used on its own as a plain list.
 */
public class RefreshListView extends ListView implements EmptyViewMethodAccessor {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
		// Goes straight to ListView's own handling, which shows the view in place of the list
		// while the adapter is empty.
		super.setEmptyView(emptyView);
	}
}
