/*
 * Example: sharedType 1 marks an album share, while 0 or 2 both count as video.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 分享内容，sharedType 1 为相册，其他为视频。
 */
public class SharedInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String summary;
	public String contentUrl;
	public String previewImgUrl;
	public int sharedType;
}
