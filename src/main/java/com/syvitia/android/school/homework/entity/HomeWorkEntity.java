/*
 * Read-only record of one child's homework as deserialized from JSON, except that status can be
 * changed in place through setStatus.
 */
package com.syvitia.android.school.homework.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 孩子的一项作业。status 为 "未完成" 或 "已完成"，score 为得到的小红花数，create_time 为秒数。
 */
public class HomeWorkEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int homework_id;
    private int kid_id;
    private String kid_name;
    private String title;
    private String content;
    /**
     * This is null when the JSON carries no images key, so check it before iterating.
     */
    private List<String> images;
    private String teacher_name;
    private String teacher_image;
    /**
     * The value is in seconds, not milliseconds, so multiply by 1000L before building a
     * java.util.Date; for example, 1000000 becomes 1000000000 ms.
     */
    private long create_time;
    private String status;
    private int score;

    public int getHomework_id() {
        return homework_id;
    }

    public int getKid_id() {
        return kid_id;
    }

    public String getKid_name() {
        return kid_name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getTeacher_image() {
        return teacher_image;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getStatus() {
        return status;
    }

    /**
     * This is the only mutator. Any change it makes stays on this object, and this class sends it
     * nowhere.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public int getScore() {
        return score;
    }
}
