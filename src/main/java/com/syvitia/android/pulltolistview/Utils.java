/*
 * Holds the shared log tag; warnDeprecation takes its arguments and does nothing.
 */
package com.syvitia.android.pulltolistview;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
	}
}
