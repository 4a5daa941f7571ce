/*
 * Single-field holder; the date is kept as text and is not parsed here.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一条请假记录 (LeaveListHandler 的 data 列表项)：请假的那一天。
 */
public class Leave implements Serializable {

	private static final long serialVersionUID = 1L;

	/** yyyy-MM-dd */
	public String date;
}
