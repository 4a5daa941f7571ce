/*
 * Adds one Homework as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Homework;

public class PvResultHomeworkHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;
	public Homework data;
}
