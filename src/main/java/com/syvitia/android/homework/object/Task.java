/*
 * Serializable task record with text, image and audio lists, a creation time, a finished flag and
 * a School. Setters exist only for task_id and school, and there is a getter for every instance
 * field.
 */
package com.syvitia.android.homework.object;

import com.syvitia.android.db.account.School;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable {
	/**
	 * An explicit serialVersionUID stops the runtime from computing one from the class shape, so
	 * compatible field changes don't break stored tasks.
	 */
	private static final long serialVersionUID = 1L;

    public int task_id;
    public String content;
    public List<String> images;
    public List<String> audios;
    public String created_at;
    public boolean finished;
    public School school;
    
    public void settask_id(int id){
    	task_id = id;
    }   
    public void setshool(School sch){
    	school = sch;
    }   
    
    public int gettask_id(){
    	return task_id;
    }
    public String getcontent(){
    	return content;
    }    
    public List<String> getimages(){
    	return images;
    } 
    public List<String> getaudios(){
    	return audios;
    }
    public String getcreattime(){
    	return created_at;
    }     
    public boolean getfinished(){
    	return finished;
    } 
    public School getschool(){
    	return school;
    }
}
