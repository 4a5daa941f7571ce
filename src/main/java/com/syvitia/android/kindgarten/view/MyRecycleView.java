/*
 * A vertical RecyclerView whose first row holds a header that can be dragged open and whose last
 * row is a paging footer. dispatchTouchEvent filters each gesture's down event, onTouchEvent turns
 * downward drags into top-margin changes on a content view inside the header, and finger-up snaps
 * that margin to open (0) or closed (minus the small header height). MyRecycleAdapter places the
 * header at position 0 and this view's footer at the end. A scroll listener calls OnLoadListener
 * when the footer row shows, until onLoadComplete clears the loading flag.
 */
package com.syvitia.android.kindgarten.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;

/**
 * 带可下拉展开头部和加载更多脚部的列表
 */

public class MyRecycleView extends RecyclerView {

    /**
     * Static, so every instance of this view shares one flag; updateHeaderHeight and
     * resetSmallHeaderViewHeight set it, and finger-up reads it to choose open or close.
     */
    public static boolean isOpenReady = false;
    private int mScreenHeight;
    /**
     * Screen height minus the small header height in px; onTouchEvent compares the header's bottom
     * edge against it to decide whether a move drags the header.
     */
    private int mLineValue;

    private View mContentView;
    private View mHeaderView;
    private float mDensity;
    private Context mContext;
    private MyRecycleAdapter mAdapter;
    private float mOldY;
    private OnScrollChangeListener onScrollChangeListener;
    private int mHeaderViewHeight;
    private int maxPullHeight = 300;
    private int mSmallHeaderViewHeight;
    /**
     * True only while the current gesture is dragging the header, so finger-up snaps the margin
     * only after such a drag.
     */
    private boolean canReset;
    private LinearLayoutManager mManger;

