/*
 * Serializable reply holder read by onReceive: code 0 marks success, message explains a failure,
 * and data carries the seller.
 */
package com.syvitia.android.certification;

import com.syvitia.android.db.account.Seller;

import java.io.Serializable;

public class CertificationPostHandler  implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	
	public String message;
	
	public Seller data;

}
