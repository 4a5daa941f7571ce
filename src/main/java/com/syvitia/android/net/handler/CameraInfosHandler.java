/*
 * Adds a list of CameraInfo objects as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.CameraInfo;

import java.util.List;

public class CameraInfosHandler extends JsonHandler {

	private static final long serialVersionUID = 1L;
	public List<CameraInfo> data;

}
