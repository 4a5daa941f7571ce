/*
 * Holds one UploadAvatar as data, an integer code and a message as public fields.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UploadAvatar;

public class UploadAvatarHandler {
	public UploadAvatar data;
	public int code;
	public String message;
}
