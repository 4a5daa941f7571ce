// Stand-in for the QQ SDK's Tencent (not served by any registry): there is no QQ client here, so a share
// is only logged.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

    private static final String TAG = "Tencent";

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // The share is only logged; the real shareToQQ hands it to the QQ client and answers the
        // listener.
        Log.d(TAG, "no QQ client, share to QQ not sent: " + params.getString("targetUrl"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.d(TAG, "no QQ client, share to Qzone not sent: " + params.getString("targetUrl"));
    }
}
