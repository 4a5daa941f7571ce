package com.syvitia.android;

import com.syvitia.android.manager.DBManager;

/**
 * The app's own Application for each test. Robolectric runs every test in one process, so the
 * databases the app keeps open in static fields are let go first, as a new process would.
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
		super.onCreate();
	}
}
