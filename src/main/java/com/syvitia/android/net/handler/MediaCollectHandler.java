/*
 * Adds one Album as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Album;

public class MediaCollectHandler extends JsonHandler {
	private static final long serialVersionUID = -5629609745736494669L;
	public Album data;
}
