/*
 * Serializable holder of an integer code, a message and one QuestionReplies object, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.QuestionReplies;

import java.io.Serializable;

public class QaDetailHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public QuestionReplies data;
}
