/*
 * Serializable camera record with two ways in: the no-argument constructor for the parser and a
 * converting constructor for CaiHongCamera. equals and hashCode key on camera_id and device_id, so
 * duplicate entries collapse in a HashSet and match in List.contains.
 */
package com.syvitia.android.bean;

import android.text.TextUtils;

import com.syvitia.android.camera.CaiHongCamera;

import java.io.Serializable;

/**
 * One camera of the live list. Gson fills the fields from the "cameras" answers by JSON key name;
 * the education/personal camera lists come as CaiHongCamera and are turned into this form.
 */
public class CameraInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int camera_id;
	public String device_id;
	public String desc;
	public String cam_type;
	public String url;//直播地址
	public String thumbnail_url;
	public int school_id;
	public String school_name;
	public int class_id;
	public String class_name;
	public int device_sw;//设备开关 1开 0关
	public int audio_sw;
	public boolean is_online;
	public boolean available;
	public long last_update;

	public CameraInfo() {
	}

	/**
	 * 彩虹相机自带直播地址，作为 qianyan 类型直接播放 url。
	 */
	public CameraInfo(CaiHongCamera camera) {
		this.device_id = camera.camera_id;
		try {
			// A non-numeric or null id throws and leaves camera_id 0, while device_id keeps the
			// raw string: "12" gives 12, "cam12" gives 0.
			this.camera_id = Integer.parseInt(camera.camera_id);
		} catch (Exception e) {
			this.camera_id = 0;
		}
		this.desc = camera.camera_name;
		this.cam_type = "qianyan";
		this.url = camera.RtmpUrl;
		this.thumbnail_url = camera.thumbnail;
		this.available = camera.available;
		this.device_sw = 1;
		// Exact, case-sensitive match: a null or "ONLINE" state gives false.
		this.is_online = "online".equals(camera.camera_state);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CameraInfo)) {
			return false;
		}
		CameraInfo other = (CameraInfo) o;
		return camera_id == other.camera_id && TextUtils.equals(device_id, other.device_id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal objects share device_id, or both have a null one and share
		// camera_id, so their hashes match.
		return device_id == null ? camera_id : device_id.hashCode();
	}
}
