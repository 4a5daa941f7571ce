/*
 * Gson target for the education camera reply: a numeric code (0 on success), a message and the
 * camera list.
 */
package com.syvitia.android.camera;

import java.io.Serializable;
import java.util.List;

public class CaiHongCameraListHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;

	public String message;


	public List<CaiHongCamera> data;
}
