package com.syvitia.android.pulltolistview;

import android.view.View;

/**
 * Lets the pull-to-refresh wrapper pass empty-view calls through to the adapter view it wraps.
 */
public interface EmptyViewMethodAccessor {

	/** 
	 * Calls the {@link android.widget.AdapterView#setEmptyView(View)}
	 * method on the PullToRefreshAdapterViewBase's internal Adapter View.
	 * 
	 * @param emptyView - Empty View to be used 
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * This is a bit of a hack. It calls through to the protected
	 * method in {@link android.widget.AdapterView#setEmptyView(View)}.
	 * 
	 * @param emptyView - Empty View to be used 
	 */
	public void setEmptyViewInternal(View emptyView);
}
