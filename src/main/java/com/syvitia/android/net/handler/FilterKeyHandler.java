/*
 * Adds a single FilterKey as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.FilterKey;

public class FilterKeyHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public FilterKey data;
}
