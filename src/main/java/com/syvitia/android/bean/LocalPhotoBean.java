/*
 * Not Serializable, unlike the other beans, so it cannot travel as a Serializable extra.
 */
package com.syvitia.android.bean;

/**
 * 本地相册里的一张图片及其选中状态。
 */
public class LocalPhotoBean {

	public String photoPath;
	public boolean isSelected;
}
