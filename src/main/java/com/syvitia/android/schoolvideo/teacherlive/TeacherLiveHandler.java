/*
 * Gson target for the teacher_cameras reply; the loading task treats code 0 as success.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import java.io.Serializable;
import java.util.List;

public class TeacherLiveHandler implements Serializable {
    public int code;
    public String message;
    public List<TeacherLiveEntity> data;
}
