/*
 * Turns a RecyclerView into a pull-to-refresh and load-more list. The adapter subclass wraps the
 * caller's rows with a header at position 0 and, once there are at least five items, a footer at
 * the end. The view moves the header's top margin and hint text with the drag distance. It calls
 * OnReFreshListener.onRefresh when a long enough pull is released, and onLoad when the last row
 * scrolls into view. Both paths set isLoading, which blocks touches until the caller answers
 * through refreshSuccess; that call resets the header and passes the result on to the footer.
 */
package com.syvitia.android.school;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;

public class RefreshRecyclerView extends RecyclerView {
    /**
     * Pull states: ONE means dragged but not yet far enough, TWO means refreshing, and THREE means
     * far enough to refresh on release. HeaderView.setStatus maps each state to its hint text.
     */
    private static final int STATUS_ONE = 1;
    private static final int STATUS_TWO = 2;
    private static final int STATUS_THREE = 3;
    private int currentStarus =STATUS_ONE;
    private OnReFreshListener onReFreshListener;
    /**
     * The header created by this list's adapter, read from the adapter before use. It stays
     * null until a header holder is created, and touch moves dereference it.
     */
    private HeaderView mHeaderView;
    /**
     * Set again on each ACTION_DOWN by dispatchTouchEvent, and gates whether ACTION_MOVE may pull
     * the header.
     */
    private boolean isCan = true;
    /**
     * Y of the last ACTION_DOWN, used as the baseline for drag distance.
     */
    private int oldY = 0;
    /**
     * True from the moment onRefresh or onLoad is called until refreshSuccess. While it is true,
     * the touch listener consumes touches and onScrolled asks for no further load.
     */
    private boolean isLoading;
    /**
     * Cached lazily from getLayoutManager. The list must use a LinearLayoutManager, or the casts
     * throw ClassCastException.
     */
    private LinearLayoutManager manager;

    private Context context;
    /**
     * Starts false, so onLoad is never requested before refreshSuccess has been called with
     * hasMore true.
     */
    private boolean hasMore;
    /**
     * Cached lazily from getAdapter. The adapter must extend RefreshRecyclerViewAdapter, or the
     * cast throws.
     */
    private RefreshRecyclerViewAdapter adapter;

    public RefreshRecyclerView(Context context) {
        super(context);
        this.context =context;
        init();
    }

