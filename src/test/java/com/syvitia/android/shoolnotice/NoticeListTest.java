/*
 * Runs the notice list screen against the stub server and the local store read through
 * NoticeDbUtils. The tests check that notices show newest first and that reply counts follow once
 * RefreshMessageService runs. They check that a recreated list shows stored notices at create and
 * then matches the server, dropping deleted notices and adding new ones on top. They also check
 * paging by ten, from the server and, with app.server pointed where nothing answers, from the
 * store alone. The last test puts the property back in a finally block so later tests still reach
 * the server.
 */
package com.syvitia.android.shoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.AppServer;
import stubserver.NoticeRoutes;

/** The school's notices: the list from the School tab. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {

	@Test
	public void schoolNoticesShowNewestFirstAndTheirReplyCountsFollow() throws Exception {
		AppServer server = AppRun.server();
		long older = NoticeRoutes.addNotice(server, "王老师", "春游", "周五春游").get("g_message_id").getAsLong();
		long newer = NoticeRoutes.addNotice(server, "李老师", "放假", "下周放假").get("g_message_id").getAsLong();
		NotifyActivity notify = NoticeRun.openNotices(AppRun.login("13908000101", "secret1")).get();
		NotifyAdapter adapter = NoticeRun.notices(notify);
		assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(adapter, older) >= 0, 10000));
		// Newest first: the later notice sits just above the earlier one, so the older index is
		// the newer index plus one.
		assertEquals(NoticeRun.indexOf(adapter, newer) + 1, NoticeRun.indexOf(adapter, older));
		// A listed notice is also written to the local store.
		assertEquals(1, new NoticeDbUtils().queryNoticeById(newer).size());

		// Another parent comments; the refresh the list started brings the count.
		NoticeRoutes.addComment(server, newer, "家长甲", "好的");
		NoticeRun.runStarted(RefreshMessageService.class);
		assertTrue(AppRun.idleUntil(() -> "1回复".equals(((TextView) NoticeRun.row(notify, newer)
				.findViewById(R.id.tv_comment)).getText().toString()), 10000));
		// The cast picks assertEquals(long, long), since an int and a boxed value would leave the
		// call ambiguous.
		assertEquals(1, (int) new NoticeDbUtils().queryNoticeById(newer).get(0).getDiscussions());
	}

	@Test
	public void reopenedListShowsStoredNoticesDropsDeletedOnesAndAddsNewerOnTop() throws Exception {
		AppServer server = AppRun.server();
		long kept = NoticeRoutes.addNotice(server, "王老师", "午睡", "午睡时间调整").get("g_message_id").getAsLong();
		long deleted = NoticeRoutes.addNotice(server, "王老师", "发错了", "请忽略").get("g_message_id").getAsLong();
		ActivityController<NotifyActivity> first = NoticeRun.openNotices(AppRun.login("13908000102", "secret1"));
		assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(NoticeRun.notices(first.get()), deleted) >= 0, 10000));
		// Destroyed, so the next instance has to build its list again from what was stored.
		first.pause().stop().destroy();

		NoticeRoutes.deleteNotice(server, deleted);
		long newer = NoticeRoutes.addNotice(server, "李老师", "新学期", "新学期安排").get("g_message_id").getAsLong();
		// Only create() runs, before any server answer, so the adapter holds just the stored
		// notices: the deleted one, the newest, at 0 and the kept one at 1.
		ActivityController<NotifyActivity> again = Robolectric.buildActivity(NotifyActivity.class, first.getIntent()).create();
		NotifyAdapter adapter = NoticeRun.notices(again.get());
		assertEquals(0, NoticeRun.indexOf(adapter, deleted));
		assertEquals(1, NoticeRun.indexOf(adapter, kept));
		again.start().resume().visible();
		// Once started, the server's answer removes the deleted notice and puts the new one at 0,
		// so the kept one stays at 1 and the store matches.
		assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(adapter, deleted) < 0 && NoticeRun.indexOf(adapter, newer) == 0, 10000));
		assertEquals(1, NoticeRun.indexOf(adapter, kept));
		assertEquals(0, new NoticeDbUtils().queryNoticeById(deleted).size());
		assertEquals(1, new NoticeDbUtils().queryNoticeById(newer).size());
	}

	@Test
	public void pullUpPagesOlderNoticesFromTheServerThenFromTheStoredOnes() throws Exception {
		AppServer server = AppRun.server();
		// ids are in creation order, so ids[11] is the newest notice and ids[0] the oldest.
		long[] ids = new long[12];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = NoticeRoutes.addNotice(server, "王老师", "通知" + i, "内容" + i).get("g_message_id").getAsLong();
		}
		ActivityController<NotifyActivity> first = NoticeRun.openNotices(AppRun.login("13908000103", "secret1"));
		NotifyAdapter adapter = NoticeRun.notices(first.get());
		assertTrue(AppRun.idleUntil(() -> adapter.getCount() == 10, 10000));
		NoticeRun.pullUp((PullToRefreshListView) first.get().findViewById(R.id.lv_notify));
		assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(adapter, ids[0]) >= 0, 10000));
		for (int i = 0; i < ids.length; i++) {
			// Position i must hold ids[11 - i]: position 0 holds ids[11] and position 11 holds
			// ids[0].
			assertEquals(i, NoticeRun.indexOf(adapter, ids[ids.length - 1 - i]));
		}
		first.pause().stop().destroy();

		// With the server out of reach, the stored notices still page: the newest ten, then older.
		String address = System.getProperty("app.server");
		// A loopback port where nothing answers, so every request from the recreated screen fails.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			NotifyActivity again = Robolectric.buildActivity(NotifyActivity.class, first.getIntent()).setup().get();
			NotifyAdapter stored = NoticeRun.notices(again);
			assertEquals(10, stored.getCount());
			// From the store the first page is again the ten newest, ids[11] down to ids[2], so
			// item 9 is ids[2].
			assertEquals(ids[2], (long) stored.getItem(9).getG_message_id());
			NoticeRun.pullUp((PullToRefreshListView) again.findViewById(R.id.lv_notify));
			// The pull pages in the two older stored notices, ids[1] at 10 and ids[0] at 11.
			assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(stored, ids[0]) == 11, 10000));
			assertEquals(10, NoticeRun.indexOf(stored, ids[1]));
		} finally {
			System.setProperty("app.server", address);
		}
	}
}
