package com.syvitia.android.db.account;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息. kids and settings come with the server's account object and are not columns: kids is
 * read back from the Children table by AccountDbUtils.
 */
public class Account implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer user_id;
    private String name;
    private String mobile;
    private String token;
    private String role;
    /**
     * Bit mask of the switches SettingManager reads and writes.
     */
    private Integer setting;

    public List<Children> kids;

    public Settings settings;

    /**
     * Push switches as the server sends them, 1 meaning on.
     */
    public static class Settings implements Serializable {

        private static final long serialVersionUID = 1L;

        public int group_chat_push_sw;
        public int kid_chat_push_sw;
    }

    public Account() {
    }

    public Account(Long id) {
        this.id = id;
    }

    public Account(Long id, Integer user_id, String name, String mobile, String token, String role, Integer setting) {
        this.id = id;
        this.user_id = user_id;
        this.name = name;
        this.mobile = mobile;
        this.token = token;
        this.role = role;
        this.setting = setting;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Integer getSetting() {
        return setting;
    }

    public void setSetting(Integer setting) {
        this.setting = setting;
    }

    /**
     * Copies this account's user_id into each child, so the children are found again by
     * ChildrenDbUtils.queryAllChildrenByUserId. A null or empty kids list does nothing.
     */
    public void resetChildrenUserId() {
        if (kids != null && kids.size() > 0) {
            for (Children children : kids) {
                children.user_id = this.user_id;
            }
        }
    }

}
