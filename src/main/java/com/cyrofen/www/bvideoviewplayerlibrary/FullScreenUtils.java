/*
 * Toggles immersive fullscreen by flipping system UI flags on the activity's decor view. Each flag
 * is only touched on API levels that define it.
 */
package com.cyrofen.www.bvideoviewplayerlibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 全屏
 */
public class FullScreenUtils {
    private static final String TAG = "FullScreenUtils";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void toggleHideyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Starting from the current flags and XOR-ing means a second call restores the
            // previous state.
            int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
            int newUiOptions = uiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // On Honeycomb up to before Ice Cream Sandwich no flag changes, so this writes back
            // the unchanged value.
            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }
}
