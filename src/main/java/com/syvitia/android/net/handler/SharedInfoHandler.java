/*
 * Adds one SharedInfo as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.SharedInfo;

public class SharedInfoHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;

	public SharedInfo data;
}
