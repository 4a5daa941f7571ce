/*
 * Holds the signed-in app account as a serializable bean. It carries identity, contact and session
 * fields, plus optional nested Account and Seller records. APPAccountDbUtils persists it and reads
 * the type string to decide which nested records to store, so type and the nested objects are
 * expected to agree.
 */
package com.syvitia.android.db.account;

import java.io.Serializable;
import java.util.List;

public class APPAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String avatar;
    private Integer user_id;
    private String name;
    private String mobile;
    private String token;
    private String type;
    /**
     * Held as a boxed Integer but read and written through the int accessors below; no constructor
     * sets this field or state.
     */
    private Integer new_chbb_user;
    private Integer state;
    private List<UserToken> user_token;
    private Account account;
    private Seller seller;

    /**
     * Non-static inner class, so each instance needs an enclosing APPAccount; it holds only a
     * name.
     */
    public class UserToken {
        private String name;

        public void setUserTokenName(String name) {
            this.name = name;
        }

        public String getUserTokenName() {
            return this.name;
        }
    }

    public APPAccount() {
    }

    public APPAccount(Long id) {
        this.id = id;
    }

    /**
     * Sets the seven listed fields only; new_chbb_user, state, user_token, account and seller stay
     * null.
     */
    public APPAccount(Long id, String avatar, Integer user_id, String name, String mobile, String token, String type) {
        this.id = id;
        this.avatar = avatar;
        this.mobile = mobile;
        this.name = name;
        this.token = token;
        this.type = type;
        this.user_id = user_id;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getmobile() {
        return mobile;
    }

    public void setmobile(String mobile) {
        this.mobile = mobile;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String gettoken() {
        return token;
    }

    public void settoken(String token) {
        this.token = token;
    }

    public String gettype() {
        return type;
    }

    public void settype(String type) {
        this.type = type;
    }

    /**
     * Unboxes the stored Integer, so call it only after user_id is set, because a null value
     * throws NullPointerException; the same holds for getnew_chbb_user and getState.
     */
    public int getuser_id() {
        return user_id;
    }

    public void setuser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getnew_chbb_user() {
        return new_chbb_user;
    }

    public void setnew_chbb_user(int new_chbb_user) {
        this.new_chbb_user = new_chbb_user;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * No setter is declared for user_token and nothing here assigns it, so it stays null on
     * objects built through the constructors.
     */
    public List<UserToken> getUser_token() {
        return user_token;
    }

    public Account getaccount() {
        return account;
    }

    public void setaccount(Account account) {
        this.account = account;
    }

    public Seller getseller() {
        return seller;
    }

    public void setseller(Seller seller) {
        this.seller = seller;
    }


}
