/*
 * Adds a list of PushBean entries as data to JsonHandler's string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.PushBean;

import java.util.List;

public class PushHander extends JsonHandler {

	private static final long serialVersionUID = 1L;
	public List<PushBean> data;
}
