/*
 * One list-row item: type picks how the adapter draws it, and content and imark hold its text,
 * path, count or label.
 */
package com.syvitia.android.homework.object;

public class TaskContent{

	/**
	 * The fields start as empty strings, so the adapter's equals and length checks see null only
	 * when a setter passes one.
	 */
	public String type ="";  // text/voice/picture/video/flowers
	public String content = "";
	public String imark = "";
	public void setType(String type){
		this.type = type;
	}
	public String getType(){
		return type;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return content;
	}
	
	public void setImark(String mark){
		this.imark = mark;
	}
	public String getImark(){
		return imark;
	}
}
