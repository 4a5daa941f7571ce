/*
 * Answers connectivity questions. hasNetwork delegates to NetManager, while the WiFi and mobile
 * checks share isConnectedType, which inspects only the single active network.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvitia.android.manager.NetManager;

/**
 * 当前网络的状态。
 */
public class NetUtils {

	/**
	 * 有可用的网络（与 NetManager.isHasNetwork 相同）。
	 */
	public static boolean hasNetwork(Context context) {
		return NetManager.isHasNetwork(context);
	}

	/**
	 * 当前连着的是 WiFi。
	 */
	public static boolean isConnectedWifi(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * 当前连着的是移动数据网络。
	 */
	public static boolean isConnectedMobile(Context context) {
		return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnectedType(Context context, int type) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and reads as false. The type must match exactly, so any
		// other kind of connection reports false for both WiFi and mobile.
		return info != null && info.isConnected() && info.getType() == type;
	}
}
