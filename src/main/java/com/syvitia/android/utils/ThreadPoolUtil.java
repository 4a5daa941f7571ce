/*
 * Hands a Runnable to the shared ThreadPoolManager instance; nothing is returned for tracking or
 * cancelling the task.
 */
package com.syvitia.android.utils;

import com.syvitia.android.manager.ThreadPoolManager;

/**
 * 把任务交给应用共用的线程池（ThreadPoolManager）执行。
 */
public class ThreadPoolUtil {

	public static void excuteTask(Runnable task) {
		ThreadPoolManager.getInstance().addTask(task);
	}
}
