/*
 * Plain serializable holder for one IMAGE row. ImageDao builds it through the seven-argument
 * constructor and writes it back through the getters, with id as the table key.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * The picture of an image chat (GroupsChat.TYPE_IMAGE). It is tied to its chat by the same pair
 * that GroupsChat.equals uses, g_chat_id and local_id; GroupsChat.resetImage copies them over.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * The 0 defaults hold only for objects made by the two shorter constructors; rows loaded by
	 * ImageDao come through the full one.
	 */
	private Integer g_chat_id = 0;
	private Integer local_id = 0;
	private String localpath;
	private String url;
	private Integer width = 0;
	private Integer height = 0;

	/**
	 * Set by NetManager while uploading, the length of the whole multipart body. Not stored.
	 */
	public long filelength;

	public Image() {
	}

	public Image(Long id) {
		this.id = id;
	}

	/**
	 * Takes each value as given, null included, so a NULL column read by ImageDao yields a null
	 * field here rather than 0.
	 */
	public Image(Long id, Integer g_chat_id, Integer local_id, String localpath, String url, Integer width,
			Integer height) {
		this.id = id;
		this.g_chat_id = g_chat_id;
		this.local_id = local_id;
		this.localpath = localpath;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getG_chat_id() {
		return g_chat_id;
	}

	public void setG_chat_id(Integer g_chat_id) {
		this.g_chat_id = g_chat_id;
	}

	public Integer getLocal_id() {
		return local_id;
	}

	public void setLocal_id(Integer local_id) {
		this.local_id = local_id;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

}
