/*
 * Runs the notice comment screen against the stub AppServer. Notices and comments are seeded
 * through NoticeRoutes, a parent logs in through AppRun, and NoticeRun opens the notice list and
 * then the comment screen from a row's reply count. The tests check that comments show newest
 * first, that they page in by ten on pull-up, that a posted comment raises the list's reply count
 * once RefreshMessageService has run, and that a blank or refused comment stores nothing. Each
 * test logs in with its own account and makes its own notice.
 */
package com.syvitia.android.shoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.ui.adapter.NotifyCommentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;

import stubserver.AppServer;
import stubserver.NoticeRoutes;

/** Comments on a notice, from the list's reply count. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCommentTest {

	@Test
	public void commentPostedShowsAndTheListCountGoesUp() throws Exception {
		AppServer server = AppRun.server();
		// addNotice answers with a JSON object; its g_message_id, read as a long, names the notice
		// in later routes and in the adapters.
		long id = NoticeRoutes.addNotice(server, "王老师", "运动会", "下周三运动会").get("g_message_id").getAsLong();
		NoticeRoutes.addComment(server, id, "王老师", "请准时");
		ActivityController<NotifyActivity> list = NoticeRun.openNotices(AppRun.login("13908000301", "secret1"));
		NotifyCommentActivity screen = NoticeRun.openComments(list, id);
		NotifyCommentAdapter comments = NoticeRun.comments(screen);
		// The boolean from idleUntil is asserted, so a wait that runs out fails the test here and
		// not at a later step.
		assertTrue(AppRun.idleUntil(() -> comments.getCount() == 1, 10000));
		assertEquals("请准时", comments.getItem(0).getContent());

		// A newline is typed after the text, and the test expects the stored content without it.
		AppRun.type(screen, R.id.et_sendmessage, "收到，谢谢\n");
		AppRun.click(screen, R.id.btn_send);
		assertTrue(AppRun.idleUntil(() -> comments.getCount() == 2, 10000));
		// The new comment is at position 0, ahead of the seeded one, because the list holds the
		// newest first.
		assertEquals("收到，谢谢", comments.getItem(0).getContent());
		assertEquals("家长0301", comments.getItem(0).getName());

		AppRun.click(screen, R.id.back);
		// The comment screen is left; the list, which openComments paused and stopped, is
		// restarted and resumed, and the RefreshMessageService that start asked for is run so that
		// the row shows two replies.
		AppRun.leave(screen);
		list.restart().resume();
		NoticeRun.runStarted(RefreshMessageService.class);
		assertTrue(AppRun.idleUntil(() -> "2回复".equals(
				((TextView) NoticeRun.row(list.get(), id).findViewById(R.id.tv_comment)).getText().toString()), 10000));
	}

	@Test
	public void olderCommentsPageInOnPullUpUntilNoMore() throws Exception {
		// Twelve comments: the first page holds the ten newest, "评论12" at 0 down to "评论3" at 9,
		// the pull brings the last two with "评论1" at 11, and a second pull finds nothing.
		AppServer server = AppRun.server();
		long id = NoticeRoutes.addNotice(server, "王老师", "开放日", "周四开放日").get("g_message_id").getAsLong();
		for (int i = 1; i <= 12; i++) {
			NoticeRoutes.addComment(server, id, "家长" + i, "评论" + i);
		}
		NotifyCommentActivity screen = NoticeRun.openComments(NoticeRun.openNotices(AppRun.login("13908000302", "secret1")), id);
		NotifyCommentAdapter comments = NoticeRun.comments(screen);
		assertTrue(AppRun.idleUntil(() -> comments.getCount() == 10, 10000));
		assertEquals("评论12", comments.getItem(0).getContent());
		assertEquals("评论3", comments.getItem(9).getContent());

		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.lv_content);
		NoticeRun.pullUp(pull);
		// Waiting for the loading row to clear as well keeps the next pull from landing while this
		// load is still under way.
		assertTrue(AppRun.idleUntil(() -> comments.getCount() == 12 && !NoticeRun.loading(pull), 10000));
		assertEquals("评论1", comments.getItem(11).getContent());

		NoticeRun.pullUp(pull);
		assertTrue(AppRun.toastShows("没有更多了", 10000));
		assertEquals(12, comments.getCount());
		// After the empty page the loading row is hidden again and no item was added.
		assertTrue(!NoticeRun.loading(pull));
	}

	@Test
	public void blankCommentIsNotSentAndARefusedOneIsTold() throws Exception {
		AppServer server = AppRun.server();
		long id = NoticeRoutes.addNotice(server, "王老师", "体检", "周一体检").get("g_message_id").getAsLong();
		NotifyCommentActivity screen = NoticeRun.openComments(NoticeRun.openNotices(AppRun.login("13908000303", "secret1")), id);
		// With no comments the screen shows its empty-state text in tv_tips_cartoon.
		assertTrue(AppRun.idleUntil(() -> "暂无评论".equals(
				((TextView) screen.findViewById(R.id.tv_tips_cartoon)).getText().toString()), 10000));

		// Blank text with a newline leaves the send button disabled; the test clicks it anyway and
		// expects the empty-comment toast.
		AppRun.type(screen, R.id.et_sendmessage, " \n ");
		assertFalse(screen.findViewById(R.id.btn_send).isEnabled());
		AppRun.click(screen, R.id.btn_send);
		assertTrue(AppRun.toastShows("评论内容不能为空", 5000));

		// The school takes the notice back before the comment arrives.
		NoticeRoutes.deleteNotice(server, id);
		AppRun.type(screen, R.id.et_sendmessage, "收到");
		AppRun.click(screen, R.id.btn_send);
		// The server refuses the comment; the screen must tell the user, close its progress
		// dialog, add nothing to the adapter, and leave no notice_discussions row for this id.
		assertTrue(AppRun.toastShows("通知不存在", 10000));
		assertTrue(AppRun.idleUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing(), 5000));
		assertEquals(0, NoticeRun.comments(screen).getCount());
		assertTrue(server.table("notice_discussions").stream()
				.noneMatch(row -> row.get("message_id").getAsLong() == id));
	}
}
