// Stand-in for UMeng push SDK's UTrack (not served by any registry): there is no UMeng server here, so
// a tracking event is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static final String TAG = "UTrack";

    private static UTrack sInstance;

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgPulled(UMessage msg, int code) {
        Log.d(TAG, "msg pulled, code " + code);
    }
}
