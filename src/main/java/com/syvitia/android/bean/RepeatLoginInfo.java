/*
 * state is text, so parse it with Integer.parseInt or compare it as a string; getMsg is the only
 * accessor, though both fields are public.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 重复登录检查结果，state 为十进制数字字符串。
 */
public class RepeatLoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String msg;
	public String state;

	public String getMsg() {
		return msg;
	}
}
