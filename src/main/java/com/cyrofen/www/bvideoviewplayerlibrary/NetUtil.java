/*
 * Both checks read the active network from the system ConnectivityManager through activeNetwork
 * and answer false when there is none, so callers never get a null.
 */
package com.cyrofen.www.bvideoviewplayerlibrary;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks used before playing.
 */
public class NetUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service gives null here, which both callers treat as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when any network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Example: a connected mobile-data network gives false here but true from
        // isNetworkAvailable.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
