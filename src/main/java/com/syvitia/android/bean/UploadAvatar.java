/*
 * Single read-only value: url has a getter but no setter, so only parsing fills it.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 上传头像后返回的头像地址。
 */
public class UploadAvatar implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}
}
