/*
 * Adds one Parent as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.Parent;

public class ParentHandler extends JsonHandler {
	private static final long serialVersionUID = 7654273804019490300L;
	public Parent data;
}
