/*
 * Holds one school record tied to a kid: a local row id, school and class identifiers, display
 * strings and a confirmation flag. It is Serializable so it can be passed whole, and equality
 * rests on school_id alone.
 */
package com.syvitia.android.db.account;

import java.io.Serializable;

public class School implements Serializable{

	private static final long serialVersionUID = 1L;
	private Long id;
	public Long school_id;
	public Long kid_id;
	/**
	 * name, class_name, school_log, town and street start as empty strings, while abbr and the id
	 * fields start null.
	 */
	public String name = "";
	private java.lang.String class_name = "";
	public String abbr;
	public String school_log = "";//学校图标
	public String town = "";//区县
	public String street = "";//街道
	/**
	 * Starts true, so an entity built with the no-arg or one-arg constructor counts as unconfirmed
	 * until setUnconfirm changes it.
	 */
	private Boolean unconfirm = true;
	public Long clase_id;
	public School(){};

	public Boolean getUnconfirm() {
		return unconfirm;
	}

	public void setUnconfirm(Boolean unconfirm) {
		this.unconfirm = unconfirm;
	}

	public School(Long id) {
		this.id = id;
	}
	public School(Long id, Long school_id, Long kid_id, String name, String class_name, String abbr, Boolean unconfirm, Long clase_id) {
		this.id = id;
		this.school_id = school_id;
		this.kid_id = kid_id;
		this.name = name;
		this.class_name = class_name;
		this.abbr = abbr;
		this.unconfirm = unconfirm;
		this.clase_id = clase_id;
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSchool_id() {
		return school_id;
	}

	public void setSchool_id(Long school_id) {
		this.school_id = school_id;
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

	public java.lang.String getClass_name() {
		return class_name;
	}

	public void setClass_name(java.lang.String class_name) {
		this.class_name = class_name;
	}

	public String getAbbr() {
		return abbr;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	/**
	 * The class id accessors read and write the clase_id field.
	 */
	public Long getClass_id() {
		return clase_id;
	}

	public void setClass_id(Long class_id) {
		this.clase_id = class_id;
	}
	/**
	 * Equal only when both school_id values match, with two nulls counting as a match; kid, class
	 * and row id are ignored, so one school stored under two kids compares equal. A null or
	 * non-School argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isTrue = false;
		if (obj!=null) {
			if (obj instanceof School) {
				School school  = (School) obj;
				if (school.school_id == null ? this.school_id == null : school.school_id.equals(this.school_id)) {
					isTrue= true;
				}else {
					isTrue = false;
				}
			}

		}
		return isTrue;
	}

}
