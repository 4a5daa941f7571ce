/*
 * Adds a list of Measurable entries as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Measurable;

import java.util.List;

public class MeasurableHandler extends JsonHandler {

	private static final long serialVersionUID = 1L;
	public List<Measurable> data;
}
