/*
 * Adds a list of FilterKey objects as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.FilterKey;

import java.util.List;

public class FilterKeysHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public List<FilterKey> data;
}
