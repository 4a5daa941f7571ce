/*
 * Serializable holder of an integer code, a message and data wrapping one school_charge boolean.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

public class ChargeTypeHandler implements Serializable {
	public int code;
	public String message;
	public Charge data;

	public class Charge {
		public boolean school_charge;
	}
}
