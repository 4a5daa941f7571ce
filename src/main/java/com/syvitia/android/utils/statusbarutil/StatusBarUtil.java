/*
 * Paints an activity's status bar through its window, on Android 5.0 and later only.
 */
package com.syvitia.android.utils.statusbarutil;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public class StatusBarUtil {

	/**
	 * Paints the status bar of the activity's window with color. Windows before Android 5.0 have
	 * no status bar colour and are left as they are.
	 */
	public static void setColor(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			// Translucency is cleared and system-bar backgrounds enabled first, because the window
			// ignores setStatusBarColor otherwise.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
