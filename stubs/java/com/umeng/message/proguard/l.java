// Stand-in for UMeng push SDK's obfuscated class com.umeng.message.proguard.l (not served by any
// registry): the holder of the last update info; no update info ever arrives here, so g() is null.
package com.umeng.message.proguard;

import android.content.Context;

public class l {

    private static l sInstance;

    public static synchronized l a(Context context) {
        if (sInstance == null) {
            sInstance = new l();
        }
        return sInstance;
    }

    public Object g() {
        return null;
    }
}
