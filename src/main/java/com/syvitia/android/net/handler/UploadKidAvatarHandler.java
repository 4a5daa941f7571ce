/*
 * Adds one UploadAvatar as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UploadAvatar;

public class UploadKidAvatarHandler extends JsonHandler {
    public UploadAvatar data;
}
