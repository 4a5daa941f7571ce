package com.syvitia.android;

import android.support.v4.content.LocalBroadcastManager;

import com.syvitia.android.manager.DBManager;

import org.robolectric.util.ReflectionHelpers;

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
		super.onCreate();
	}
}
