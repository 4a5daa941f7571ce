/*
 * Serializable holder for one KID row, filled by KidDao through the three-argument constructor and
 * saved through the getters.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * A kid as the common database keeps it, keyed by the server's kid_id.
 */
public class Kid implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Null until set. KidDao then lets SQLite assign it on insert and writes the new value back.
	 */
	private Long kid_id;
	private String name;
	private String avatar_url;

	public Kid() {
	}

	public Kid(Long kid_id) {
		this.kid_id = kid_id;
	}

	public Kid(Long kid_id, String name, String avatar_url) {
		this.kid_id = kid_id;
		this.name = name;
		this.avatar_url = avatar_url;
	}

	public Long getKid_id() {
		return kid_id;
	}

	public void setKid_id(Long kid_id) {
		this.kid_id = kid_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

}
