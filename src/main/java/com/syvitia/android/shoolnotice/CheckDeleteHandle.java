/*
 * Gson target for the delete-check reply; code 0 means data holds deleted message ids.
 */
package com.syvitia.android.shoolnotice;

import java.util.List;

public class CheckDeleteHandle {
	public int code;
	public String message;
	public List<Long> data;
}
