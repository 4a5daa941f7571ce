/*
 * Holds one cached question or reply as a plain row object: a local key, the post id, a type
 * string, the title and text, the author's id, name and avatar, a reply count and a creation time.
 * Because the same post can be stored more than once, lookups of a post must go by qa_post_id, not
 * id. The getters and setters give plain access with no checks.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * A question (or a reply) of 育儿问答. id is the local row key: the same qa_post_id is cached once
 * per list type (QaDbUtils.TYPE_NEWEST, QaDbUtils.TYPE_MY).
 */
public class Qa implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Local row key, unrelated to qa_post_id; the two must not be mixed when looking up a post.
     */
    private Long id;
    private Long qa_post_id;
    private String type;
    private String title;
    private String text;
    /**
     * An Integer, unlike the Long ids, so it holds values only up to Integer.MAX_VALUE.
     */
    private Integer user_id;
    private String user_name;
    private String user_avatar;
    /**
     * Defaults to 0 for a new Qa, but the full constructor copies whatever it is passed, null
     * included.
     */
    private Integer reply_count = 0;
    /**
     * Seconds since the epoch.
     */
    private Integer created_at = 0;

    public Qa() {
    }

    public Qa(Long id) {
        this.id = id;
    }

    public Qa(Long id, Long qa_post_id, String type, String title, String text, Integer user_id, String user_name,
              String user_avatar, Integer reply_count, Integer created_at) {
        this.id = id;
        this.qa_post_id = qa_post_id;
        this.type = type;
        this.title = title;
        this.text = text;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_avatar = user_avatar;
        this.reply_count = reply_count;
        this.created_at = created_at;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQa_post_id() {
        return qa_post_id;
    }

    public void setQa_post_id(Long qa_post_id) {
        this.qa_post_id = qa_post_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public Integer getReply_count() {
        return reply_count;
    }

    public void setReply_count(Integer reply_count) {
        this.reply_count = reply_count;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

}
