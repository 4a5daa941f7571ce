/*
 * Adds one Media object as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Media;

public class MediaHandler extends JsonHandler {
	private static final long serialVersionUID = -5852945953988524304L;
	public Media data;
}
