// Stand-in for UMeng push SDK's PushAgent (not served by any registry): answers what the app asks of it
// from this app's own package, registers this device (its token is made once and kept on the device)
// and keeps the handler of notification clicks.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final Context mContext;
    private UHandler mClickHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        // One agent per application.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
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

    /**
     * Registers this device for pushes; the callback gets its device token on the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences prefs = mContext.getSharedPreferences("umeng_push_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("device_token")) {
            // The token is a random value made on the device and never comes from a push server,
            // unlike the real register, which gets it from UMeng's service.
            prefs.edit().putString("device_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final String deviceToken = prefs.getString("device_token", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setNotificationClickHandler(UHandler handler) {
        mClickHandler = handler;
    }

    /**
     * The handler a click on a notification goes to.
     */
    public UHandler getNotificationClickHandler() {
        return mClickHandler;
    }
}
