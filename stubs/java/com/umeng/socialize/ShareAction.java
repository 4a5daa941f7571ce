// Stand-in for UMeng share SDK's ShareAction (not served by any registry): no share board and no platform
// client exist here, so open() answers the callback on the main thread as cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMWeb mMedia;
    private UMShareListener mListener;

    /**
     * The activity is dropped here, whereas the SDK's ShareAction keeps it to show its share board
     * on.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mMedia = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * The board closes with nothing shared: the listener hears onCancel for the first platform shown.
     */
    public void open() {
        Log.d(TAG, "share board opened, no platform client present");
        final UMShareListener listener = mListener;
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA platform = mDisplayList.length > 0 ? mDisplayList[0] : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel(platform);
            }
        });
    }
}
