/*
 * Reacts to a broadcast by checking connectivity and, when a usable network exists and the account
 * manager reports a login, starts both SendChatMessageService and WebSocketService. Services are
 * started again on every qualifying broadcast. Neither field nor helper keeps state between calls
 * beyond the cached ConnectivityManager.
 */
package com.syvitia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvitia.android.AppContext;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;

public class NetworkChangedReceiver extends BroadcastReceiver{
    private ConnectivityManager connManger;
    @Override
    public void onReceive(Context context, Intent intent) {
        connManger = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        // AppContext is created here when missing, because the login check below reads its account
        // manager through getInstance().
        if(AppContext.getInstance() == null) {
            AppContext.initialize(context);
        }
        NetworkInfo info = connManger.getActiveNetworkInfo();
        if(info != null && info.isAvailable()) {
            if(AppContext.getInstance().mAccountManager.isHasLogined()){
                startSendChatMessageService(context);
                startWebSocketService(context);
            }
        }

    }

    private void startSendChatMessageService(Context context) {
        Intent intent = new Intent(context, SendChatMessageService.class);
        context.startService(intent);
    }
    private void startWebSocketService(Context context) {
        Intent intent = new Intent(context, WebSocketService.class);
        context.startService(intent);
    }

}
