/*
 * Both fields stay text and are not parsed here, so a value such as 37.5 is shown as sent.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 宝宝的一条测量记录 (profile/measurable 的 data 列表项，按 type 取体温或体重)：哪一天，量得多少。
 */
public class Measurable implements Serializable {

	private static final long serialVersionUID = 1L;

	/** yyyy-MM-dd */
	public String date;
	/** 体温为摄氏度，按服务器给的样子显示 */
	public String value;
}
