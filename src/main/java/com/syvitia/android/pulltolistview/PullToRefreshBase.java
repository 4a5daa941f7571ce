/*
 * Lays out the header, the wrapped refreshable view and the footer in one vertical column. The
 * header and footer are sized to half of this layout's height and hidden by equal negative
 * padding. onInterceptTouchEvent takes over a vertical drag once the subclass reports that the
 * list is at its start or end, and onTouchEvent then turns finger travel into this layout's own
 * scrollY. The state moves from RESET through PULL_TO_REFRESH and RELEASE_TO_REFRESH to
 * REFRESHING, and back to RESET on release or onRefreshComplete. Each step relabels the active
 * LoadingLayout and, where needed, animates scrollY through the Scroller and computeScroll.
 */
package com.syvitia.android.pulltolistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical pull-to-refresh container. The refreshable view fills this layout; a header above and
 * a footer below it are hidden by negative padding and come into sight when the layout scrolls.
 * A pull past the header's (or footer's) row height and a release start a refresh, which lasts
 * until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this, so a 300 px drag scrolls 150 px and the furthest pull is
	 * half the layout height.
	 */
	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	public static enum Mode {
		/** No pulling at all. */
		DISABLED,
		/** Pull down from the top of the list. */
		PULL_FROM_START,
		/** Pull up from the bottom of the list. */
		PULL_FROM_END,
		/** Both ends. */
		BOTH;

		/** Older name of {@link #PULL_FROM_END}. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	private static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Called when a pull is released into a refresh, whichever end it came from.
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called when a pull is released into a refresh, with one method per end.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	private int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;
	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * The end the current or last pull came from; it differs from mMode only when mMode is BOTH.
	 */
	private Mode mCurrentMode;
	/**
	 * Half the layout height in pixels; 0 until the first size change.
	 */
	private int mMaximumPullScroll;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private Scroller mScroller;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Builds the view that is wrapped, given the attributes of this layout.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true when the refreshable view shows its very start, so a pull down may begin
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * @return true when the refreshable view shows its very end, so a pull up may begin
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Sets the labels of the header and the footer together.
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Only one kind of listener is held at a time; setting either one clears the other.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends the refresh in progress and scrolls the header or footer out of sight again.
	 */
	public final void onRefreshComplete() {
		// Calls in any other state are ignored, so a late or repeated completion cannot stop a
		// pull in progress.
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// An up or cancel ends any drag without taking the event, so the child still sees the
			// gesture finish.
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later event goes straight to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				// While refreshing, the list itself does not scroll.
				if (mState == State.REFRESHING) {
					return true;
				}
				if (isReadyForPull()) {
					final float y = event.getY(), x = event.getX();
					final float diff = y - mLastMotionY;
					final float absDiff = Math.abs(diff);
					// A drag starts only past the touch slop and only when the move is mainly
					// vertical. With a 16 px slop, for example, a move 20 px down and 5 px across
					// qualifies.
					if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
						if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
							// Only the last position moves; mInitialMotionY stays at the down
							// point, so the slop counts toward the pull.
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							// In BOTH, the direction of this first move decides whether the header
							// or the footer is used.
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_START;
							}
						} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
							mLastMotionY = y;
							mLastMotionX = x;
							mIsBeingDragged = true;
							if (mMode == Mode.BOTH) {
								mCurrentMode = Mode.PULL_FROM_END;
							}
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					// Set only when the list is at an edge; otherwise the old reference point
					// stays.
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					mIsBeingDragged = false;
				}
				break;
			}
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!mMode.permitsPullToRefresh()) {
			return false;
		}
		if (mState == State.REFRESHING) {
			return true;
		}
		// A down that touches a screen edge is not handled.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					mLastMotionX = event.getX();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					mLastMotionY = mInitialMotionY = event.getY();
					mLastMotionX = event.getX();
					// Claiming the down makes the later moves of this gesture arrive here.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					// A release past the threshold starts a refresh only when a listener is set;
					// otherwise the pull just springs back.
					if (mState == State.RELEASE_TO_REFRESH
							&& (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
						setState(State.REFRESHING);
						return true;
					}
					setState(State.RESET);
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			// Keeps frames coming until the Scroller's animation ends.
			postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refreshLoadingViewsSize();
		// The wrapper gets exactly this layout's height, so the header and footer stay outside.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
		if (lp.height != h) {
			lp.height = h;
			mRefreshableViewWrapper.requestLayout();
		}
		// A requestLayout issued while layout is running may not take effect, so another pass is
		// posted to apply the new heights.
		post(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		});
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);

		// Called from the constructor before subclass fields are initialised, so implementations
		// must rely only on the arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Added first; updateUIForMode then puts the header at index 0 and the footer after the
		// wrapper.
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		updateUIForMode();
	}

	private void updateUIForMode() {
		// Before the first size change mMaximumPullScroll is 0, so the layouts start as wrap
		// content and get their real height in onSizeChanged.
		int height = mMaximumPullScroll > 0 ? mMaximumPullScroll : ViewGroup.LayoutParams.WRAP_CONTENT;
		// Each layout is removed before it may be added again, because adding a view that already
		// has a parent throws.
		if (this == mHeaderLayout.getParent()) {
			removeView(mHeaderLayout);
		}
		if (mMode.showHeaderLoadingLayout()) {
			addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		if (this == mFooterLayout.getParent()) {
			removeView(mFooterLayout);
		}
		if (mMode.showFooterLoadingLayout()) {
			addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
		refreshLoadingViewsSize();
		// In BOTH, the header is the default until a drag picks a side.
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	/**
	 * The header and footer are as tall as the furthest pull and hidden by as much negative
	 * padding.
	 */
	private void refreshLoadingViewsSize() {
		// For example, a layout 1000 px tall gives 500 px: header and footer are each 500 px tall
		// with top and bottom padding of -500, so neither shows at scrollY 0.
		mMaximumPullScroll = Math.round(getHeight() / FRICTION);
		int top = 0, bottom = 0;
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.setHeight(mMaximumPullScroll);
			top = -mMaximumPullScroll;
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.setHeight(mMaximumPullScroll);
			bottom = -mMaximumPullScroll;
		}
		// A mode without a header or a footer gets 0 padding on that side.
		setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
	}

	private boolean isReadyForPull() {
		switch (mMode) {
			case PULL_FROM_START:
				return isReadyForPullStart();
			case PULL_FROM_END:
				return isReadyForPullEnd();
			case BOTH:
				// BOTH is ready at either edge; the drag direction in onInterceptTouchEvent then
				// decides which end applies.
				return isReadyForPullEnd() || isReadyForPullStart();
			default:
				return false;
		}
	}

	private LoadingLayout getCurrentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// Pulling up gives a positive scrollY that reveals the footer; pulling down gives a
			// negative one that reveals the header. A down point at 100 and a finger at 400, for
			// example, give -150.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);

		if (newScrollValue != 0) {
			// With a 120 px row, a scroll of up to 120 shows the pull label and anything beyond
			// shows the release label. Moving back within 120 returns to the pull label.
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	private void setHeaderScroll(int value) {
		// Clamped to the header or footer height, so no blank space appears beyond them; there is
		// no clamp while the size is still unknown.
		if (mMaximumPullScroll > 0) {
			value = Math.min(mMaximumPullScroll, Math.max(-mMaximumPullScroll, value));
		}
		// Stops any running animation so that it does not fight the finger.
		mScroller.forceFinished(true);
		scrollTo(0, value);
	}

	private void smoothScrollTo(int scrollValue) {
		mScroller.forceFinished(true);
		final int oldScrollValue = getScrollY();
		if (oldScrollValue != scrollValue) {
			// Animates from the current scrollY; computeScroll applies each step.
			mScroller.startScroll(0, oldScrollValue, 0, scrollValue - oldScrollValue,
					SMOOTH_SCROLL_DURATION_MS);
			postInvalidate();
		}
	}

	private void setState(State state) {
		mState = state;
		switch (state) {
			case RESET:
				// Both layouts are reset, not only the active one, so switching sides in BOTH
				// leaves no stale label.
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				mFooterLayout.reset();
				smoothScrollTo(0);
				break;
			case PULL_TO_REFRESH:
				getCurrentLoadingLayout().pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				getCurrentLoadingLayout().releaseToRefresh();
				break;
			case REFRESHING:
				getCurrentLoadingLayout().refreshing();
				// The header or footer row stays in sight while the refresh runs.
				if (mCurrentMode == Mode.PULL_FROM_END) {
					smoothScrollTo(mFooterLayout.getContentSize());
				} else {
					smoothScrollTo(-mHeaderLayout.getContentSize());
				}
				// The listener runs after the scroll animation has started and after mState is
				// already REFRESHING, so it may call onRefreshComplete at once.
				callRefreshListener();
				break;
		}
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	/**
	 * Forwards each call to both the header and the footer, so labels and drawables match
	 * whichever end is pulled.
	 */
	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mHeaderLayout.setLoadingDrawable(drawable);
			mFooterLayout.setLoadingDrawable(drawable);
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mHeaderLayout.setRefreshingLabel(refreshingLabel);
			mFooterLayout.setRefreshingLabel(refreshingLabel);
		}

		@Override
		public void setPullLabel(CharSequence label) {
			mHeaderLayout.setPullLabel(label);
			mFooterLayout.setPullLabel(label);
		}

		@Override
		public void setReleaseLabel(CharSequence label) {
			mHeaderLayout.setReleaseLabel(label);
			mFooterLayout.setReleaseLabel(label);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mHeaderLayout.setTextTypeface(tf);
			mFooterLayout.setTextTypeface(tf);
		}
	};
}
