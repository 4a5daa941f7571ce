/*
 * Serializable holder for a type string, a list of image paths, a video path and a video capture
 * value. Each setter stores the reference it is given and each getter returns that same reference,
 * so a list passed in stays shared with the caller.
 */
package com.syvitia.android.publicchannel;

import java.io.Serializable;
import java.util.List;

public class ExtraData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String type;
	
	private List<String> image_paths;
	
	private String video_path;
	
	private String video_capture;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setImagePaths(List<String> list) {
		this.image_paths = list;
	}

	public List<String> getImagePaths() {
		return this.image_paths;
	}

	public void setVideoPath(String video_path) {
		this.video_path = video_path;
	}

	public String getVideoPath() {
		return this.video_path;
	}

	public void setVideoCapture(String video_capture) {
		this.video_capture = video_capture;
	}

	public String getVideoCapture() {
		return this.video_capture;
	}

}
