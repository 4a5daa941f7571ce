/*
 * Plain data holder for one camera, filled by GsonUtils.jsonToBeanList from the response's data
 * array in the activity. The activity reads the name, stream URL, thumbnail and state to build
 * list rows and drive the player.
 */
package com.syvitia.android.kindgarten.kindergartenmap;

public class KindergartenCameraEntity {
    private String camera_id;
    private String camera_name;
    /**
     * Stream address passed to the player as its source in resetCamera.
     */
    private String RtmpUrl;
    private String thumbnail;
    /**
     * The activity compares this with "online"; any other value, including a different letter
     * case, counts as offline.
     */
    private String camera_state;
    private boolean available;

    public String getCamera_id() {
        return camera_id;
    }

    public void setCamera_id(String camera_id) {
        this.camera_id = camera_id;
    }

    public String getCamera_name() {
        return camera_name;
    }

    public void setCamera_name(String camera_name) {
        this.camera_name = camera_name;
    }

    public String getRtmpUrl() {
        return RtmpUrl;
    }

    public void setRtmpUrl(String rtmpUrl) {
        RtmpUrl = rtmpUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCamera_state() {
        return camera_state;
    }

    public void setCamera_state(String camera_state) {
        this.camera_state = camera_state;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
