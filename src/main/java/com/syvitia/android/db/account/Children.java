/*
 * Entity bean for one child, keyed by kid_id and tied to an account by user_id. Its parent and
 * school lists are carried in memory and are not set by any constructor. ChildrenDbUtils fills
 * those lists on reads, and before writing them it calls the reset methods here so each parent and
 * school row points at this child's kid_id.
 */
package com.syvitia.android.db.account;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子
 */
public class Children implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long kid_id;
    public Integer user_id;
    public String name;
    public String nick;
    public String birth;
    public String gender;
    public String role;
    /**
     * This default is used by the no-argument and kid_id constructors; the full constructor
     * overwrites it, even with null.
     */
    public String ethnic = "汉族";
    public String avatar_url;
    public String health;
    public String beacon_uuid;
    /**
     * Read unboxed by ChildrenDbUtils.queryNoClassChild, so a null here makes that check throw;
     * ChildrenDbUtils.insertChildren keeps the stored value over the incoming one.
     */
    public Boolean already_tip = false;

    /**
     * Filled from the parent table by kid_id in ChildrenDbUtils; no constructor sets it.
     */
    public List<Parent> accounts;

    public List<School> schools;

    public Children() {
    }

    public Children(Long kid_id) {
        this.kid_id = kid_id;
    }

    /**
     * beacon_uuid is not a parameter and stays null.
     */
    public Children(Long kid_id, Integer user_id, String name, String nick, String birth, String gender, String role,
                    String ethnic, String avatar_url, String health, Boolean already_tip) {
        this.kid_id = kid_id;
        this.user_id = user_id;
        this.name = name;
        this.nick = nick;
        this.birth = birth;
        this.gender = gender;
        this.role = role;
        this.ethnic = ethnic;
        this.avatar_url = avatar_url;
        this.health = health;
        this.already_tip = already_tip;
    }

    public Long getKid_id() {
        return kid_id;
    }

    public void setKid_id(Long kid_id) {
        this.kid_id = kid_id;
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

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getEthnic() {
        return ethnic;
    }

    public void setEthnic(String ethnic) {
        this.ethnic = ethnic;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public Boolean getAlready_tip() {
        return already_tip;
    }

    public void setAlready_tip(Boolean already_tip) {
        this.already_tip = already_tip;
    }

    /**
     * Copies this child's kid_id into each school, so call it after kid_id is known; a null or
     * empty list is left as it is. resetKidIdToParent does the same for accounts.
     */
    public void resetKidIdToSchool() {
        if (schools != null && schools.size() > 0) {
            for (School school : schools) {
                school.kid_id = this.kid_id;
            }
        }
    }

    public void resetKidIdToParent() {
        if (accounts != null && accounts.size() > 0) {
            for (Parent parent : accounts) {
                parent.kid_id = this.kid_id;
            }
        }
    }

}
