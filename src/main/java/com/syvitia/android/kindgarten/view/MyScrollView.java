/*
 * ScrollView that passes each scroll position change to a single optional listener, right after
 * the framework has handled it.
 */
package com.syvitia.android.kindgarten.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to a listener.
 */
public class MyScrollView extends ScrollView {

    public interface OnIScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnIScrollListener mOnIScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnIScrollListener(OnIScrollListener listener) {
        mOnIScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Called first, so the view has updated its own state before the listener runs.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnIScrollListener != null) {
            // Arguments are the new and previous horizontal and vertical scroll offsets in pixels,
            // in the order onScrollChanged gives them.
            mOnIScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
