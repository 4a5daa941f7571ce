/*
 * Adds a LinkedList of Relationship entries as data to JsonHandler's inherited string code.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Relationship;

import java.util.LinkedList;

public class RelationshipHandler extends JsonHandler {
	private static final long serialVersionUID = 1148979582835570031L;
	public LinkedList<Relationship> data;
}
