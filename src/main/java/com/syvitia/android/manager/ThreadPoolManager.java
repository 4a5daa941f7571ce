/*
 * Hands background Runnables to one executor shared by the whole app. getInstance builds the
 * single instance lazily under the class lock, so concurrent first calls still get the same pool.
 * addTask returns at once, and the task then runs on a pool thread.
 */
package com.syvitia.android.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for the app's background work. Some tasks wait for a long time (the socket retry
 * loop), so the pool grows a thread when all are busy instead of queueing behind them.
 */
public class ThreadPoolManager {

	private static ThreadPoolManager mInstance;

	private ExecutorService mExecutor;

	private ThreadPoolManager() {
		mExecutor = Executors.newCachedThreadPool();
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadPoolManager();
		}
		return mInstance;
	}

	public void addTask(Runnable task) {
		mExecutor.execute(task);
	}
}