    public RefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context =context;
        init();
    }

    public RefreshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context =context;
        init();
    }

    private void init() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (manager == null) {
                    manager = (LinearLayoutManager) getLayoutManager();
                }
                if (adapter == null) {
                    adapter = (RefreshRecyclerViewAdapter) getAdapter();
                }
                int lastPosition = manager.findLastVisibleItemPosition();
                // Example: 7 content items give getItemCount 9, so reaching position 8 (the
                // footer) triggers a load. With 3 items there is no footer, and the last content
                // row at position 3 triggers it.
                if (lastPosition == adapter.getItemCount() - 1) {
                    if (!isLoading&&hasMore) {
                        RefreshRecyclerView.this.scrollToPosition(lastPosition);
                        if (onReFreshListener != null) {
                            onReFreshListener.onLoad();
                            // isLoading is set only when a listener exists. Without a listener,
                            // this check repeats on every scroll at the bottom.
                            isLoading = true;
                        }
                    }
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                System.out.println("isLoading--->" + isLoading);
                // Returning true consumes the event before onTouchEvent runs, so the list neither
                // scrolls nor pulls while a refresh or load is pending. dispatchTouchEvent still
                // runs and records ACTION_DOWN.
                return isLoading;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (manager == null) {
            manager = (LinearLayoutManager) getLayoutManager();
        }
        // Read again on every event, because the adapter replaces its header whenever it creates a
        // header holder.
        mHeaderView = headerView();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while refreshing, and also when the down event did not arm
                // pulling. Upward drags leave the header where it is.
                if (isCan && currentStarus != STATUS_TWO) {
                    //这里是为了手势的偏移量，进行判断
                    if (e.getY() - oldY > 0) {
                        //这里是为了让刷新有一个过程在进行
                        int distance = (int) (e.getY() - oldY) - ScreenUtils.dp2px(context, 65);
                        // Example: if 65dp converts to 195px, a 250px drag gives distance 55, so
                        // the header sits 55px low and the state becomes THREE. A 100px drag gives
                        // -95, leaving the header partly hidden in state ONE.
                        mHeaderView.setTopMargin(distance);
                        if (distance >= 0) {
                            mHeaderView.setStatus(STATUS_THREE);
                            currentStarus =STATUS_THREE;
                        }else {
                            mHeaderView.setStatus(STATUS_ONE);
                            currentStarus =STATUS_ONE;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A short pull hides the header again. A pull past the threshold switches to
                // refreshing, pins the header at margin 0 and asks the listener to refresh. In
                // state TWO, release changes nothing until refreshSuccess.
                if (currentStarus == STATUS_ONE) {
                    mHeaderView.setTopMargin(-ScreenUtils.dp2px(context, 65));
                } else if (currentStarus == STATUS_THREE) {
                    currentStarus =STATUS_TWO;
                    mHeaderView.setStatus(currentStarus);
                    mHeaderView.setTopMargin(0);
                    if (onReFreshListener != null) {
                        onReFreshListener.onRefresh();
                        isLoading = true;
                    }
                }
                break;
        }
        // The event is always passed on, so the list keeps scrolling while the header is pulled.
        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (manager == null) {
            manager = (LinearLayoutManager) getLayoutManager();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Becomes the baseline that onTouchEvent subtracts from each move's y.
                oldY = (int) ev.getY();
                isCan = false;
                int position = manager.findFirstVisibleItemPosition();
                // Pulling is armed only when first visible position is 1 and that item's view starts
                // at or below the top edge. isCan stays false otherwise until refreshSuccess.
                if (position == 1) {
                    View view = manager.findViewByPosition(position);
                    if (view.getTop() >= 0) {
                        isCan = true;
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Subclasses supply content through the methods with plural names. This class maps list
     * positions onto them, with position 0 for the header and, from five items up, the last
     * position for the footer.
     */
    public abstract static class RefreshRecyclerViewAdapter extends Adapter<ViewHolder> {

        protected abstract ViewHolder onCreateViewHolders(ViewGroup parent, int viewType);

        protected abstract void onBindViewHolders(ViewHolder holder, int position);

        protected abstract int getItemCounts();

        protected abstract int getItemViewTypes(int position);

        /**
         * View type values kept for header and footer. getItemViewTypes must return neither, or a
         * content row would be built as header or footer.
         */
        private static final int TYPE_HEADER = 333333;
        private static final int TYPE_FOOTER = 555555;
        private OnReLoadClickListener onReLoadClickListener;
        /**
         * Replaced each time a header holder is created. RefreshRecyclerView reads it through
         * headerView().
         */
        private HeaderView mHeaderView;

        public static final int BOTTON_SHOW_TYPE_ONE =0;
        public static final int BOTTON_SHOW_TYPE_TWO =1;
        public static final int BOTTON_SHOW_TYPE_THREE =2;
        /**
         * Footer state: ONE shows the spinner, TWO shows the load-failed text that can be tapped
         * to reload, and THREE shows the no-more text. hideLoad sets it.
         */
        public  int bottomType =BOTTON_SHOW_TYPE_ONE;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            if (viewType == TYPE_HEADER) {
                mHeaderView = new HeaderView(parent.getContext());
                viewHolder = new HeaderHolder(mHeaderView);
                // Must follow HeaderHolder construction, which installs the
                // LinearLayout.LayoutParams that initTopmargin casts to. The header starts hidden
                // 65dp above its slot.
                mHeaderView.initTopmargin(-ScreenUtils.dp2px(parent.getContext(), 65));
            } else if (viewType == TYPE_FOOTER) {
                viewHolder = new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, null));
            } else {
                viewHolder = onCreateViewHolders(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int viewtype = getItemViewType(position);
            if (viewtype == TYPE_HEADER || viewtype == TYPE_FOOTER) {
                if (viewtype == TYPE_FOOTER) {
                    final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
                    switch (bottomType) {
                        case BOTTON_SHOW_TYPE_ONE:
                            loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                            loadMoreHolder.mHintText.setVisibility(View.GONE);
                            break;
                        case BOTTON_SHOW_TYPE_TWO:
                            loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                            loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                            loadMoreHolder.mHintText.setText("加载失败，点击重新加载");
                            break;
                        case BOTTON_SHOW_TYPE_THREE:
                            loadMoreHolder.mProgressBar.setVisibility(View.GONE);
                            loadMoreHolder.mHintText.setVisibility(View.VISIBLE);
                            loadMoreHolder.mHintText.setText("没有更多了");
                            break;
                    }
                    // The listener is replaced on every bind. Taps act only in the failed state,
                    // and they switch the footer back to the spinner without changing bottomType,
                    // which stays TWO until hideLoad runs.
                    loadMoreHolder.mHintText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (onReLoadClickListener != null&&bottomType ==BOTTON_SHOW_TYPE_TWO) {
                                onReLoadClickListener.onLoad();
                                loadMoreHolder.mHintText.setVisibility(View.GONE);
                                loadMoreHolder.mProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            } else {
                // Content holders get position - 1, so content index 0 is list position 1.
                onBindViewHolders(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            int size = getItemCounts();
            // Example: 3 items give 4 rows (header plus content), and 7 items give 9 rows with the
            // footer at position 8.
            if (size >= 5) {
                return size + 2;
            }
            return size + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // getItemViewTypes receives the list position itself, header included, whereas
            // onBindViewHolders gets position - 1. Below five items, position getItemCounts() + 1
            // lies past the end and is never asked for.
            return position == 0 ? TYPE_HEADER : (position == getItemCounts() + 1) ? TYPE_FOOTER : getItemViewTypes(position);
        }


        public void hideLoad(boolean success,boolean hasMore) {
            if(success){
                if(hasMore){
                    bottomType  = BOTTON_SHOW_TYPE_ONE;
                }else{
                    bottomType  = BOTTON_SHOW_TYPE_THREE;
                }
            }else {
                bottomType  = BOTTON_SHOW_TYPE_TWO;
            }
            // Only lists that have a footer are notified. getItemCount() - 1 is the footer's
            // position, for example 8 for 7 items.
            if (getItemCounts() >= 5) {
                notifyItemChanged(getItemCount() - 1);
            }
        }
        public void setOnReLoadClickListener(OnReLoadClickListener onReLoadClickListener){
            this.onReLoadClickListener = onReLoadClickListener;
        }

        public interface OnReLoadClickListener{
            void onLoad();
        }
    }

    public static class HeaderHolder extends ViewHolder {
        private LinearLayout mRootView;

        public HeaderHolder(View itemView) {
            super(itemView);
            mRootView = (LinearLayout) itemView.findViewById(R.id.mRootView);
            // Width MATCH_PARENT and height WRAP_CONTENT are applied both to the inner root and to
            // the item view. The item view's LinearLayout params are what initTopmargin later
            // casts.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mRootView.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams2);
        }
    }

    public static class HeaderView extends LinearLayout {
        private TextView mHintText;

        public HeaderView(Context context) {
            super(context);
            init(context);
        }

        public HeaderView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init(context);

        }

        public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        private void init(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.refresh_recyclervuew_header_view, null);
            mHintText = (TextView) view.findViewById(R.id.mHintText);
            addView(view);
        }

        public void setTopMargin(int margin) {
            // Casts to RecyclerView.LayoutParams, which the view holds once RecyclerView has bound
            // it. initTopmargin covers the earlier moment, while the LinearLayout params from
            // HeaderHolder are still in place.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.topMargin = margin;
            setLayoutParams(lp);
        }

        public void initTopmargin(int margin) {
            LinearLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.topMargin = margin;
            setLayoutParams(lp);
        }

        public void setStatus(int status) {
            switch (status) {
                case STATUS_ONE:
                    mHintText.setText("下拉刷新...");
                    break;
                case STATUS_TWO:
                    mHintText.setText("正在刷新...");
                    break;
                case STATUS_THREE:
                    mHintText.setText("释放刷新");
                    break;
            }
        }
    }



    /**
     * Ends both pull-to-refresh and load-more. It hides the header, re-arms pulling and loading,
     * and updates the footer state. The adapter must be set. An answer that comes before the
     * list's first layout finds no header yet, and there is none to hide.
     */
    public void refreshSuccess(boolean success,boolean hasMore) {
        // Resetting to ONE lets the next drag start in the pull state rather than refreshing.
        currentStarus =STATUS_ONE;
        mHeaderView = headerView();
        if (mHeaderView != null) {
            mHeaderView.setTopMargin(-ScreenUtils.dp2px(context,65));
            mHeaderView.setStatus(currentStarus);
        }
        isCan = true;
        if(adapter ==null){
            adapter = (RefreshRecyclerViewAdapter) getAdapter();
        }
        this.hasMore =hasMore;
        // Clearing isLoading stops the touch listener from consuming events and allows onScrolled
        // to request another load.
        isLoading = false;
        adapter.hideLoad(success,hasMore);

    }

    private HeaderView headerView() {
        Adapter a = getAdapter();
        // Returns null when no adapter is set, when the adapter is not a
        // RefreshRecyclerViewAdapter, or before it has created a header holder.
        return a instanceof RefreshRecyclerViewAdapter ? ((RefreshRecyclerViewAdapter) a).mHeaderView : null;
    }

    public void setOnReFreshListener(OnReFreshListener onReFreshListener){
        this.onReFreshListener = onReFreshListener;
    }

    public static class LoadMoreHolder extends ViewHolder {
        public ProgressBar mProgressBar;
        public TextView mHintText;
        public FrameLayout mRootView;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            mHintText = (TextView) itemView.findViewById(R.id.mLoadHintText);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.mProgressBar);
            mRootView = (FrameLayout) itemView.findViewById(R.id.mRootView);
            // The footer root gets full width and a fixed height of 30dp.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(itemView.getContext(), 30));
            mRootView.setLayoutParams(layoutParams);
        }
    }



    /**
     * onRefresh follows a released pull, and onLoad follows a scroll to the last row. Each must be
     * answered with refreshSuccess, or isLoading stays true and touches stay blocked.
     */
    public interface OnReFreshListener {
        void onRefresh();
        void onLoad();
    }




}
