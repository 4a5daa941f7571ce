// Stand-in for UMeng push SDK's UmengMessageDeviceConfig (not served by any registry): checks on this
// device whether an app is installed and whether a link opens in it.
package com.umeng.message.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class UmengMessageDeviceConfig {

    /**
     * True when the package has a data folder on this device, i.e. is installed.
     */
    public static boolean getDataData(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        return new File("/data/data/" + pkg).exists();
    }

    /**
     * True when an activity of the package opens the url.
     */
    public static boolean isIntentExist(Context context, String url, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkg);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
