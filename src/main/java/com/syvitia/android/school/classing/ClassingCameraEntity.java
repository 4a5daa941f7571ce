/*
 * Holds one camera's data read-only. There are no setters, so every value comes from
 * deserialization, and the fixed serialVersionUID keeps serialized copies readable by this class.
 */
package com.syvitia.android.school.classing;

import java.io.Serializable;

/**
 * One camera of the class camera list, filled by Gson from both camera lists: the school cameras
 * (desc, is_online) and the education cameras (camera_name, RtmpUrl, camera_state "online").
 * A camera without desc carries its own stream url in RtmpUrl.
 */
public class ClassingCameraEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String camera_id;
    private String camera_name;
    private String desc;
    /**
     * The field is named exactly as its JSON key, capital R included, because Gson matches fields
     * by name here without annotations.
     */
    private String RtmpUrl;
    private String thumbnail;
    private String camera_state;
    private boolean is_online;

    public String getCamera_id() {
        return camera_id;
    }

    public String getCamera_name() {
        return camera_name;
    }

    public String getDesc() {
        return desc;
    }

    public String getRtmpUrl() {
        return RtmpUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getCamera_state() {
        return camera_state;
    }

    public boolean isIs_online() {
        return is_online;
    }
}
