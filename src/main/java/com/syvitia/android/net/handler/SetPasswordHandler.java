/*
 * Serializable holder of an integer code, a message and data wrapping a private token string
 * readable only through getToken.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

public class SetPasswordHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;
	public String message;
	public Token data;

	public class Token {
		private String token;

		public String getToken() {
			return token;
		}
	}
}
