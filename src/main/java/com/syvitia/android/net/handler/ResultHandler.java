/*
 * Serializable holder of an integer code, a message and a plain string as data.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

public class ResultHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;
	public String data;
	public String message;
}
