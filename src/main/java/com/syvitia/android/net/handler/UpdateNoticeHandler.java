/*
 * Adds one UpdateNoticeInfo as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UpdateNoticeInfo;

public class UpdateNoticeHandler extends JsonHandler {
	private static final long serialVersionUID = 2452608650787127722L;
	public UpdateNoticeInfo data;
}
