/*
 * Holds one album row plus, in memory only, its track list and the playback position. The id,
 * title, author, cover_image and media_type map to MEDIA_ALBUM columns through MediaAlbumDao. data
 * is filled by MediaAlbumDbUtils and drives getNextTrack, resetPlayStatus and getTotalDuration.
 * Equality goes by album id here and by track id in MediaAlbumTrack, which is how the playing
 * track is found in a list read again.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * 专家课堂的专辑, audio or video (media_type). Its tracks are kept in the MEDIA_ALBUM_TRACK table,
 * linked by cp_media_album_id, and MediaAlbumDbUtils reads them back into data. The playing track
 * is only remembered in memory.
 */
public class MediaAlbum implements Serializable {

    /**
     * Fixed, so a serialized album still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key, and the value each MediaAlbumTrack links to. It is null for an album not yet
     * stored, and then equals never matches.
     */
    public Long cp_media_album_id;
    private String title;
    private String author;
    private String cover_image;
    /**
     * "audio" or "video".
     */
    private String media_type;

    /**
     * Not a column: MediaAlbumDao never reads or writes it. bulkInsert stores it as track rows,
     * and attachTracks fills it ordered by track id.
     */
    public List<MediaAlbumTrack> data;

    /**
     * Not a column either. resetPlayStatus clears it together with the tracks'
     * isCurrentPlayingTrack flags.
     */
    private MediaAlbumTrack currentPlayingTrack;

    public MediaAlbum() {
    }

    public MediaAlbum(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }

    public MediaAlbum(Long cp_media_album_id, String title, String author, String cover_image, String media_type) {
        this.cp_media_album_id = cp_media_album_id;
        this.title = title;
        this.author = author;
        this.cover_image = cover_image;
        this.media_type = media_type;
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public MediaAlbumTrack getCurrentPlayingTrack() {
        return currentPlayingTrack;
    }

    public void setCurrentPlayingTrack(MediaAlbumTrack currentPlayingTrack) {
        this.currentPlayingTrack = currentPlayingTrack;
    }

    /**
     * The track after the playing one, or null when nothing plays or the last track plays. For
     * example, with tracks [a, b, c] and b playing it gives c, with c playing null.
     */
    public MediaAlbumTrack getNextTrack() {
        if (data != null && currentPlayingTrack != null) {
            // indexOf uses MediaAlbumTrack.equals, so a copy of the playing track with the same id
            // still gives its position. -1 means it is not in data.
            int index = data.indexOf(currentPlayingTrack);
            if (index > -1 && index + 1 < data.size()) {
                return data.get(index + 1);
            }
        }
        return null;
    }

    /**
     * Clears the playing flag of every track and forgets the playing track.
     */
    public void resetPlayStatus() {
        if (data != null) {
            for (MediaAlbumTrack track : data) {
                track.isCurrentPlayingTrack = false;
            }
        }
        if (currentPlayingTrack != null) {
            // The playing track may be a separate object that is not in data, so its flag is
            // cleared on its own.
            currentPlayingTrack.isCurrentPlayingTrack = false;
        }
        currentPlayingTrack = null;
    }

    /**
     * Sum of the tracks' durations in seconds, 0 without tracks.
     */
    public int getTotalDuration() {
        int total = 0;
        if (data != null) {
            for (MediaAlbumTrack track : data) {
                // Tracks read from a NULL DURATION column have a null duration and add nothing.
                if (track.getDuration() != null) {
                    total += track.getDuration();
                }
            }
        }
        return total;
    }

    /**
     * Only cp_media_album_id is compared, so an album read again from an intent matches the one
     * MediaPlayManager holds.
     */
    @Override
    public boolean equals(Object obj) {
        boolean tag = false;
        if (obj != null && obj instanceof MediaAlbum) {
            MediaAlbum album = (MediaAlbum) obj;
            if (cp_media_album_id != null && cp_media_album_id.equals(album.cp_media_album_id)) {
                tag = true;
            }
        }
        return tag;
    }

}
