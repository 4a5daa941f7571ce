/*
 * Holds one notice as NoticeDao reads it from and writes it to the NOTICE table, with g_message_id
 * as the primary key. publish_time and the three counters default to 0 with the no-argument and
 * id-only constructors. The full constructor takes them as given, so values read from NULL columns
 * stay null. Equality depends on the id alone.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * 园所通知. g_message_id is the server's id and the row key; lists order notices by it,
 * newest (largest) first.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	private Long g_message_id;
	private String title;
	private String summary;
	private String url;
	/**
	 * The literal "true" means the notice has no picture (NotifyAdapter).
	 */
	private String image_url;
	private String teacher_name;
	/**
	 * Seconds since the epoch.
	 */
	private Integer publish_time = 0;
	/**
	 * Refreshed from the server, with unread and discussions, by NoticeDbUtils.bulkRefresh.
	 */
	private Integer read = 0;
	private Integer unread = 0;
	private Integer discussions = 0;

	public Notice() {
	}

	public Notice(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	/**
	 * The argument order follows the NOTICE column order, which NoticeDao.readEntity relies on
	 * when it passes cursor values positionally.
	 */
	public Notice(Long g_message_id, String title, String summary, String url, String image_url,
			String teacher_name, Integer publish_time, Integer read, Integer unread, Integer discussions) {
		this.g_message_id = g_message_id;
		this.title = title;
		this.summary = summary;
		this.url = url;
		this.image_url = image_url;
		this.teacher_name = teacher_name;
		this.publish_time = publish_time;
		this.read = read;
		this.unread = unread;
		this.discussions = discussions;
	}

	public Long getG_message_id() {
		return g_message_id;
	}

	public void setG_message_id(Long g_message_id) {
		this.g_message_id = g_message_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public Integer getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(Integer publish_time) {
		this.publish_time = publish_time;
	}

	public Integer getRead() {
		return read;
	}

	public void setRead(Integer read) {
		this.read = read;
	}

	public Integer getUnread() {
		return unread;
	}

	public void setUnread(Integer unread) {
		this.unread = unread;
	}

	public Integer getDiscussions() {
		return discussions;
	}

	public void setDiscussions(Integer discussions) {
		this.discussions = discussions;
	}

	/**
	 * Only g_message_id is compared, so a notice fetched again matches the one already listed.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean tag = false;
		if (obj != null && obj instanceof Notice) {
			Notice notice = (Notice) obj;
			// A notice whose id is null equals no notice, not even itself.
			if (g_message_id != null && g_message_id.equals(notice.getG_message_id())) {
				tag = true;
			}
		}
		return tag;
	}

}
