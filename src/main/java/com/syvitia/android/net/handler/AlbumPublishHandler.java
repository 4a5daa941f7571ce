/*
 * Adds one Album as data beside the string code inherited from JsonHandler.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Album;

/**
 * 发布相册
 */
public class AlbumPublishHandler extends JsonHandler {
	private static final long serialVersionUID = 8607866822332988937L;
	public Album data;
}
