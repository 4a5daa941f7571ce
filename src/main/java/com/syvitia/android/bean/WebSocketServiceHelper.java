/*
 * Serializable so it can travel in a Bundle; groupId starts at -1 in every new instance, so a
 * screen outside a chat need not set it.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * 界面告诉 WebSocketService 当前所在的界面及其状态，随 Message 的 Bundle 传递。
 */
public class WebSocketServiceHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	public String activity;//界面类名
	public boolean activityStatus;//是否在前台显示
	public int groupId = -1;//正在聊天的组id，-1 表示没有
}
