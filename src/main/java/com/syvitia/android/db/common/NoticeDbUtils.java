/*
 * Gives the notice screens their reads and writes. insertNotices upserts fetched notices.
 * getMaxNoticeId and queryNoticesGtMessageId find what is newer than the shown list.
 * queryLatestNotice and queryByIdLess page through older ones, and bulkRefresh updates counters in
 * place. All calls go through the one NoticeDao taken at construction.
 */
package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.MessageRefresh;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Notice table helper bound to the shared common DAO session. Notices are keyed by g_message_id
 * and every list comes newest (largest id) first, the order NotifyAdapter relies on.
 */
public class NoticeDbUtils {

	/**
	 * Notices read per page.
	 */
	public static final int PAGE_SIZE = 10;

	private NoticeDao mNoticeDao;

	/**
	 * Needs AppContext's mDbManager and its common session ready before construction.
	 */
	public NoticeDbUtils() {
		mNoticeDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getNoticeDao();
	}

	/**
	 * Stores each notice, replacing the stored one with the same g_message_id. A null list or a
	 * notice without id is skipped.
	 */
	public void insertNotices(List<Notice> notices) {
		if (notices != null && notices.size() > 0) {
			for (Notice notice : notices) {
				if (notice != null && notice.getG_message_id() != null) {
					// insertOrReplace makes a notice fetched again overwrite the stored row with
					// the same key, instead of failing on the duplicate key.
					mNoticeDao.insertOrReplace(notice);
				}
			}
		}
	}

	/**
	 * The largest stored g_message_id, or 0 when none is stored.
	 */
	public long getMaxNoticeId() {
		List<Notice> result = mNoticeDao.queryBuilder().orderDesc(NoticeDao.Properties.G_message_id).limit(1).list();
		// A stored id is unboxed to long. The 0 for an empty table makes a following
		// queryNoticesGtMessageId(0) return every notice with a positive id.
		return (result != null && result.size() > 0) ? result.get(0).getG_message_id() : 0;
	}

	/**
	 * The first page: the PAGE_SIZE newest notices. Never null.
	 */
	public List<Notice> queryLatestNotice() {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().orderDesc(NoticeDao.Properties.G_message_id)
				.limit(PAGE_SIZE);
		return qb.list();
	}

	/**
	 * Every notice newer than g_message_id, newest first, without a page limit.
	 */
	public List<Notice> queryNoticesGtMessageId(long g_message_id) {
		// gt excludes the notice with exactly this id, so passing the newest shown id returns only
		// notices not yet shown.
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(NoticeDao.Properties.G_message_id.gt(g_message_id))
				.orderDesc(NoticeDao.Properties.G_message_id);
		return qb.list();
	}

	/**
	 * The next page: up to PAGE_SIZE notices older than g_message_id, newest first. For example,
	 * with ids 30 down to 1 stored, 21 gives 20 to 11.
	 */
	public List<Notice> queryByIdLess(long g_message_id) {
		// lt excludes the given id itself, so passing the oldest shown id gives the following page
		// without repeating it.
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(NoticeDao.Properties.G_message_id.lt(g_message_id))
				.orderDesc(NoticeDao.Properties.G_message_id).limit(PAGE_SIZE);
		return qb.list();
	}

	/**
	 * The stored notice with this id as a list of one, or an empty list.
	 */
	public List<Notice> queryNoticeById(long g_message_id) {
		QueryBuilder<Notice> qb = mNoticeDao.queryBuilder().where(NoticeDao.Properties.G_message_id.eq(g_message_id));
		return qb.list();
	}

	public void updateNotice(Notice notice) {
		// The row is found by g_message_id, so the notice must carry the id of a stored row.
		mNoticeDao.update(notice);
	}

	public void deleteNoticeByMessageID(Long g_message_id) {
		if (g_message_id != null) {
			mNoticeDao.deleteByKey(g_message_id);
		}
	}

	/**
	 * Copies the read, unread and discussion counts of each refresh onto its stored notice. Ids
	 * that are not stored are ignored.
	 */
	public void bulkRefresh(List<MessageRefresh> refreshs) {
		if (refreshs != null && refreshs.size() > 0) {
			for (MessageRefresh refresh : refreshs) {
				// load looks the notice up by key and gives null when no row has that id, which
				// skips this refresh.
				Notice notice = mNoticeDao.load((long) refresh.message_id);
				if (notice != null) {
					notice.setRead(refresh.reads);
					notice.setUnread(refresh.unreads);
					notice.setDiscussions(refresh.discussions);
					// Writes back the whole loaded row, so only the three counters just set
					// change.
					mNoticeDao.update(notice);
				}
			}
		}
	}

}
