/*
 * question is the asked item and replies one page of answers, both as Qa; replies may be null or
 * empty.
 */
package com.syvitia.android.bean;

import com.syvitia.android.db.jz.Qa;

import java.io.Serializable;
import java.util.List;

/**
 * 一个问题及其一页回复。
 */
public class QuestionReplies implements Serializable {

	private static final long serialVersionUID = 1L;

	public Qa question;
	public List<Qa> replies;
}
