/*
 * Serializable holder of a message, an integer code and a list of Leave entries, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Leave;

import java.io.Serializable;
import java.util.List;

public class LeaveListHandler implements Serializable {
	private static final long serialVersionUID = 6573469980759631476L;

	public String message;
	public int code;
	public List<Leave> data;
}
