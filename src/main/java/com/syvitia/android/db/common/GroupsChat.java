/*
 * Carries one chat message: the server's g_chat_id and a device-side local_id, sender details,
 * text or image type, send status, and the class and chat kind it belongs to. Alongside these
 * values it holds an upload progress counter and an attached Image. resetImage copies the
 * message's two ids onto that image so both refer to the same message, and equality uses the same
 * two ids.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupsChat implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the values for type, but the constructor and setter accept any Integer, so nothing
	 * here limits type to these two.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	/**
	 * Only id starts null. The Integer fields below start at 0, so intValue calls such as those in
	 * equals do not fail on a new object.
	 */
	private Long id;
	private Integer g_chat_id = 0;
	private String sender;
	private Integer sender_id = 0;
	private Integer cg_id = 0;
	private String avatar_url;
	private Integer created_at = 0;
	private String text;
	private Integer type = 0;
	/**
	 * Together with g_chat_id, this forms the identity that equals compares and resetImage copies.
	 */
	private Integer local_id = 0;
	private Integer status = 0;
	private Integer class_id = 0; // 班级id
	
	/**
	 * filtered, alert, class_id and p2p are not among the eleven constructor arguments, so they
	 * keep these defaults unless set.
	 */
	private Boolean filtered = false;
	private String alert = "";
	
	public Integer p2p = 1;//单聊/群聊标记
	
	/**
	 * An AtomicInteger lets one thread update the value while another reads it without locking. It
	 * starts at 0.
	 */
	public AtomicInteger progress = new AtomicInteger(0);
	/**
	 * Null unless assigned; resetImage does nothing while it is null.
	 */
	public Image image = null;
	

	public GroupsChat() {
	}
	
	public Integer getP2p() {
		return p2p;
	}

	public void setP2p(Integer p2p) {
		this.p2p = p2p;
	}
 
    public Boolean getFiltered() {
		return filtered;
	}

	public void setFiltered(Boolean filtered) {
		this.filtered = filtered;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public Integer getClass_id() {
		return class_id;
	}

	public void setClass_id(Integer class_id) {
		this.class_id = class_id;
	}

	public GroupsChat(Long id) {
		this.id = id;
	}

	/**
	 * Leaves class_id, p2p, filtered, alert, progress and image at their field defaults.
	 */
	public GroupsChat(Long id, Integer g_chat_id, String sender, Integer sender_id, Integer cg_id, String avatar_url, Integer created_at, String text, Integer type, Integer local_id, Integer status) {
		this.id = id;
		this.g_chat_id = g_chat_id;
		this.sender = sender;
		this.sender_id = sender_id;
		this.cg_id = cg_id;
		this.avatar_url = avatar_url;
		this.created_at = created_at;
		this.text = text;
		this.type = type;
		this.local_id = local_id;
		this.status = status;
	}


	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	public Integer getG_chat_id() {
		return this.g_chat_id;
	}

	public void setG_chat_id(Integer g_chat_id) {
		this.g_chat_id = g_chat_id;
	}
	public String getSender() {
		return this.sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
	public Integer getSender_id() {
		return this.sender_id;
	}

	public void setSender_id(Integer sender_id) {
		this.sender_id = sender_id;
	}
	public Integer getCg_id() {
		return this.cg_id;
	}

	public void setCg_id(Integer cg_id) {
		this.cg_id = cg_id;
	}
	public String getAvatar_url() {
		return this.avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public Integer getCreated_at() {
		return this.created_at;
	}

	public void setCreated_at(Integer created_at) {
		this.created_at = created_at;
	}
	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}
	public Integer getType() {
		return this.type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getLocal_id() {
		return this.local_id;
	}

	public void setLocal_id(Integer local_id) {
		this.local_id = local_id;
	}
	public Integer getStatus() {
		return this.status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
	
	/**
	 * Run this again after g_chat_id or local_id change, because the image keeps the values it was
	 * given and does not follow later changes to this message.
	 */
	public void resetImage() {
		if (image != null) {
			image.setG_chat_id(g_chat_id);
			image.setLocal_id(local_id);
		}
	}

	/**
	 * Two messages are equal only when both g_chat_id and local_id match; text, sender and status
	 * are ignored. A null in either field of either object throws NullPointerException at
	 * intValue.
	 */
	@Override
	public boolean equals(Object obj) {
		// 只比较 g_chat_id 和 local_id
		boolean tag = false;
		if (obj != null && obj instanceof GroupsChat) {
			GroupsChat tempGroups = (GroupsChat) obj;
			if (g_chat_id.intValue() == tempGroups.getG_chat_id().intValue()
					&& local_id.intValue()==tempGroups.getLocal_id().intValue()) {
				tag = true;
			}
		}
		return tag;
	}
	
}
