/*
 * Serializable holder of an integer code, a message, and data wrapping one name string.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

public class BindThirdHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public BindName data;

	class BindName {
		public String name;
	}
}
