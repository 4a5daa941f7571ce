package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一个测量项 (MeasurableHandler 的 data 列表项)。应用不读其中的字段。
 */
public class Measurable implements Serializable {

	private static final long serialVersionUID = 1L;
}
