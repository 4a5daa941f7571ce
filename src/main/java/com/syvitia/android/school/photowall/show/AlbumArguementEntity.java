/*
 * Read-only holder for one media discussion, with its time stored as an int.
 */
package com.syvitia.android.school.photowall.show;

/**
 * 相册照片/视频的一条评论，created_at 为秒数。
 */
public class AlbumArguementEntity {

    private int discussion_id;
    private String name;
    private String avatar;
    private String text;
    /**
     * Widen before scaling: created_at * 1000 overflows an int past 2147483 seconds, so use
     * created_at * 1000L.
     */
    private int created_at;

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

    public int getCreated_at() {
        return created_at;
    }
}
