package com.syvitia.android;

import android.support.v4.content.LocalBroadcastManager;

import com.syvitia.android.manager.DBManager;

import java.lang.reflect.Field;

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
		try {
			Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
			broadcasts.setAccessible(true);
			broadcasts.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
