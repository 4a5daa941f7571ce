/*
 * Robolectric tests that start PollService and ChatRefreshService directly through Services and
 * collect their broadcasts with AppRun.listen. The stub server holds the chats. The poll test
 * starts PollService twice for the same group and checks that each poll brings only the messages
 * newer than the newest one stored. The refresh test fills the local database through the push
 * connection, then stops it. It checks the unread total of the first round and the round two
 * minutes later, and checks that after the services are destroyed no round runs.
 */
package com.syvitia.android.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.service.ChatRefreshService;
import com.syvitia.android.service.PollService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ChatRoutes;

/** PollService (a group's new messages) and ChatRefreshService (the unread total), started as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class RefreshServicesTest {

	/**
	 * New per test; stopServices destroys what each test started.
	 */
	private final Services services = new Services();

	@After
	public void stopServices() {
		services.stopAll();
	}

	@Test
	public void pollAsksOnlyForMessagesAfterTheNewestStored() throws Exception {
		AppRun.login("13911000401", "secret");
		AppServer server = AppRun.server();
		int me = GroupChatTest.userId("13911000401");
		int other = AccountRoutes.addUser(server, "13911000402", "x", "孙妈妈").get("user_id").getAsInt();
		int group = ChatRoutes.addGroup(server, "大五班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		// Collects the extras of every broadcast with this action, which is how the poll results
		// are read below.
		List<Bundle> polled = AppRun.listen("pollmessage_refresh");
		ChatRoutes.sendChat(server, group, other, "一");

		services.start(poll(group));
		assertTrue(AppRun.idleUntil(() -> polled.size() == 1, 10000));
		assertEquals("[一]", texts(polled.get(0)));
		// Waits until the message is stored, because the next poll asks only for messages after
		// the newest stored one; polling earlier would fetch the first message again.
		assertTrue(AppRun.idleUntil(() -> new GroupsChatDbUtils().queryGroupsChats(group).size() == 1, 5000));
		ChatRoutes.sendChat(server, group, other, "二");
		services.start(poll(group));
		assertTrue(AppRun.idleUntil(() -> polled.size() == 2, 10000));
		// The second poll brings only the message sent after the first was stored.
		assertEquals("[二]", texts(polled.get(1)));
		assertTrue(AppRun.idleUntil(() -> new GroupsChatDbUtils().queryGroupsChats(group).size() == 2, 5000));
	}

	@Test
	public void refreshSumsTheUnreadAfterTheStoredMessagesEveryTwoMinutes() throws Exception {
		AppRun.login("13911000411", "secret");
		AppServer server = AppRun.server();
		int me = GroupChatTest.userId("13911000411");
		int other = AccountRoutes.addUser(server, "13911000412", "x", "吴爸爸").get("user_id").getAsInt();
		int stored = ChatRoutes.addGroup(server, "大六班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		int unknown = ChatRoutes.addGroup(server, "大七班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		// The first message of one group reaches the phone through the push connection, which then goes.
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		ChatRoutes.sendChat(server, stored, other, "已收到");
		// The group row appears once the pushed chat is stored, so there is a stored message to
		// count from.
		assertTrue(AppRun.idleUntil(() -> new GroupDbUtils().queryGroupByGroupId(stored) != null, 10000));
		// Ends the push connection, so the following chats reach the phone only through the
		// refresh service.
		services.stopAll();
		assertTrue(AppRun.idleUntil(() -> !ChatRoutes.isConnected(me), 5000));
		// Three chats from the other member plus one sent by this user; with the first stored, the
		// expected unread total is the new one here plus the one in the unknown group.
		ChatRoutes.sendChat(server, stored, other, "新一");
		ChatRoutes.sendChat(server, stored, me, "我发的");
		ChatRoutes.sendChat(server, unknown, other, "新二");
		// Started after the push connection ended, so only refresh broadcasts from this point are
		// collected.
		List<Bundle> refreshed = AppRun.listen("groupchat_refresh");

		ChatRefreshService refresh = services.start(ChatRefreshService.class);
		assertTrue(AppRun.idleUntil(() -> refreshed.size() == 1, 10000));
		// 2, not 3: the chat this user sent is not counted as unread.
		assertEquals(2, refreshed.get(0).getInt("groupchat_unreads"));

		ChatRoutes.sendChat(server, unknown, other, "新三");
		// The round sets the next one after it answers.
		Handler next = ReflectionHelpers.getField(refresh, "mRefreshandler");
		// The next round is queued only after the first answer arrives; advancing the clock before
		// that would find nothing to run.
		assertTrue(AppRun.idleUntil(() -> next.hasMessages(0), 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(AppRun.idleUntil(() -> refreshed.size() == 2, 10000));
		// The earlier 2 plus the chat just sent to the unknown group.
		assertEquals(3, refreshed.get(1).getInt("groupchat_unreads"));

		services.stopAll();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// Only a wait of up to 1 s; its result is ignored, and the size check that follows shows
		// that no third round was broadcast.
		AppRun.idleUntil(() -> refreshed.size() > 2, 1000);
		assertEquals(2, refreshed.size());
	}

	/** The intent the group's chat screen starts PollService with. */
	private static Intent poll(int group) {
		// The extra names the group whose new messages are polled.
		return new Intent(RuntimeEnvironment.getApplication(), PollService.class).putExtra("group_id", group);
	}

	@SuppressWarnings("unchecked")
	private static String texts(Bundle polled) {
		List<String> texts = new ArrayList<String>();
		// The poll broadcast carries the messages as one serializable list under "group_message".
		for (GroupsChat chat : (List<GroupsChat>) polled.getSerializable("group_message")) {
			texts.add(chat.getText());
		}
		// List.toString gives the form "[a, b]", which the asserts compare against.
		return texts.toString();
	}
}
