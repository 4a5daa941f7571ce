// Stand-in for UMeng share SDK's UMImage (not served by any registry): a share thumbnail, from a URL or a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private String mUrl;
    private int mResId;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
