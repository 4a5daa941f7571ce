/*
 * Serializable holder for one MEDIA row, with server and client ids, upload status and display
 * fields. MediaDao builds it through the thirteen-argument constructor and writes it back through
 * the getters, while filelength stays outside the table. Only the id field is the table key; the
 * other ids are ordinary columns.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * One photo or video of an Album. A 0 in g_media_id or g_album_id means the server has not
 * assigned it yet; local media are then found by client_album_id and client_media_id.
 */
public class Media implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Local table key, null until MediaDao's insert assigns the rowid and writes it back.
	 */
	private Long id;
	private Integer g_media_id = 0;
	private Integer g_album_id = 0;
	private Integer client_album_id = 0;
	private Integer client_media_id = 0;
	/**
	 * New objects default to "photo"; the column stores whatever string is set.
	 */
	private String type = "photo";// photo or video
	private String url;
	private String cover_url;
	private String localpath;
	private Integer status = 0;//0 inital,1 upload success
	private Integer discussions = 0;
	/**
	 * Kept as a Boolean here. MediaDao stores it as INTEGER 1 or 0 and reads any nonzero value as
	 * true.
	 */
	private Boolean pickable = false;
	private Integer created_at = 0;

	/**
	 * Set by NetManager while uploading, the length of the whole multipart body. Not stored.
	 */
	public long filelength;

	public Media() {
	}

	public Media(Long id) {
		this.id = id;
	}

	/**
	 * The defaults above apply only to the two shorter constructors. This one stores each argument
	 * as given, so NULL columns read by MediaDao become null fields, not 0, "photo" or false.
	 */
	public Media(Long id, Integer g_media_id, Integer g_album_id, Integer client_album_id, Integer client_media_id,
			String type, String url, String cover_url, String localpath, Integer status, Integer discussions,
			Boolean pickable, Integer created_at) {
		this.id = id;
		this.g_media_id = g_media_id;
		this.g_album_id = g_album_id;
		this.client_album_id = client_album_id;
		this.client_media_id = client_media_id;
		this.type = type;
		this.url = url;
		this.cover_url = cover_url;
		this.localpath = localpath;
		this.status = status;
		this.discussions = discussions;
		this.pickable = pickable;
		this.created_at = created_at;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getG_media_id() {
		return g_media_id;
	}

	public void setG_media_id(Integer g_media_id) {
		this.g_media_id = g_media_id;
	}

	public Integer getG_album_id() {
		return g_album_id;
	}

	public void setG_album_id(Integer g_album_id) {
		this.g_album_id = g_album_id;
	}

	public Integer getClient_album_id() {
		return client_album_id;
	}

	public void setClient_album_id(Integer client_album_id) {
		this.client_album_id = client_album_id;
	}

	public Integer getClient_media_id() {
		return client_media_id;
	}

	public void setClient_media_id(Integer client_media_id) {
		this.client_media_id = client_media_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getDiscussions() {
		return discussions;
	}

	public void setDiscussions(Integer discussions) {
		this.discussions = discussions;
	}

	public Boolean getPickable() {
		return pickable;
	}

	public void setPickable(Boolean pickable) {
		this.pickable = pickable;
	}

	public Integer getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}

}
