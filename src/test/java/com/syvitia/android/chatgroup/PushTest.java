/*
 * Robolectric tests of the push connection that WebSocketService keeps to the stub server. Each
 * test logs a user in and calls services.follow to start the services the app asked for. It waits
 * until the stub server reports the user connected, then causes server-side events: a chat sent,
 * the connection dropped, the network removed. It checks the notification posted under the group's
 * id, the stored rows, the messages registered clients hear, and how many times the user
 * connected. The before and after methods shorten and restore the static retry wait, and the after
 * method destroys every service, so nothing carries into the next test.
 */
package com.syvitia.android.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.service.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ChatRoutes;

/** The push connection WebSocketService keeps to the server, started by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The wait between attempts here, shorter than the app's own, so that a test takes seconds. */
	private static final long RETRY = 100;

	/**
	 * A new instance per test, since JUnit builds a fresh test object for every test method.
	 */
	private final Services services = new Services();
	/**
	 * Holds the app's own retry wait so that stopServices can put it back.
	 */
	private long retry;

	@Before
	public void shortRetries() {
		// Saved before it is overwritten; the order matters because the field is static and shared
		// by every test in the run.
		retry = WebSocketService.RETRY_CONNECT_TIME;
		WebSocketService.RETRY_CONNECT_TIME = RETRY;
	}

	@After
	public void stopServices() {
		// Destroying the services first ends the connection and its retries before the static wait
		// goes back to the app's value.
		services.stopAll();
		WebSocketService.RETRY_CONNECT_TIME = retry;
	}

	@Test
	public void pushedMessageIsStoredCountedAndNotified() throws Exception {
		AppRun.login("13911000201", "secret");
		AppServer server = AppRun.server();
		// The stub server's id for the logged-in user, used to ask the server whether that user is
		// connected.
		int me = GroupChatTest.userId("13911000201");
		int other = AccountRoutes.addUser(server, "13911000202", "x", "李爸爸").get("user_id").getAsInt();
		// Both users are members, so a chat sent by the other user is pushed to the logged-in one.
		int group = ChatRoutes.addGroup(server, "中二班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		// Without this switch no group notification is posted, and the wait for
		// notification(group) below would time out.
		groupPushOn();
		// Starts WebSocketService and the other chat services the main screen requested at login.
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		// Clients registered with the service hear the push; one that died is dropped.
		Messenger service = new Messenger(services.start(WebSocketService.class).onBind(null));
		// Every transaction on this binder throws, so a send to it fails the way a send to a
		// client whose process has died does.
		Messenger dead = new Messenger(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				throw new RemoteException("gone");
			}
		});
		List<Integer> heard = new ArrayList<Integer>();
		// Records each message's what; the handler runs on the main looper, so the list only fills
		// while that looper is idled.
		Messenger alive = new Messenger(new Handler(Looper.getMainLooper(), msg -> heard.add(msg.what)));
		// The dead client is registered first, so a failed send to it must not stop delivery to
		// the live client registered after it.
		register(service, dead);
		register(service, alive);

		ChatRoutes.sendChat(server, group, other, "下午去春游");
		// The notification is looked up by the group's id, which is the id it is posted under.
		assertTrue(AppRun.idleUntil(() -> notification(group) != null, 10000));
		assertTrue(AppRun.idleUntil(() -> heard.contains(WebSocketService.MSG_SET_GROUPSCHAT_DATA), 5000));
		// Checked without a wait: by the time the data message has arrived, the new-session
		// message is expected to have arrived too.
		assertTrue(heard.contains(WebSocketService.MSG_SET_HAS_NEW_SESSION));
		assertEquals("中二班", notification(group).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下午去春游", notification(group).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<GroupsChat> stored = new GroupsChatDbUtils().queryGroupsChats(group);
		assertEquals(1, stored.size());
		assertEquals("下午去春游", stored.get(0).getText());
		Groups row = new GroupDbUtils().queryGroupByGroupId(group);
		assertEquals("中二班", row.getTitle());
		// One pushed chat gives a local unread count of 1 on the stored group row.
		assertEquals(1, row.getLocal_unread().intValue());
	}

	@Test
	public void messageForTheOpenGroupIsShownNotNotified() throws Exception {
		AppRun.login("13911000211", "secret");
		AppServer server = AppRun.server();
		int me = GroupChatTest.userId("13911000211");
		int other = AccountRoutes.addUser(server, "13911000212", "x", "周妈妈").get("user_id").getAsInt();
		int open = ChatRoutes.addGroup(server, "大三班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		// A second group, so that while one group's screen is open, a message for a different
		// group can still be shown to be notified.
		int elsewhere = ChatRoutes.addGroup(server, "大四班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		groupPushOn();
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		ChatRoutes.sendChat(server, open, other, "第一条");
		assertTrue(AppRun.idleUntil(() -> notification(open) != null, 10000));

		// Tapping the notification opens the group, which clears its notification and count.
		Intent tap = shadowOf(notification(open).contentIntent).getSavedIntent();
		GroupsChatActivity chat = AppRun.launch(tap);
		// The opened screen binds WebSocketService and may request services; follow treats the
		// bind intent as a binding and starts the rest.
		services.follow();
		assertTrue(AppRun.idleUntil(() -> GroupChatTest.texts(chat, R.id.lv_groupschat).contains("第一条"), 10000));
		assertNull(notification(open));
		assertEquals(0, new GroupDbUtils().queryGroupByGroupId(open).getLocal_unread().intValue());

		ChatRoutes.sendChat(server, open, other, "第二条");
		ChatRoutes.sendChat(server, elsewhere, other, "别的群");
		// Waits for both pushes to be handled before the next asserts check that the open group
		// got no notification and no count.
		assertTrue(AppRun.idleUntil(() -> notification(elsewhere) != null
				&& GroupChatTest.texts(chat, R.id.lv_groupschat).contains("第二条"), 10000));
		assertNull(notification(open));
		assertEquals(0, new GroupDbUtils().queryGroupByGroupId(open).getLocal_unread().intValue());

		// Once the screen is left, the group is notified again.
		AppRun.leave(chat);
		ChatRoutes.sendChat(server, open, other, "第三条");
		assertTrue(AppRun.idleUntil(() -> notification(open) != null, 10000));
	}

	/** Registers a client as the group list does. */
	private static void register(Messenger service, Messenger client) throws RemoteException {
		// The helper names the group list screen as the registering activity and marks it active,
		// the way that screen registers.
		WebSocketServiceHelper helper = new WebSocketServiceHelper();
		helper.activity = GroupsChatSessionActivity.class.getSimpleName();
		helper.activityStatus = true;
		// The message has no target handler; service.send delivers it to the service's Messenger,
		// which replies through replyTo.
		Message msg = Message.obtain(null, WebSocketService.MSG_REGISTER_GROUPSCHAT_CLIENT);
		msg.getData().putSerializable("websocketservice_helper", helper);
		msg.replyTo = client;
		service.send(msg);
		// The service's handler runs on the main looper, so idling it here makes the registration
		// take effect before the test sends a chat.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void droppedConnectionIsConnectedAgain() throws Exception {
		AppRun.login("13911000231", "secret");
		int me = GroupChatTest.userId("13911000231");
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		ChatRoutes.drop(me);
		// A count of 2 means the first connect plus one reconnect; with the 100 ms wait, 5 s
		// leaves room for many attempts.
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.connects(me) == 2 && ChatRoutes.isConnected(me), 5000));
	}

	@Test
	public void retriesWithoutNetworkWaitForItsReturnTheUnlockOrTheTwoMinuteCheck() throws Exception {
		AppRun.login("13911000241", "secret");
		int me = GroupChatTest.userId("13911000241");
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network can be restored after it is taken away.
		NetworkInfo network = connectivity.getActiveNetworkInfo();

		// No network: the attempts are skipped; when it is back, the network change starts the service again.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ChatRoutes.drop(me);
		// Over 1 s at 100 ms per attempt, several retries would have connected if they were not
		// skipped, so the count must stay at 1.
		assertFalse(AppRun.idleUntil(() -> ChatRoutes.connects(me) > 1, 1000));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast makes the app request a service start; follow then hands that start to the
		// running WebSocketService.
		assertTrue(AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 5000));
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.connects(me) == 2 && ChatRoutes.isConnected(me), 5000));

		// No network through all the attempts: unlocking the phone starts the service again.
		runOutOfAttempts(connectivity, network, me);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 5000));
		services.follow();
		// Count 3: the reconnect after the unlock, following the two earlier connects.
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.connects(me) == 3 && ChatRoutes.isConnected(me), 5000));

		// Or the check two minutes later starts a new round.
		runOutOfAttempts(connectivity, network, me);
		// Advances the main looper's clock by the long check interval, so the delayed check runs
		// without a real two-minute wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebSocketService.BIG_RETRY_CONNECT_TIME));
		// Count 4: the round the delayed check started.
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.connects(me) == 4 && ChatRoutes.isConnected(me), 5000));
	}

	/** The connection drops while there is no network, for longer than all the attempts take; then it is back. */
	private static void runOutOfAttempts(ConnectivityManager connectivity, NetworkInfo network, int me) throws Exception {
		// The count before the drop; the final assert compares against it.
		int connects = ChatRoutes.connects(me);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ChatRoutes.drop(me);
		// Real time, not looper time: with a retry count of n, the sleep is n × 100 + 2000 ms,
		// longer than every attempt takes.
		Thread.sleep(WebSocketService.MAX_RETRY_COUNT * RETRY + 2000);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is back, but the attempts are spent, so nothing reconnects on its own within
		// 1 s; only a later trigger does.
		assertFalse(AppRun.idleUntil(() -> ChatRoutes.connects(me) > connects, 1000));
	}

	/** Group chat notifications are off until set; the Settings screen sets them from the server's switch. */
	static void groupPushOn() {
		AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(true);
	}

	static Notification notification(int id) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted under that id, or null if none is showing.
		return shadowOf(manager).getNotification(id);
	}
}
