/*
 * Supplies a RefreshListView as the refreshable child of PullToRefreshBase and tells the base when
 * a pull may start at either end. The base asks isReadyForPullStart and isReadyForPullEnd. These
 * read the list's adapter, its visible positions and its child bounds, and both answer true
 * whenever there is no adapter or it is empty. The adapter, item click and scroll setters pass
 * straight through to the inner list held in mRefreshableView. setEmptyView also places the empty
 * view in the wrapper around that list.
 */
package com.syvitia.android.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.syvitia.android.ui.widget.RefreshListView;

/**
 * Pull-to-refresh around a {@link RefreshListView}. The list always carries one empty,
 * unselectable header row, so item click positions run one ahead of the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<RefreshListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RefreshListView createRefreshableView(Context context, AttributeSet attrs) {
		RefreshListView lv = new RefreshListView(context, attrs);
		// The inner list takes the layout's attributes (divider, selector...) but not its id.
		lv.setId(android.R.id.list);
		FrameLayout headerFrame = new FrameLayout(context);
		// Null data and a false isSelectable keep this spacer out of selection and clicks. Because
		// it is a header, it is still counted in getCount and in every position.
		lv.addHeaderView(headerFrame, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		final Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 is the header row, so the first data row is position 1.
		if (mRefreshableView.getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = mRefreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= mRefreshableView.getTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = mRefreshableView.getCount() - 1;
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition - 1) {
			// getChildAt indexes only the children on screen, so the adapter position is shifted
			// by the first visible one: a first visible position of 10 and a last of 14 give child
			// 4.
			final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
			final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
			}
		}
		return false;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	/**
	 * Moves the given view over the list (out of its old parent) and shows it whenever the
	 * adapter is empty.
	 */
	public final void setEmptyView(View newEmptyView) {
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			ViewGroup.LayoutParams lp = newEmptyView.getLayoutParams();
			FrameLayout.LayoutParams frameLp = lp != null
					? new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.CENTER)
					: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			getRefreshableViewWrapper().addView(newEmptyView, frameLp);
		}
		mRefreshableView.setEmptyViewInternal(newEmptyView);
	}
}
