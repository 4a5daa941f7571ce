/*
 * Holds one system message as plain fields, with a getter and a setter for each, and is
 * Serializable so that a whole message can be passed or stored as one object. The three
 * constructors give an empty message, one that carries only its id, or a fully filled one.
 */
package com.syvitia.android.personal;

import java.io.Serializable;

/**
 *
 * 系统消息实体类
 */
public class SystemMessageEntity implements Serializable {

    /**
     * Fixed at 1 so that serialized copies stay readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The server's id, also the row key; SystemMessageCompareEntity carries the same one.
     */
    private String id;

    private String title;

    private String discription;

    private String thumbnail;

    /**
     * Update time as shown, e.g. "2016-09-01".
     */
    private String updated_at;

    /**
     * Compared with SystemMessageCompareEntity's to find rows that must be fetched again.
     */
    private long update_timestamp;

    /**
     * Pinned (置顶) messages come first in the list.
     */
    private boolean is_up;

    public SystemMessageEntity() {
    }

    /**
     * Every field except id keeps its default here: null strings, a timestamp of 0 and not pinned.
     */
    public SystemMessageEntity(String id) {
        this.id = id;
    }

    /**
     * Arguments are taken in field order and nothing is checked, so null strings are stored as
     * they are.
     */
    public SystemMessageEntity(String id, String title, String discription, String thumbnail, String updated_at,
                               long update_timestamp, boolean is_up) {
        this.id = id;
        this.title = title;
        this.discription = discription;
        this.thumbnail = thumbnail;
        this.updated_at = updated_at;
        this.update_timestamp = update_timestamp;
        this.is_up = is_up;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public long getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(long update_timestamp) {
        this.update_timestamp = update_timestamp;
    }

    public boolean getIs_up() {
        return is_up;
    }

    public void setIs_up(boolean is_up) {
        this.is_up = is_up;
    }
}
