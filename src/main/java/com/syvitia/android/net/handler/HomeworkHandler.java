/*
 * Serializable holder of an integer code, a message and a list of Homework entries, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Homework;

import java.io.Serializable;
import java.util.List;

public class HomeworkHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public List<Homework> data;
}
