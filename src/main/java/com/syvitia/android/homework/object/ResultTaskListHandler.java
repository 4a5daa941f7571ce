/*
 * Serializable response holder with a status code, a message and a list of Task entries as its
 * payload.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;
import java.util.List;

public class ResultTaskListHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	public int code;
    public List<Task> data;
    public String message;
}
