// Stand-in for UMeng share SDK's UMShareAPI (not served by any registry): WeChat sign-in answers on the main
// thread with a WeChat user made for this device, or with the user a test has set with setTestUser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;
    /** The user a sign-in answers with when a test sets one. */
    private static Map<String, String> sTestUser;
    /** The WeChat user of this device: its id is made from the device's id. */
    private static Map<String, String> sDeviceUser;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        if (sDeviceUser == null) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sDeviceUser = user("wx" + (device == null || device.isEmpty() ? UUID.randomUUID() : device), "微信用户");
        }
        return sInstance;
    }

    /**
     * For tests: the user data (the keys the app reads: unionid, access_token, refresh_token, scope,
     * accessToken, refreshToken, name, iconurl) that sign-in answers with; null gives back this
     * device's user.
     */
    public static synchronized void setTestUser(Map<String, String> user) {
        sTestUser = user == null ? null : new HashMap<String, String>(user);
    }

    /** For tests: a WeChat user with the given id and name, as setTestUser takes it. */
    public static Map<String, String> user(String unionid, String name) {
        Map<String, String> user = new HashMap<String, String>();
        user.put("unionid", unionid);
        user.put("access_token", "token-" + unionid);
        user.put("refresh_token", "refresh-" + unionid);
        user.put("accessToken", "token-" + unionid);
        user.put("refreshToken", "refresh-" + unionid);
        user.put("scope", "snsapi_userinfo");
        user.put("name", name);
        user.put("iconurl", "");
        return user;
    }

    private static synchronized Map<String, String> testUser() {
        return new HashMap<String, String>(sTestUser != null ? sTestUser : sDeviceUser);
    }

    /**
     * Authorises: onStart, then onComplete with the user.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> user = testUser();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_AUTHORIZE, user);
            }
        });
    }

    /**
     * Reads the user's profile: onStart, then onComplete with the user.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> user = testUser();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, user);
            }
        });
    }

    /**
     * Revokes the authorisation; answers onComplete with no data.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, null);
            }
        });
    }

    /** No WeChat activity is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Nothing is held per activity. */
    public void release() {
    }

    /** Nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
