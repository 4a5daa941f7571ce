/*
 * custom is a nested object and may be null, so check it before reading uri; both classes must
 * stay Serializable for the whole push to serialize.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 拉取到的一条推送：alert 为提示文字，custom.uri 指明类型 (chjy-chat 为聊天)。
 */
public class PushBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String alert;
	public Custom custom;

	public static class Custom implements Serializable {

		private static final long serialVersionUID = 1L;

		public String uri;
	}
}
