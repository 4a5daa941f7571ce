/*
 * Adds a public token string to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

public class ProfileSetPassword extends JsonHandler {

	private static final long serialVersionUID = 5134184961116963134L;
	public String token;

}
