/*
 * Read-only holder for one album discussion, filled by field-name deserialization. Unlike
 * AlbumArguementEntity, its time arrives as a string.
 */
package com.syvitia.android.school.photowall;

/**
 * 相册详情里的一条评论 (api/v1609/albums/{id}/discussions)。created_at 为秒数的十进制字符串，
 * photo_url 为评论所针对的照片，可为空。
 */
public class AlbumDetialItemEntity {

    private int discussion_id;
    private String name;
    private String avatar;
    private String text;
    /**
     * Parse with Long.parseLong before use, then multiply by 1000L to get milliseconds.
     */
    private String created_at;
    private String photo_url;

    public int getDiscussion_id() {
        return discussion_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText() {
        return text;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
