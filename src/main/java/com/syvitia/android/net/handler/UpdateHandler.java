/*
 * Serializable holder of an integer code, a message and one UpdateInfo, all public fields.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UpdateInfo;

import java.io.Serializable;

public class UpdateHandler implements Serializable {
	private static final long serialVersionUID = 2452608650787127722L;
	public int code;
	public String message;
	public UpdateInfo data;
}
