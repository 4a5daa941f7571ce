/*
 * A RecyclerView whose top margin is dragged to reveal a header area above it. It starts 300 dp
 * down, and vertical drags change the margin. On release, a Timer moves the margin either up to
 * the full screen height or back to the 300 dp resting position, depending on how far it was
 * pulled. dispatchTouchEvent records the starting Y and stops any running animation, and
 * onTouchEvent applies each movement delta. Every margin change goes through setTopMargin.
 */
package com.syvitia.android.kindgarten.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.syvitia.android.kindgarten.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class IMyRecycleView extends RecyclerView {

    private int mScreenHeight;
    private float mDensity;
    private Context mContext;
    /**
     * Y of the last touch event, so each move adds only the change since the previous event.
     */
    private float mOldY;

    private int mSmallHeight;
    /**
     * Extra pull beyond mSmallHeight that a release needs in order to open fully; this is 100 dp.
     */
    private int mOpenMoveMinHeight;
    /**
     * Set during drags and read by the release animation: true opens to the screen height, false
     * returns to mSmallHeight.
     */
    private boolean isOpenReady;
    private Timer timer;
    /**
     * Created with the field, so it posts to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    public IMyRecycleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public IMyRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public IMyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        mDensity = ScreenUtils.getScreenDensity(mContext);
        mSmallHeight = ScreenUtils.dp2px(mDensity, 300);
        mOpenMoveMinHeight = ScreenUtils.dp2px(mDensity, 100);
        // Sets the resting position at construction; at density 2 this is 600 px.
        setTopMargin(mSmallHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                resetHeaderHeight();
                break;

            case MotionEvent.ACTION_MOVE:

                // Positive when the finger moves down.
                final int moveLen = (int) (event.getY() - mOldY);
                mOldY = event.getY();

                updateHeaderHeight(moveLen);

                break;

            default:
                break;
        }

        // The RecyclerView still handles the event, so the list scrolls while the margin changes.
        return super.onTouchEvent(event);
    }

    //重写分发事件，监听到触摸时取消定时器
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOldY = ev.getY();
                if (timer != null) {
                    // A new touch stops the release animation where it is, so the drag continues
                    // from the current margin.
                    timer.cancel();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void resetHeaderHeight() {
        if (timer != null) {
            //防止重复的定时
            timer.cancel();
        }
        // Runs on the Timer thread, so each step is posted to the main thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Opening moves the margin 5 px per tick and closing moves it 10 px per
                        // tick, each clamped to its target. The timer is cancelled once the target
                        // is reached, so returning from 700 px to 600 px takes 10 ticks.
                        if (isOpenReady) {
                            if (getTopMargin() < mScreenHeight) {
                                setTopMargin(Math.min(getTopMargin() + 5, mScreenHeight));
                            } else if (timer != null) {
                                timer.cancel();
                            }
                        } else {
                            if (getTopMargin() > mSmallHeight) {
                                setTopMargin(Math.max(getTopMargin() - 10, mSmallHeight));
                            } else if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                });


            }
        };
        timer = new Timer();                    //不停的滑动 ，每1ms执行
        // Starts with no delay and then repeats every 1 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 1);
    }


    private void updateHeaderHeight(float y) {

        if (y < 0) {
            int topMargin = getTopMargin();
            // Pulling up while below the open threshold cancels a pending open.
            if (topMargin < mSmallHeight + mOpenMoveMinHeight) {
                isOpenReady = false;
            }
            if (topMargin > 0) {
                setTopMargin((int) y + topMargin);
            }
        } else {
            int topMargin = getTopMargin();
            if (topMargin < mSmallHeight) {
                setTopMargin((int) y + topMargin);
            } else {
                // The threshold uses the margin from before this move. At density 2 the resting
                // margin is 600 px and the threshold is 800 px; at 820 px, a 10 px move sets
                // isOpenReady and gives 828 px.
                if (topMargin >= mSmallHeight + mOpenMoveMinHeight) {
                    isOpenReady = true;
                } else {
                    isOpenReady = false;
                }
                // Past the resting position, the margin follows the finger at 0.8 of its speed.
                setTopMargin((int) (y * 0.8f) + topMargin);
            }
        }
    }

    public void setTopMargin(int top) {
        // Replaces the layout params with new LinearLayout params that match the parent, so only
        // the top margin carries over.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }

    public int getTopMargin() {
        // The cast requires LinearLayout.LayoutParams, which setTopMargin installs.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        return layoutParams.topMargin;
    }

}
