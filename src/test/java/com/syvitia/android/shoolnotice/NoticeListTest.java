package com.syvitia.android.shoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.service.RefreshMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(NoticeRun.indexOf(adapter, newer) + 1, NoticeRun.indexOf(adapter, older));
		assertEquals(1, new NoticeDbUtils().queryNoticeById(newer).size());

		// Another parent comments; the refresh the list started brings the count.
		NoticeRoutes.addComment(server, newer, "家长甲", "好的");
		NoticeRun.runStarted(RefreshMessageService.class);
		assertTrue(AppRun.idleUntil(() -> adapter.getItem(NoticeRun.indexOf(adapter, newer)).getDiscussions() == 1, 10000));
		TextView count = (TextView) NoticeRun.row(notify, newer).findViewById(R.id.tv_comment);
		assertEquals("1回复", count.getText().toString());
		assertEquals(1, (int) new NoticeDbUtils().queryNoticeById(newer).get(0).getDiscussions());
	}
}
