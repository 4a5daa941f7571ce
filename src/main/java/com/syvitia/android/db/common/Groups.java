/*
 * Holds one chat group row: id, title, avatar, server unread count, locally tracked unread count,
 * version and a single-or-group flag. GroupDbUtils looks rows up by g_cgroup_id. When it writes a
 * group again, it copies local_unread over from the stored row.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

public class Groups implements Serializable {

	/**
	 * Defaults to 0 rather than null, so equals can unbox it on an object made with the
	 * no-argument constructor.
	 */
	private Long g_cgroup_id = (long) 0;
	private String title;
	private String avatar;
	private Integer unread = 0;
	/**
	 * Counted on the device. GroupDbUtils adds to it, resets it to 0 when given -1, and lists only
	 * the groups where it is not 0.
	 */
	private Integer local_unread = 0;
	private Integer version = 0;
	private Integer p2p = 1; // 单聊/群聊标记
	
	/**
	 * Public field that none of the constructors or accessors here touch.
	 */
	public int class_id;//班级ID

	
	public Groups() {
	}

	public Groups(Long g_cgroup_id) {
		this.g_cgroup_id = g_cgroup_id;
	}

	public Groups(Long g_cgroup_id, String title, String avatar,Integer unread,
			Integer local_unread,Integer version,Integer p2p) {
		this.g_cgroup_id = g_cgroup_id;
		this.title = title;
		this.avatar = avatar;
		this.unread = unread;
		this.local_unread = local_unread;
		this.version = version;
		this.p2p = p2p;
	}

	public Long getG_cgroup_id() {
		return this.g_cgroup_id;
	}

	public void setG_cgroup_id(Long g_cgroup_id) {
		this.g_cgroup_id = g_cgroup_id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getUnread() {
		return unread;
	}

	public void setUnread(Integer unread) {
		this.unread = unread;
	}

	public Integer getLocal_unread() {
		return local_unread;
	}

	public void setLocal_unread(Integer local_unread) {
		this.local_unread = local_unread;
	}
	
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	
	public Integer getP2p() {
		return p2p;
	}

	public void setP2p(Integer p2p) {
		this.p2p = p2p;
	}

	/**
	 * Two groups are equal when their g_cgroup_id values match as int; title, avatar and counts
	 * are ignored. That is why GroupDbUtils.updateGroupChat compares those fields itself.
	 */
	@Override
	public boolean equals(Object obj) {
		// 只比较 g_cgroup_id
		boolean tag = false;
		if (obj != null && obj instanceof Groups) {
			Groups tempGroups = (Groups) obj;
			if (g_cgroup_id.intValue() == tempGroups.g_cgroup_id.intValue()) {
				tag = true;
			}
		}
		return tag;
	}

}
