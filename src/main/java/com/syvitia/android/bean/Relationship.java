/*
 * No fields are declared, so only the number of parsed items carries meaning.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一个待确认的宝宝关系 (kids/unconfirmed 的 data 列表项)。应用只看列表是否为空。
 */
public class Relationship implements Serializable {

	private static final long serialVersionUID = 1L;
}
