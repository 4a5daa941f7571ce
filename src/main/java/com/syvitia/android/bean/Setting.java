/*
 * Carries no fields, so the answer's data has nowhere to land.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 推送开关设置的结果 (SettingHandler 的 data)。应用只判断应答的 code。
 */
public class Setting implements Serializable {

	private static final long serialVersionUID = 1L;
}
