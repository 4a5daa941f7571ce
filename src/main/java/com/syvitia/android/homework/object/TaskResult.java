/*
 * Task result record: boxed Long ids that stay null until set, text, a timestamp, and image, audio
 * and video lists.
 */
package com.syvitia.android.homework.object;

import java.util.List;

public class TaskResult{
	
	public Long task_id;
	public Long solution_id;
    public String content;
    public String created_at;
    public List<String> images;
    public List<String> audios;
    public List<String> videos;

}
