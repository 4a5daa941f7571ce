/*
 * Adds a list of Classes objects as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Classes;

import java.util.List;

public class ClassesListHandler extends JsonHandler {
	private static final long serialVersionUID = 3792610475593108453L;
	public List<Classes> data;
}
