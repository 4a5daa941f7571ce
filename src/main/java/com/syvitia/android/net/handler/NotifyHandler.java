/*
 * Serializable holder of an integer code, a message and a list of Notice entries, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Notice;

import java.io.Serializable;
import java.util.List;

public class NotifyHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public List<Notice> data;
}
