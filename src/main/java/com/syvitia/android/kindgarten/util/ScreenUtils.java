/*
 * Reads the screen size and density, and converts dp to pixels. The size getters query the display
 * behind the given activity or context. The dp2px overloads scale by the density and round to the
 * nearest pixel.
 */
package com.syvitia.android.kindgarten.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 屏幕的常用工具
 */

public class ScreenUtils {
    public static int getScreenHeight(Activity activity) {
        WindowManager windowManager = activity.getWindowManager();
        return windowManager.getDefaultDisplay().getHeight();
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        return screenWidth;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float density, int dp) {
        if (dp == 0) {
            return 0;
        }
        // Adding 0.5 before the int cast rounds positive results: 100 dp at density 1.5 gives
        // 150.5, which becomes 150, and 1 dp at 2.625 gives 3.125, which becomes 3.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        if (dp == 0) {
            return 0;
        }

        // Uses the same rounding as the density overload, but looks up the density on every call.
        return (int) (dp * getScreenDensity(context) + 0.5f);

    }
}
