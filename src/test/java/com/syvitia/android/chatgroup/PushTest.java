package com.syvitia.android.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ChatRoutes;

/** The push connection WebSocketService keeps to the server, started by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Services services = new Services();

	@After
	public void stopServices() {
		services.stopAll();
	}

	@Test
	public void pushedMessageIsStoredCountedAndNotified() throws Exception {
		AppRun.login("13911000201", "secret");
		AppServer server = AppRun.server();
		int me = GroupChatTest.userId("13911000201");
		int other = AccountRoutes.addUser(server, "13911000202", "x", "李爸爸").get("user_id").getAsInt();
		int group = ChatRoutes.addGroup(server, "中二班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		groupPushOn();
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));

		ChatRoutes.sendChat(server, group, other, "下午去春游");
		assertTrue(AppRun.idleUntil(() -> notification(group) != null, 10000));
		assertEquals("中二班", notification(group).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下午去春游", notification(group).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<GroupsChat> stored = new GroupsChatDbUtils().queryGroupsChats(group);
		assertEquals(1, stored.size());
		assertEquals("下午去春游", stored.get(0).getText());
		Groups row = new GroupDbUtils().queryGroupByGroupId(group);
		assertEquals("中二班", row.getTitle());
		assertEquals(1, row.getLocal_unread().intValue());
	}

	/** Group chat notifications are off until set; the Settings screen sets them from the server's switch. */
	static void groupPushOn() {
		AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(true);
	}

	static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}
}
