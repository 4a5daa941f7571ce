/*
 * data is typed Object, so readers cast it by itemType, for example to Groups.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 魔盒里的一项：itemType 决定打开的界面，data 为该界面需要的数据 (groups 时为 Groups)。
 */
public class MagicItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String itemType;
	public Object data;
}
