/*
 * Holds a local image path, its hashed disk-cache key and a flag for full-size display.
 */
package com.syvitia.android.utils.localcache;

import android.text.TextUtils;

import com.syvitia.android.utils.UIUtils;

public class ImageData {

	public String key;
	public String localpath;
	public boolean isDiaplaySourceImage = false;

	public ImageData(String path) {
		// An empty or null path leaves key null.
		if (!TextUtils.isEmpty(path)) {
			key = UIUtils.hashKeyForDisk(path);
		}
		localpath = path;
	}
}
