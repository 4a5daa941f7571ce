/*
 * Serializable holder of an integer code, a message and one RepeatLoginInfo, all public fields.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.RepeatLoginInfo;

import java.io.Serializable;

public class CheckRepeatHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	public String message;
	public RepeatLoginInfo data;
}
