// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): the handle it makes talks to no
// WeChat client, so WeChat counts as not installed and every request as not handed off.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false here, whatever is installed, unlike the real handle, which checks
                // the device for the WeChat app.
                return false;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.d(TAG, "no WeChat client, request " + req.transaction + " not sent");
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
