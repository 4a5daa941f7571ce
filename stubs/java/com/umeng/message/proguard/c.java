// Stand-in for UMeng push SDK's obfuscated class com.umeng.message.proguard.c (not served by any
// registry): a() encodes a link's content; here as URL-safe Base64 of its UTF-8 bytes.
package com.umeng.message.proguard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class c {

    public static String a(String content) {
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
