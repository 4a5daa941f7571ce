/*
 * Serializable holder of an integer code, a message and one APPAccount, all public fields.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.APPAccount;

import java.io.Serializable;

public class ApplyAccountHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public APPAccount data;
}
