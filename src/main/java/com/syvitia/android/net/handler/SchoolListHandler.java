/*
 * Adds a list of School entries as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.School;

import java.util.List;

public class SchoolListHandler extends JsonHandler {
	private static final long serialVersionUID = 3792610475593108453L;
	public List<School> data;
}
