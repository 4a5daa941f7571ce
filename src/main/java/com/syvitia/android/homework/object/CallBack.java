/*
 * Response holder: status code, message, and a payload kept as a raw string.
 */
package com.syvitia.android.homework.object;

public class CallBack {
	
	public int code;        // 返回码
    public String message;  // 返回消息
    public String data;
    

}
