/*
 * Serializable response holder whose payload is a single Solution, with code and message.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;

public class ResultTaskSolutionHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int code;
	public Solution data;
	public String message;

}
