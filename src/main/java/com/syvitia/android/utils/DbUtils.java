/*
 * Empties the cached tables of the two per-user databases through the DAO sessions held by the
 * app's DBManager. Every table is emptied first, then each session's clear drops the entities it
 * still holds in memory, so later loads read only the now empty tables.
 */
package com.syvitia.android.utils;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.CommonDaoSession;
import com.syvitia.android.db.jz.JZ_DaoSession;
import com.syvitia.android.manager.DBManager;

/**
 * Clears the data cached in the current user's databases ("<uid>_common" and "<uid>_jz"). The
 * account database is left alone: logging out removes the account through APPAccountDbUtils.
 */
public class DbUtils {

	/**
	 * Deletes every row of the common and jz tables and empties the sessions' caches. Blocking,
	 * so callers run it off the main thread or just before leaving the screen.
	 */
	public static void clearCache() {
		DBManager dbManager = AppContext.getInstance().mDbManager;

		CommonDaoSession commonDaoSession = dbManager.getCommonDaoSession();
		commonDaoSession.getAlbumDao().deleteAll();
		commonDaoSession.getMediaDao().deleteAll();
		commonDaoSession.getGroupsDao().deleteAll();
		commonDaoSession.getGroupsChatDao().deleteAll();
		commonDaoSession.getImageDao().deleteAll();
		commonDaoSession.getKidDao().deleteAll();
		commonDaoSession.getNoticeDao().deleteAll();
		commonDaoSession.getPublishScopeDao().deleteAll();
		commonDaoSession.getSystemMessageEntityDao().deleteAll();
		// Without this the session could still hand out entities it loaded before the delete.
		commonDaoSession.clear();

		JZ_DaoSession jzDaoSession = dbManager.getJzDaoSession();
		// The jz session is emptied the same way; nothing here catches errors, so a failure in the
		// common part throws before this is reached.
		jzDaoSession.getHomeworkDao().deleteAll();
		jzDaoSession.getHomeworkArticleDao().deleteAll();
		jzDaoSession.getIssueDao().deleteAll();
		jzDaoSession.getInformationDao().deleteAll();
		jzDaoSession.getMediaAlbumDao().deleteAll();
		jzDaoSession.getMediaAlbumTrackDao().deleteAll();
		jzDaoSession.getQaDao().deleteAll();
		jzDaoSession.clear();
	}
}
