/*
 * Serializable reply to a blog post; code 0 means data holds the created Blog.
 */
package com.syvitia.android.publicchannel;

import java.io.Serializable;

public class PublishContentHandler implements Serializable {

	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
	public Blog data;
	
}
