/*
 * Runs PullService, the background poll that login starts, and moves simulated time on by ten
 * minutes to trigger each poll. Results are read from the shadow NotificationManager under
 * NOTIFICATION_PUSHNOTICE and from the local store. tenMinutes() first waits until the service's
 * handler has message 0 queued, taken as the next poll being set, so time is never moved on before
 * that message exists.
 */
package com.syvitia.android.shoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.service.PullService;
import com.syvitia.android.utils.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.AppServer;
import stubserver.NoticeRoutes;

/** New notices in the background: PullService, which the main screen starts, every ten minutes. */
@RunWith(RobolectricTestRunner.class)
public class NoticePullTest {

	static Notification notice() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification last posted under this id, or null if there is none.
		return shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_PUSHNOTICE);
	}

	static String text(String extra) {
		// Null when no notification exists; an extra that is missing comes back as the string
		// "null" through String.valueOf.
		return notice() == null ? null : String.valueOf(notice().extras.getCharSequence(extra));
	}

	/** Ten minutes go by, once the pull under way has set the next one, as it does after it answers. */
	static void tenMinutes(PullService service) throws InterruptedException {
		// Reads the private field named handler by reflection, so the test depends on that field's
		// name.
		Handler handler = ReflectionHelpers.getField(service, "handler");
		assertTrue(AppRun.idleUntil(() -> handler.hasMessages(0), 5000));
		// Ten minutes of simulated time pass, which runs the queued poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
	}

	@Test
	public void newNoticeIsStoredAndNotified() throws Exception {
		AppServer server = AppRun.server();
		AppRun.login("13908000401", "secret1");
		PullService service = NoticeRun.runStarted(PullService.class);
		long id = NoticeRoutes.addNotice(server, "王老师", "家长会通知", "周六开家长会").get("g_message_id").getAsLong();
		tenMinutes(service);
		assertTrue(AppRun.idleUntil(() -> notice() != null, 10000));
		assertTrue(text(Notification.EXTRA_TEXT).contains("家长会通知"));
		assertEquals(1, new NoticeDbUtils().queryNoticeById(id).size());
	}

	@Test
	public void laterPullsBringOnlyNoticesNewerThanTheStoredOnes() throws Exception {
		AppServer server = AppRun.server();
		AppRun.login("13908000402", "secret1");
		PullService service = NoticeRun.runStarted(PullService.class);
		NoticeRoutes.addNotice(server, "王老师", "第一条", "内容");
		tenMinutes(service);
		assertTrue(AppRun.idleUntil(() -> notice() != null, 10000));

		NoticeRoutes.addNotice(server, "王老师", "第二条", "内容");
		tenMinutes(service);
		assertTrue(AppRun.idleUntil(() -> "第二条".equals(text(Notification.EXTRA_TEXT)), 10000));
		assertEquals("新通知 !", text(Notification.EXTRA_TITLE));

		NoticeRoutes.addNotice(server, "王老师", "第三条", "内容");
		NoticeRoutes.addNotice(server, "王老师", "第四条", "内容");
		tenMinutes(service);
		assertTrue(AppRun.idleUntil(() -> "2条新通知 !".equals(text(Notification.EXTRA_TITLE)), 10000));
		assertEquals("第四条 第三条 ", text(Notification.EXTRA_TEXT));
	}
}
