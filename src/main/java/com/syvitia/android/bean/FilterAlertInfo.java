/*
 * Declares no data fields, so parsing into it fills nothing; only the type is used.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 过滤提醒 (FilterAlertHandler 的 data)。应用只判断应答的 code，不读其中的字段。
 */
public class FilterAlertInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
