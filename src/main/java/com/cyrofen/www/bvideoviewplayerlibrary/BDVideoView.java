/*
 * Adds nothing to playback: both constructors pass straight to BDCloudVideoView, so views built in
 * code or inflated from layout XML get the same listener bridges and state tracking.
 */
package com.cyrofen.www.bvideoviewplayerlibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The player view of the full-screen playing screens: BDCloudVideoView with the cache-info switch.
 */
public class BDVideoView extends BDCloudVideoView {

    private boolean mShowCacheInfo;

    public BDVideoView(Context context) {
        super(context);
    }

    public BDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether buffering info is shown over the video; this view draws none, so it is only kept.
     */
    public void showCacheInfo(boolean show) {
        mShowCacheInfo = show;
    }
}
