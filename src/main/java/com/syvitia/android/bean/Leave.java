package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一条请假记录 (LeaveListHandler 的 data 列表项)。应用不读其中的字段。
 */
public class Leave implements Serializable {

	private static final long serialVersionUID = 1L;
}
