/*
 * Adds a list of PublishScope entries as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.PublishScope;

import java.util.List;

public class PublishScopeHandler extends JsonHandler {
	private static final long serialVersionUID = -8592958874619041438L;
	public List<PublishScope> data;
}
