/*
 * Holds one parent of one child, with accessors for the fields ParentDao stores and an equals that
 * looks only at mobile. kid_id and mobile are public as well as having getters and setters, so
 * code may read and write them either way.
 */
package com.syvitia.android.db.account;

import java.io.Serializable;

/**
 * 孩子的家长. One row per child and mobile; kid_id ties it to the child.
 */
public class Parent implements Serializable {

    /**
     * Fixed so that serialized Parent objects still read back after the class changes; altering it
     * makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    public Long kid_id;
    private String name;
    public String mobile;
    private String role;
    /**
     * true while the invitation waits for confirmation (待审核).
     */
    private Boolean unconfirm = false;

    public Parent() {
    }

    public Parent(Long id) {
        this.id = id;
    }

    public Parent(Long id, Long kid_id, String name, String mobile, String role, Boolean unconfirm) {
        this.id = id;
        this.kid_id = kid_id;
        this.name = name;
        this.mobile = mobile;
        this.role = role;
        this.unconfirm = unconfirm;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Boolean getUnconfirm() {
        return unconfirm;
    }

    public void setUnconfirm(Boolean unconfirm) {
        this.unconfirm = unconfirm;
    }

    /**
     * Two parents are the same when their mobiles match, as School compares its school_id.
     */
    @Override
    public boolean equals(Object obj) {
        // Only mobile counts. Example: two Parents with mobile "a" but different id or kid_id are
        // equal, while a Parent whose mobile is null equals nothing, itself included.
        boolean isTrue = false;
        if (obj != null && obj instanceof Parent) {
            Parent parent = (Parent) obj;
            if (mobile != null && mobile.equals(parent.mobile)) {
                isTrue = true;
            }
        }
        return isTrue;
    }

}
