/*
 * Both values stay strings with no parsing, so a weight such as 12.5 is shown exactly as sent.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 宝宝的一条体重记录 (profile/weight 的 data 列表项)：哪一天，多少公斤。
 */
public class KidWeightBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** yyyy-MM-dd */
	public String date;
	/** 公斤，按服务器给的样子显示 */
	public String weight;
}
