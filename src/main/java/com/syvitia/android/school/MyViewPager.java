/*
 * Lets callers switch off swiping and change how setCurrentItem(int) animates. Touch handling and
 * interception both return false while canTouchScroller is false. That keeps the pager from moving
 * under a finger.
 */
package com.syvitia.android.school;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写ViewPager,达到禁止左右滑动的效果
 */

public class MyViewPager extends ViewPager {
    private boolean canTouchScroller = true;
    /**
     * Used as the smoothScroll flag for setCurrentItem(int). A false value makes page jumps
     * instant.
     */
    private boolean canScroller = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouchScroller(boolean canScroller) {
        this.canTouchScroller = canScroller;
    }

    public void setCanScroller(boolean canScroller) {
        this.canScroller = canScroller;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canTouchScroller && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canTouchScroller && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, canScroller);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Explicit calls pass their own flag straight through and ignore canScroller.
        super.setCurrentItem(item, smoothScroll);
    }
}
