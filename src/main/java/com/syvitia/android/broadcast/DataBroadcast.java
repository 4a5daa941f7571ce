/*
 * Thin wrapper over LocalBroadcastManager: sendBroadcast packs the int code and optional Bundle
 * into an Intent under fixed extra keys, and getReceiver unpacks them for a
 * DataBroadcasterListener. Callers register that receiver with an IntentFilter of actions and must
 * unregister the same object.
 */
package com.syvitia.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's own broadcasts: an action, an int code (1048581 success, 1048580 failure, or a
 * request's sub action) and an optional Bundle. They stay inside the app and reach listeners on
 * the main thread, whichever thread sent them.
 */
public class DataBroadcast {

	/**
	 * These keys tie sendBroadcast to getReceiver; changing one without the other makes receivers
	 * see id 0 and a null bundle.
	 */
	private static final String EXTRA_ID = "data_broadcast_id";
	private static final String EXTRA_BUNDLE = "data_broadcast_bundle";

	private LocalBroadcastManager mBroadcastManager;

	public DataBroadcast(Context context) {
		mBroadcastManager = LocalBroadcastManager.getInstance(context);
	}

	public interface DataBroadcasterListener {
		void onReceive(String action, int id, Bundle bundle);
	}

	/**
	 * A receiver that hands each broadcast it gets to the listener.
	 */
	public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the id extra yields 0, and one sent without a bundle yields
				// null, so listeners must allow for a null Bundle.
				listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_ID, 0),
						intent.getBundleExtra(EXTRA_BUNDLE));
			}
		};
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mBroadcastManager.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mBroadcastManager.unregisterReceiver(receiver);
	}

	public void sendBroadcast(String action, int id) {
		sendBroadcast(action, id, null);
	}

	public void sendBroadcast(String action, int id, Bundle bundle) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_ID, id);
		// A null bundle adds no extra at all rather than storing null.
		if (bundle != null) {
			intent.putExtra(EXTRA_BUNDLE, bundle);
		}
		// Delivery is asynchronous, so this returns before any listener runs.
		mBroadcastManager.sendBroadcast(intent);
	}
}
