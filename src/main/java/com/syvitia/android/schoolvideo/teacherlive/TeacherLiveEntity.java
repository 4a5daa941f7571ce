/*
 * Holds one live stream's details as read from the teacher_cameras JSON. Gson fills the private
 * fields by matching their names to JSON keys, so renaming a field stops that key from being read.
 * Only getters are offered, and create_time, class_id and class_name have none. Being Serializable
 * lets an entry be passed in an Intent or Bundle.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import java.io.Serializable;
import java.util.List;

public class TeacherLiveEntity implements Serializable {
    private String id;
    private String name;
    private String thumbnail;
    private String status;
    private Integer teacher_id;
    private String teacher_name;
    private Long start_time;
    private Long end_time;
    private Long create_time;
    private Integer school_id;
    private String school_name;
    private List<Integer> class_id;
    private List<String> class_name;
    private String rtmp_url;
    private String push_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns a primitive, so the Integer field is unboxed on each call; getSchool_id works the
     * same way.
     */
    public int getTeacher_id() {
        return teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public Long getStart_time() {
        return start_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public int getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getRtmp_url() {
        return rtmp_url;
    }

    public String getPush_url() {
        return push_url;
    }
}
