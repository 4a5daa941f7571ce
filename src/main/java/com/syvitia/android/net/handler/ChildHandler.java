/*
 * Adds one Children object as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.Children;

public class ChildHandler extends JsonHandler {
	private static final long serialVersionUID = 7654273804019490300L;
	public Children data;
}
