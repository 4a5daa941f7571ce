/*
 * One solution record: solution, task, class, child and parent ids, text content, image, audio and
 * video string lists, praises, a timestamp, a flower count and a comment.
 */
package com.syvitia.android.homework.object;

import java.util.List;

public class Solution {

	public int solution_id;
    public int task_id;
    public int class_id;
    
    public int child_id;
    public String child_name;
    
    public int parent_id;
    public String parent_name;
    
    public String content;
    public List<String> images;
    public List<String> audios;
    public List<String> videos;
    public List<Praise> praises;
    public String created_at;
    
    public int flowers;
    public String comment;
    
    /**
     * Each praise records the id, name and role of whoever gave it.
     */
    public class Praise{
    	public int id;
    	public String name;
    	public String role;
    }
    
}
