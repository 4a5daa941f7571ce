/*
 * Opens the Umeng share board for a web link, with an optional title, description and thumbnail.
 * Each public share overload stores its extra argument in a static field and then calls a shorter
 * overload. The chain ends at share(Activity, String), which records the activity and URL and
 * calls init. init builds the UMWeb from whichever static fields are set, clears them, and opens
 * the board with a listener that reports the outcome by toast. All state is static and is shared
 * by every call.
 */
package com.syvitia.android.kindgarten.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * 分享的工具类
 */

public class CommonShareUtils {

    private static ShareBoardConfig config;            //分享面板的config
    private static CommonShareListener mShareListener;    //分享的监听器
    private static UMWeb mWeb;                        //网页分享媒体
    /**
     * The listener's toasts read this field, so each result is shown against the activity from the
     * most recent share call.
     */
    private static Activity mActivity;              //分享时的上下文对象
    private static ShareAction mShareAction;        //分享主库

    /**
     * Title, description and thumb are cleared once the media is built, so a later call that omits
     * them does not reuse values from an earlier call.
     */
    private static String mUrl;
    private static String mTitle;
    private static String mDescription;
    private static UMImage mThumb;

    /**
     * 分享带缩略图和标题的网页
     */
    public static void share(Activity mActivity, String url, UMImage thumb, String title) {
        // The title is stored before delegating so it is still set when init reads it; the thumb
        // is passed on to the three-argument overload.
        mTitle = title;
        share(mActivity, url, thumb);
    }

    /**
     * 分享带标题的网页
     */
    public static void share(Activity mActivity, String url, String title) {
        mTitle = title;
        share(mActivity, url);
    }

    /**
     * 分享准备
     */
    public static void share(Activity mActivity, String url, UMImage thumb) {
        mThumb = thumb;
        share(mActivity, url);
    }

    /**
     * 分享准备
     */
    public static void share(Activity Activity, String url) {
        mActivity = Activity;
        mUrl = url;
        // init must run last because it reads, and then clears, the optional fields set by the
        // outer overloads.
        init();
    }

    /**
     * 初始化
     */
    private static void init() {
        // A new listener and a new ShareAction are made on each call, replacing those from any
        // earlier share.
        mShareListener = new CommonShareListener();
        mWeb = new UMWeb(mUrl);
        // A null or empty title or description is skipped, so the UMWeb keeps its own default for
        // that field.
        if (!TextUtils.isEmpty(mTitle)) {
            mWeb.setTitle(mTitle);
        }
        if (!TextUtils.isEmpty(mDescription)) {
            mWeb.setDescription(mDescription);
        }
        if (mThumb != null) {
            mWeb.setThumb(mThumb);
        }
        mTitle = null;
        mDescription = null;
        mThumb = null;

        mShareAction = new ShareAction(mActivity);
        // The board shows only the five listed platforms, and the callback is attached before open
        // so every result reaches the listener.
        mShareAction
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(mWeb)
                .setCallback(mShareListener)
                .open();
    }

    /**
     * Each share outcome becomes a short toast for success, failure or cancel; onStart shows
     * nothing.
     */
    private static class CommonShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(mActivity, "已取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 分享准备
     *
     * @param title       分享标题
     * @param description 分享内容
     */
    public static void share(Activity mActivity, String url, UMImage thumb, String title, String description) {
        // The description is set first, then the title, then the thumb, as the call passes down
        // through the overloads to init.
        mDescription = description;
        share(mActivity, url, thumb, title);
    }
}
