/*
 * Frame that stacks a ViewPager of images with a row of dots near its bottom edge. setImgUrlData
 * replaces the address list and rebuilds both the pages and the dots. The pager's page-change
 * listener keeps the highlighted dot in step with the visible page. Auto-advance is one
 * self-reposting Runnable on mHandler: restartFlow cancels and reposts it, dispatchTouchEvent
 * pauses it through mTouching, and attach and detach start and stop it. Pages are built by
 * FlowAdapter from mUrlList.
 */
package com.syvitia.android.kindgarten.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture carousel of the kindergarten page: one page per image address, a dot per page at the
 * bottom, and with more than one image it moves on by itself every few seconds (not while
 * touched). An empty address shows the error picture.
 */
public class IFlowLayout extends FrameLayout {

    private static final long FLOW_INTERVAL_MS = 3000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Holds the caller's list itself rather than a copy, so a change the caller makes to it is
     * seen by the adapter.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Created with the constructing thread's Looper, so mFlowRunnable runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private boolean mTouching;

    /**
     * The runnable always reposts itself, so once it is started it keeps ticking until restartFlow
     * or onDetachedFromWindow removes it.
     */
    private final Runnable mFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mUrlList.size() > 1 && !mTouching) {
                // Wraps from the last page back to the first: with 3 images and page 2 showing, (2
                // + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mUrlList.size(), true);
            }
            mHandler.postDelayed(this, FLOW_INTERVAL_MS);
        }
    };

    public IFlowLayout(Context context) {
        super(context);
        init(context);
    }

    public IFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new FlowAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page, whether the user swiped or the
                // timer moved it.
                selectDot(position);
            }
        });
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Puts the dot row 8 dp above the bottom edge.
        dotLp.bottomMargin = ScreenUtils.dp2px(context, 8);
        addView(mDotLayout, dotLp);
    }

    /**
     * Shows these image addresses, from the first one.
     */
    public void setImgUrlData(List<String> urls) {
        // null is treated as an empty list, so there are no pages, no dots and no timer.
        mUrlList = urls != null ? urls : new ArrayList<String>();
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // list.
        mViewPager.getAdapter().notifyDataSetChanged();
        // Jumps to the first page without animation.
        mViewPager.setCurrentItem(0, false);

        mDotLayout.removeAllViews();
        // A single image gets no dots; each dot is 6 dp with 3 dp of margin on each side.
        if (mUrlList.size() > 1) {
            int size = ScreenUtils.dp2px(getContext(), 6);
            int gap = ScreenUtils.dp2px(getContext(), 3);
            for (int i = 0; i < mUrlList.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                // Each dot gets its own drawable, so selectDot can color one without changing the
                // others.
                dot.setBackground(shape);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = gap;
                lp.rightMargin = gap;
                mDotLayout.addView(dot, lp);
            }
            // The dots are created without a color, so the first one is highlighted here, since no
            // page-change event fires for page 0.
            selectDot(0);
        }
        // Resetting the timer gives the first page a full interval before it moves on.
        restartFlow();
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // The cast relies on every dot background being the GradientDrawable set in
            // setImgUrlData.
            GradientDrawable shape = (GradientDrawable) mDotLayout.getChildAt(i).getBackground();
            // The selected dot is solid white and the others are white at about half opacity
            // (alpha 0x80).
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
        }
    }

    private void restartFlow() {
        // Removing before posting keeps at most one pending tick, so repeated calls never speed up
        // the rotation.
        mHandler.removeCallbacks(mFlowRunnable);
        if (mUrlList.size() > 1) {
            mHandler.postDelayed(mFlowRunnable, FLOW_INTERVAL_MS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This sees touches headed for the pager too, so any finger on the carousel pauses the
        // rotation.
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            // Restarting on release gives the page the user settled on a full interval before it
            // moves on.
            restartFlow();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the rotation again when the view returns to a window, for example in a scrolled
        // list.
        restartFlow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so the handler does not keep reposting work for a view that is no longer
        // shown.
        mHandler.removeCallbacks(mFlowRunnable);
        super.onDetachedFromWindow();
    }

    private class FlowAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt whenever the address list changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView sized to fill the pager, and it is removed again in
            // destroyItem.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = mUrlList.get(position);
            // An empty or null address shows the error picture directly without any load.
            if (TextUtils.isEmpty(url)) {
                imageView.setImageResource(R.drawable.ic_error);
            } else {
                // Glide loads the image into the view and falls back to the same error picture
                // when the load fails.
                Glide.with(container.getContext())
                        .load(url)
                        .error(R.drawable.ic_error)
                        .into(imageView);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
