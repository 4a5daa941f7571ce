// Stand-in for UMeng share SDK's UMShareAPI (not served by any registry): WeChat sign-in answers on the main
// thread as cancelled / not authorised, unless a test has set the signed-in user with setTestUser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;
    /** The user a sign-in answers with; only a test sets it. */
    private static Map<String, String> sTestUser;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /**
     * For tests: the user data (e.g. unionid, access_token, refresh_token, scope) that sign-in answers
     * with; null makes sign-in answer as cancelled again.
     */
    public static synchronized void setTestUser(Map<String, String> user) {
        sTestUser = user == null ? null : new HashMap<String, String>(user);
    }

    private static synchronized Map<String, String> testUser() {
        return sTestUser == null ? null : new HashMap<String, String>(sTestUser);
    }

    /**
     * Authorises: onStart, then onComplete with the test user, or onCancel when none is set.
     */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> user = testUser();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    listener.onComplete(platform, ACTION_AUTHORIZE, user);
                } else {
                    listener.onCancel(platform, ACTION_AUTHORIZE);
                }
            }
        });
    }

    /**
     * Reads the user's profile: onStart, then onComplete with the test user, or onError (not
     * authorised) when none is set.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> user = testUser();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, user);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("not authorised"));
                }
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
