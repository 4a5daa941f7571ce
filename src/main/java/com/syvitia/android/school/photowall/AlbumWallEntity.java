/*
 * Read-only album record from JSON, with its pictures or videos nested as DataBean entries in
 * data. Only the discussion counts on the album and on each entry have setters, so callers can
 * update those counts in place. Both classes are Serializable with fixed ids, so an album
 * serializes together with its entries.
 */
package com.syvitia.android.school.photowall;

import java.io.Serializable;
import java.util.List;

/**
 * 照片墙的一个相册 (api/v1609/albums)，Gson 按字段名填充。created_at 为秒数的十进制字符串，
 * type 为 "video_album" 时是视频相册。
 */
public class AlbumWallEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int g_album_id;
    private String title;
    private String text;
    private String type;
    private String created_at;
    private String school_name;
    private String teacher_name;
    private String teacher_avatar;
    private int total_discussions;
    /**
     * This is null when the JSON has no data key. AlbumGridAdapter shows the entries in this
     * order, and a cell's index is the entry's index.
     */
    private List<DataBean> data;

    public int getG_album_id() {
        return g_album_id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public int getTotal_discussions() {
        return total_discussions;
    }

    public void setTotal_discussions(int total_discussions) {
        this.total_discussions = total_discussions;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 相册里的一张照片或一段视频 (视频带封面 cover_url)。
     */
    public static class DataBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private int g_media_id;
        private String url;
        private String cover_url;
        /**
         * Per-entry discussion count, kept separate from the album's total_discussions and changed
         * through setDiscussions.
         */
        private int discussions;

        public int getG_media_id() {
            return g_media_id;
        }

        public String getUrl() {
            return url;
        }

        public String getCover_url() {
            return cover_url;
        }

        public int getDiscussions() {
            return discussions;
        }

        public void setDiscussions(int discussions) {
            this.discussions = discussions;
        }
    }
}