    public MyRecycleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }


    public void setRecyclerAdapter(MyRecycleAdapter adapter) {
        mAdapter = adapter;
        setAdapter(adapter);
    }

    /**
     * The content view found by resId is sized to the full screen height and starts at the closed
     * margin; for example, a small height of 150 px gives top margin -150. Its parent must be a
     * LinearLayout, because setTopMargin casts its layout params. This must run before any touch
     * arrives, since both touch methods read mHeaderView.
     */
    public void setHeaderView(View headerView, int smallHeaderHeight, int resId) {
        mHeaderView = headerView;
        mHeaderViewHeight = mScreenHeight;
        mContentView = mHeaderView.findViewById(resId);
        mContentView.getLayoutParams().height = mHeaderViewHeight;
        mSmallHeaderViewHeight = ScreenUtils.dp2px(mDensity, smallHeaderHeight);
        setTopMargin(-mSmallHeaderViewHeight);
        mLineValue = mScreenHeight - mSmallHeaderViewHeight;
    }


    /**
     * Moves the header straight to open or closed and overwrites the shared flag, so the next
     * finger-up makes the same choice.
     */
    public void resetSmallHeaderViewHeight(boolean isOpen) {
        isOpenReady = isOpen;
        if (isOpenReady) {
            openMargin(getTopMargin());
        }
        else {
            closeMargin(getTopMargin());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isOpenReady && canReset) {
                    // 如果下拉距离大于或者小于设置距离则回弹
                    openMargin(getTopMargin());

                }
                else if (!isOpenReady && canReset) {
                    closeMargin(getTopMargin());
                }
                canReset = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int curLineValue = mHeaderView.getBottom();
                // Drag when the header's bottom is below the closed line, meaning it is partly
                // open, or when it sits exactly on the line and the finger is more than 10 px
                // below the last recorded Y.
                if (mLineValue < curLineValue || (mLineValue == curLineValue && e.getY() > mOldY + 10)) {

                    canReset = true;
                    // 处理下拉逻辑
                    float startY = mOldY;//按下时的位置
                    float endY = e.getY();//移动时的位置
                    int diffY = (int) (endY - startY);
                    // mOldY advances on every handled move, so diffY is the step since the
                    // previous event, not since the down.
                    mOldY = e.getY();

                    // 设置下拉效果
                    updateHeaderHeight(diffY);
                }
                else {
                    canReset = false;
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean value = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录用户按下时的Y坐标值
                mOldY = ev.getY();
                // A down that starts above the header's bottom edge returns false without
                // dispatching, so Android delivers none of the rest of that gesture to this view.
                // Any other down falls through to normal dispatch.
                if (mOldY < mHeaderView.getBottom()) {
                    value = false;
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            default:
                value = super.dispatchTouchEvent(ev);
                break;
        }
        return value;
    }

    /**
     * Lowers the margin 5 px per recursive call, setting the params and notifying the scroll
     * listener at each step, then pins it at the closed value. With a small height of 150 and a
     * start at 0, it sets 0, -5, ..., -150 and then -150 again. Every step runs within this one
     * call.
     */
    private int closeMargin(final int topMargin) {
        if (topMargin < -mSmallHeaderViewHeight) {
            setTopMargin(-mSmallHeaderViewHeight);
            return 0;
        }
        else {
            setTopMargin(topMargin);
            return closeMargin(topMargin - 5);
        }
    }

    /**
     * Raises the margin 5 px per call until it passes 0, then pins it to 0 and reports
     * onOpen(true). From -150 it sets -150 ... 0, then 0 again. A margin that is already positive
     * is pinned at once.
     */
    private int openMargin(final int topMargin) {
        if (topMargin > 0) {
            setTopMargin(0);
            if (onOpenListener != null) {
                onOpenListener.onOpen(true);
            }
            return 0;
        }
        else {
            setTopMargin(topMargin);
            return openMargin(topMargin + 5);
        }
    }

    private OnOpenListener onOpenListener;

    private void updateHeaderHeight(float diffY) {
        if (diffY > 0) { // 下拉

            // 获取当前TopMargin的值
            int topMargin = getTopMargin();
            // Only downward moves at a negative margin change anything. The last step can
            // overshoot 0: margin -5 plus a scaled step of 12 gives 7, and after that moves are
            // ignored until release.
            if (topMargin < 0) { // 下拉时最大只能等于本身的高度
                // The header is open-ready once the margin is more than 100 px above the closed
                // margin -mSmallHeaderViewHeight. With a 150 px small height, that means above -50.
                if (topMargin > -mSmallHeaderViewHeight + 100) {
                    isOpenReady = true;
                }
                else {
                    isOpenReady = false;
                }
                // 根据当前的TopMar确定拉伸系数
                if (topMargin > maxPullHeight * 0.33333f) {
                    diffY *= 0.5f;
                }
                else if (topMargin > maxPullHeight * 0.16667f) {
                    diffY *= 0.55f;
                }
                else if (topMargin > 0) {
                    diffY *= 0.6f;
                }
                else if (topMargin < 0) {
                    diffY *= 0.6f;
                }
                setTopMargin(getTopMargin() + (int) diffY);
            }
        }
    }

    /**
     * Each call also resets the height to the screen height and reports the margin to the scroll
     * listener. Before setHeaderView the call does nothing.
     */
    public void setTopMargin(int topMargin) {
        if (null != mContentView) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            lp.height = mScreenHeight;
            lp.topMargin = topMargin;
            mContentView.setLayoutParams(lp);
            if (null != onScrollChangeListener) {
                onScrollChangeListener.onScroll(topMargin);
            }
        }
    }

    public int getTopMargin() {
        return null == mContentView ? 0 : ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).topMargin;
    }

    private void init() {
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        mDensity = ScreenUtils.getScreenDensity(mContext);
        mManger = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mManger);
        mFootView = new MyFootView(mContext);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = mManger.findLastVisibleItemPosition();

                // The last adapter position is the footer row, so reaching it with no load pending
                // calls onLoad once. isLoading stays true until onLoadComplete. With no listener,
                // nothing is flagged and later scrolls check again.
                if (lastPosition == (mManger.getItemCount() - 1) && !isLoading) { // 是否加载到底部
                    if (onLoadListener != null) {
                        isLoading = true;
                        onLoadListener.onLoad(); // 加载下一页数据
                    }
                }
            }
        });
    }


    /**
     * A non-static inner class that inflates through the outer view's mContext, so it is built per
     * MyRecycleView.
     */
    class MyFootView extends LinearLayout {

        /**
         * 脚部文字描述
         */
        private TextView mText;

        /**
         * 脚部View
         */
        private View mContent;

        public MyFootView(Context context) {
            super(context);
            init();
        }

        public MyFootView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MyFootView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            mContent = LayoutInflater.from(mContext).inflate(R.layout.foot_view_layout, null);
            mText = (TextView) mContent.findViewById(R.id.id_foot_text);

            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            addView(mContent);
        }

        /**
         * @param state 0 : 正在加载
         *              1 ： 加载成功
         *              2 : 全部加载
         */
        public void setTextContent(int state) {
            // Any other state leaves the text unchanged.
            switch (state) {
                case 0:
                    mText.setText("正在加载...");
                    break;
                case 1:
                    mText.setText("加载成功！");
                    break;
                case 2:
                    mText.setText("已加载全部数据！");
                    break;
            }

        }
    }

    private boolean isLoading;

    /**
     * Call this after each onLoad so the next scroll to the footer can request another page.
     * hasMore false shows the all-loaded text; true leaves the text as it is.
     */
    public void onLoadComplete(boolean hasMore) {
        if (null != mFootView) {
            isLoading = false;
            if (!hasMore) {
                ((MyFootView) mFootView).setTextContent(2);
            }
        }
    }

    private OnLoadListener onLoadListener;

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollChangeListener {
        void onScroll(int currentValue);
    }

    /**
     * Wraps the subclass's getViewCount() rows with a header at position 0 and the footer at the
     * last position. onBindHolder and getViewType receive raw adapter positions, so the first
     * subclass row is position 1, and subclass view types must differ from the two reserved values
     * below.
     */
    public abstract static class MyRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int HEAD_STATE = 95555;
        private static final int FOOT_STATE = 96666;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case HEAD_STATE: // head
                    holder = getHeadViewHolder();
                    break;
                case FOOT_STATE: // foot
                    // Casts the parent to MyRecycleView, so this adapter works only inside one;
                    // the holder wraps that view's single footer.
                    holder = new MyFootViewHolder(((MyRecycleView) parent).mFootView);
                    break;
                default:
                    holder = onCreateMyViewHolder(parent, viewType);
                    break;
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case HEAD_STATE: // head

                    break;
                case FOOT_STATE: // foot

                    break;
                default:
                    onBindHolder(holder, position);
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With getViewCount() of 0 the count is 2: position 0 is the header and position 1 the
            // footer.
            if (position == 0) { // head
                return HEAD_STATE;
            }
            else if (position == getItemCount() - 1) { // foot
                return FOOT_STATE;
            }
            else {
                return getViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            return getViewCount() + 2; // head + foot
        }

        public abstract RecyclerView.ViewHolder onCreateMyViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindHolder(RecyclerView.ViewHolder holder, int position);

        public abstract int getViewCount();

        public abstract int getViewType(int position);

        public abstract RecyclerView.ViewHolder getHeadViewHolder();

    }

    /**
     * Each MyRecycleView keeps its own footer. The static adapter reaches it through the parent
     * passed to onCreateViewHolder.
     */
    private View mFootView;

    static class MyFootViewHolder extends RecyclerView.ViewHolder {

        public MyFootViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    public interface OnOpenListener {
        void onOpen(boolean isOpen);
    }

}
