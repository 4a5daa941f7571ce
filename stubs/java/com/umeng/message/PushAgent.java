// Stand-in for UMeng push SDK's PushAgent (not served by any registry): answers what the app asks of it
// from this app's own package.
package com.umeng.message;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    /**
     * True when UMeng's update SDK is on the class path.
     */
    public boolean isIncludesUmengUpdateSDK() {
        try {
            Class.forName("com.umeng.update.UmengUpdateAgent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The app key from the manifest's UMENG_APPKEY meta-data, or null.
     */
    public String getMessageAppkey() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object key = info.metaData.get("UMENG_APPKEY");
                return key == null ? null : String.valueOf(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
