/*
 * Before the app's own onCreate, this clears DBManager's static databases and sessions and drops
 * the broadcast singleton. It also cancels and stops the Volley queues left from an earlier test,
 * empties ImageLoader's fields and shuts the old thread pool down.
 */
package com.syvitia.android;

import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.syvitia.android.manager.DBManager;
import com.syvitia.android.manager.ThreadPoolManager;
import com.syvitia.android.utils.ImageLoader;

import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

/**
 * The app's own Application for each test. Robolectric runs every test in one process, so the
 * databases the app keeps open in static fields, and the local broadcasts the screens of earlier
 * tests still listen to, are let go first, as a new process would.
 */
public class TestApp extends App {

	@Override
	public void onCreate() {
		DBManager.mAccountDb = null;
		DBManager.mAccountDaoMaster = null;
		DBManager.mAccountDaoSession = null;
		DBManager.mCommonDb = null;
		DBManager.mCommonDaoMaster = null;
		DBManager.mCommonDaoSession = null;
		DBManager.mJzDb = null;
		DBManager.mJzDaoMaster = null;
		DBManager.mJzDaoSession = null;
		// The app's broadcasts go through this singleton: the screens of earlier tests must not hear them.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// The request queues and the thread pool of earlier tests' Applications stop: their late
		// answers must not reach this test's screens and database.
		stop(App.getHttpQueue());
		// Before the first test there is no AppContext, so its queues are skipped; stop ignores a
		// null queue as well.
		if (AppContext.getInstance() != null) {
			stop(ReflectionHelpers.getField(AppContext.getInstance().mNetManager, "mRequestQueue"));
			stop(ReflectionHelpers.getField(AppContext.getInstance().mHomeNetManager, "mRequestQueue"));
		}
		stop(ReflectionHelpers.getStaticField(ImageLoader.class, "sRequestQueue"));
		ReflectionHelpers.setStaticField(ImageLoader.class, "sRequestQueue", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "sDiskCache", null);
		ReflectionHelpers.setStaticField(ImageLoader.class, "sMemoryCache", null);
		ThreadPoolManager pool = ReflectionHelpers.getStaticField(ThreadPoolManager.class, "mInstance");
		if (pool != null) {
			// shutdownNow interrupts running tasks and discards queued ones. The singleton is then
			// nulled so the shut executor is not handed out again through it.
			ReflectionHelpers.<ExecutorService>getField(pool, "mExecutor").shutdownNow();
			ReflectionHelpers.setStaticField(ThreadPoolManager.class, "mInstance", null);
		}
		super.onCreate();
	}

	/**
	 * Takes Object because the reflective reads are untyped. Null is skipped, and anything else
	 * must be a RequestQueue. The always-true filter cancels every request before stop ends the
	 * dispatchers.
	 */
	private static void stop(Object queue) {
		if (queue != null) {
			((RequestQueue) queue).cancelAll(request -> true);
			((RequestQueue) queue).stop();
		}
	}
}
