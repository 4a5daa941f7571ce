/*
 * Adds one CameraInfo as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.CameraInfo;

public class CameraInfoHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;
	public CameraInfo data;
}
