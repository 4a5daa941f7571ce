/*
 * Holds only a string code, and the subclasses shown here each add their own data field.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

public class JsonHandler implements Serializable {
	private static final long serialVersionUID = 7613403687719343266L;
	public String code;

}
