/*
 * Holds a seller profile: a local row key, a string id, profile and identity text, a list of scan
 * image strings, verification and disable state, an owning user id, and creation and update times
 * kept as strings. The class has only accessors and one constructor that fills every field except
 * the image list, and it is Serializable so it can be passed whole.
 */
package com.syvitia.android.db.account;

import java.io.Serializable;
import java.util.List;

public class Seller implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * _id is the Long local row key and is separate from the String id. get_Id and set_Id handle
	 * _id, while getId and setId handle id.
	 */
	private Long _id;
	private String id;
	private String nickname;
	private  String discription;
	private  String address;
	private  String location;
	private  String realname;
	private  String identity_num;
	/**
	 * There is no constructor parameter for this list, so it stays null until setscan_images is
	 * called.
	 */
	private List<String> scan_images;
	private  String verify_status;
	private  String verify_failed_reason;
	/**
	 * A primitive boolean, so it is false when unset, unlike the nullable wrapper fields around
	 * it.
	 */
	private  boolean disable;
	private  String disable_reason;
	private  Integer user_id;
	private  String created_at;
	private  String updated_at;

	/**
	 * The last parameter, update_at, fills the updated_at field. scan_images is left null.
	 */
	public Seller(Long _id, String id, String nickname, String discription, String address, String location,
			String realname, String identity_num, String verify_status, String verify_failed_reason, boolean disable,
			String disable_reason, Integer user_id, String created_at, String update_at){
		this._id = _id;
		this.id = id;
		this.nickname = nickname;
		this.discription = discription;
		this.address = address;
		this.location = location;
		this.realname = realname;
		this.identity_num = identity_num;
		this.verify_status = verify_status;
		this.verify_failed_reason = verify_failed_reason;
		this.disable = disable;
		this.disable_reason = disable_reason;
		this.user_id = user_id;
		this.created_at = created_at;
		this.updated_at = update_at;

	}

	public Long get_Id() {
		return _id;
	}

	public void set_Id(Long _id) {
		this._id = _id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	/**
	 * From here on, accessor names keep the field name unchanged after get or set, as in
	 * getnickname and setverify_status.
	 */
	public String getnickname() {
		return nickname;
	}

	public void setnickname(String nickname) {
		this.nickname = nickname;
	}
	public String getdiscription() {
		return discription;
	}

	public void setdiscription(String discription) {
		this.discription = discription;
	}

	public String getaddress() {
		return address;
	}

	public void setaddress(String address) {
		this.address = address;
	}
	public String getlocation() {
		return location;
	}

	public void setlocation(String location) {
		this.location = location;
	}
	public String getrealname() {
		return realname;
	}

	public void setrealname(String realname) {
		this.realname = realname;
	}
	public String getidentity_num() {
		return identity_num;
	}

	public void setidentity_num(String identity_num) {
		this.identity_num = identity_num;
	}

	public List<String> getscan_images() {
		return scan_images;
	}

	public void setscan_images(List<String> scan_images) {
		this.scan_images = scan_images;
	}
	public String getverify_status() {
		return verify_status;
	}

	public void setverify_status(String verify_status) {
		this.verify_status = verify_status;
	}
	public String getverify_failed_reason() {
		return verify_failed_reason;
	}

	public void setverify_failed_reason(String verify_failed_reason) {
		this.verify_failed_reason = verify_failed_reason;
	}
	/**
	 * Named getdisable rather than isdisable, and it returns the primitive flag.
	 */
	public boolean getdisable() {
		return disable;
	}

	public void setdisable(boolean disable) {
		this.disable = disable;
	}
	public String getdisable_reason() {
		return disable_reason;
	}

	public void setdisable_reason(String disable_reason) {
		this.disable_reason = disable_reason;
	}
	public Integer getuser_id() {
		return user_id;
	}

	public void setuser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public String getcreated_at() {
		return created_at;
	}

	public void setcreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getupdated_at() {
		return updated_at;
	}

	public void setupdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

}
