/*
 * Serializable holder of an integer code, a message and a list of Issue entries, all public.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Issue;

import java.io.Serializable;
import java.util.List;

public class IssueHandler implements Serializable {
	private static final long serialVersionUID = -8592958874619041438L;
	public int code;
	public String message;
	public List<Issue> data;
}
