/*
 * Serializable reply holding a status code, a server message and a list of Blog entries.
 */
package com.syvitia.android.publicchannel;

import java.io.Serializable;
import java.util.List;

public class ResultGetPublicChannelHandler implements Serializable {

	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public List<Blog> data;
	
}
