/*
 * Serializable camera entry from the education camera endpoint, with its live stream address and
 * thumbnail.
 */
package com.syvitia.android.camera;

import java.io.Serializable;

public class CaiHongCamera implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public boolean available;
	public String camera_id;
	public String camera_name;
	public String camera_state;
	public String RtmpUrl;//直播地址
	public String thumbnail;
}
