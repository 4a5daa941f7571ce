/*
 * Read-only holder with no setters or constructor, so only reflective filling such as JSON parsing
 * sets the values; getClase_id returns the id as a long.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 学校下的一个班级 (api/v1609/schools/classes)。
 */
public class Classes implements Serializable {

	private static final long serialVersionUID = 1L;

	private long clase_id;
	private String name;

	public long getClase_id() {
		return clase_id;
	}

	public String getName() {
		return name;
	}
}
