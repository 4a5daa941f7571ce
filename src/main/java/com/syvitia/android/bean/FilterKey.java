/*
 * Only serialVersionUID is declared, so an instance holds nothing to read.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 一个过滤关键字 (FilterKeyHandler / FilterKeysHandler 的 data)。应用不读其中的字段。
 */
public class FilterKey implements Serializable {

	private static final long serialVersionUID = 1L;
}
