/*
 * Wraps the group list under key data; getData returns the same list as the public field, null
 * when absent.
 */
package com.syvitia.android.bean;

import com.syvitia.android.db.common.Groups;

import java.io.Serializable;
import java.util.List;

/**
 * chat_groups 返回的群组列表。
 */
public class GroupData implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<Groups> data;

	public List<Groups> getData() {
		return data;
	}
}
