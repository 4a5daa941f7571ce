/*
 * Adds one School as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.School;

public class JoinSchoolHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public School data;
}
