/*
 * Holds one publish scope row as PublishScopeDao stores it; the full constructor's argument order
 * matches the table's columns id, scope, name.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * 发相册或声音的范围. scope is the value an Album stores in its scope column, name the label shown.
 */
public class PublishScope implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Key of the _id column; a null id lets SQLite assign one on insert.
	 */
	private Long id;
	private String scope;
	private String name;

	public PublishScope() {
	}

	public PublishScope(Long id) {
		this.id = id;
	}

	public PublishScope(Long id, String scope, String name) {
		this.id = id;
		this.scope = scope;
		this.name = name;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
