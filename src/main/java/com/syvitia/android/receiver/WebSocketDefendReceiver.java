/*
 * Starts WebSocketService on each broadcast when an active network is available and the account
 * manager reports a login. It logs every receipt, whether or not the service was started.
 * AppContext is initialized first when no instance exists, because the login check reads it.
 */
package com.syvitia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvitia.android.AppContext;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.utils.LogUtils;

public class WebSocketDefendReceiver extends BroadcastReceiver{
    private ConnectivityManager connManger;
    @Override
    public void onReceive(Context context, Intent intent) {
        connManger = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if(AppContext.getInstance() == null) {
            AppContext.initialize(context);
        }
        NetworkInfo info = connManger.getActiveNetworkInfo();
        if(info != null && info.isAvailable()) {
            if(AppContext.getInstance().mAccountManager.isHasLogined()){
                startWebSocketService(context);
            }
        }
        // This log line runs on every broadcast, outside the network and login checks.
        LogUtils.e("chat","receiver");

    }


    private void startWebSocketService(Context context) {
        Intent intent = new Intent(context, WebSocketService.class);
        context.startService(intent);
    }

}
