/*
 * Serializable holder of an integer code, a message and one Qa object, all public fields.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Qa;

import java.io.Serializable;

public class PostQaHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public Qa data;
}
