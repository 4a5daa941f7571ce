/*
 * Holds one row of MEDIA_ALBUM_TRACK, tied to its album only by cp_media_album_id, plus a playing
 * flag that MediaAlbumTrackDao never stores. MediaAlbumDbUtils sets the album id before storing a
 * track. MediaAlbum finds tracks in its list by track id through equals.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * One lesson of a MediaAlbum. isCurrentPlayingTrack is only kept in memory.
 */
public class MediaAlbumTrack implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key. When it is null, an insert takes SQLite's next rowid, and equals matches
     * nothing.
     */
    private Long cp_media_album_track_id;
    private Long cp_media_album_id;
    private String title;
    public String audio_url;
    private String video_url;
    /**
     * Seconds.
     */
    private Integer duration = 0;

    /**
     * Not a column. MediaAlbum.resetPlayStatus sets it back to false on every track.
     */
    public boolean isCurrentPlayingTrack = false;

    public MediaAlbumTrack() {
    }

    public MediaAlbumTrack(Long cp_media_album_track_id) {
        this.cp_media_album_track_id = cp_media_album_track_id;
    }

    public MediaAlbumTrack(Long cp_media_album_track_id, Long cp_media_album_id, String title, String audio_url,
                           String video_url, Integer duration) {
        this.cp_media_album_track_id = cp_media_album_track_id;
        this.cp_media_album_id = cp_media_album_id;
        this.title = title;
        this.audio_url = audio_url;
        this.video_url = video_url;
        this.duration = duration;
    }

    public Long getCp_media_album_track_id() {
        return cp_media_album_track_id;
    }

    public void setCp_media_album_track_id(Long cp_media_album_track_id) {
        this.cp_media_album_track_id = cp_media_album_track_id;
    }

    public Long getCp_media_album_id() {
        return cp_media_album_id;
    }

    public void setCp_media_album_id(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Only cp_media_album_track_id is compared, so indexOf finds the same lesson in a list read
     * again.
     */
    @Override
    public boolean equals(Object obj) {
        boolean tag = false;
        if (obj != null && obj instanceof MediaAlbumTrack) {
            MediaAlbumTrack track = (MediaAlbumTrack) obj;
            // A track without an id is never equal to another, so indexOf cannot find it.
            if (cp_media_album_track_id != null && cp_media_album_track_id.equals(track.cp_media_album_track_id)) {
                tag = true;
            }
        }
        return tag;
    }

}
