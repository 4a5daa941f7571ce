/*
 * Exercises the group chat list and a group's chat screen against the stub server's chat routes
 * and pushes. Each test logs in, seeds users and groups, runs the app's services through
 * Services.follow and waits for the push connection. It then sends messages and reads unread
 * counts, either from the local group database or from the list rows as the adapter draws them.
 * The helpers find a group's row by adapter item id and collect visible texts recursively, so
 * assertions see what a user would see. One test points the server property at an unreachable port
 * to check that stored groups still show.
 */
package com.syvitia.android.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ChatRoutes;

/** The group chat list and a group's chat screen, from the School tab. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private final Services services = new Services();

	@After
	public void stopServices() {
		services.stopAll();
	}

	@Test
	public void groupListOpensAGroupWithItsMessages() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000101", "secret");
		AppServer server = AppRun.server();
		int me = userId("13911000101");
		int other = AccountRoutes.addUser(server, "13911000102", "x", "王妈妈").get("user_id").getAsInt();
		int group = ChatRoutes.addGroup(server, "大一班家长群", 0, false, me, other).get("g_cgroup_id").getAsInt();
		int second = ChatRoutes.addGroup(server, "大二班家长群", 0, false, me, other).get("g_cgroup_id").getAsInt();
		services.follow();
		// Messages are pushed only after this user's chat connection is up.
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		// Pushed while on the main screen: the counts outlast the list's reloads from the server.
		ChatRoutes.sendChat(server, group, other, "明天带水杯");
		ChatRoutes.sendChat(server, group, other, "穿校服");
		ChatRoutes.sendChat(server, second, other, "周五开会");
		GroupDbUtils groups = new GroupDbUtils();
		// Waits on the second group's stored count before opening the list, so the counts are read
		// from stored pushes.
		assertTrue(AppRun.idleUntil(() -> groups.queryGroupByGroupId(second) != null
				&& groups.queryGroupByGroupId(second).getLocal_unread() == 1, 10000));
		// A group no push brought shows once the server has answered.
		ChatRoutes.addGroup(server, "大三班家长群", 0, false, me, other);

		GroupsChatSessionActivity list = openGroupList(main);
		assertTrue(AppRun.idleUntil(() -> texts(list, R.id.lv_content).contains("大三班家长群"), 10000));
		// Read only after the third group shows, so the server answer has arrived and the pushed
		// counts of 2 and 1 must have survived it.
		assertEquals("2", unread(list, group));
		assertEquals("1", unread(list, second));
		ListView rows = (ListView) list.findViewById(R.id.lv_content);
		// The item id passed is the group id, matching how rowPosition finds rows through
		// getItemId.
		rows.performItemClick(null, rowPosition(rows, group), group);
		GroupsChatActivity chat = AppRun.followTo(list, GroupsChatActivity.class, 5000);
		// The chat screen starts services of its own, which are run here.
		services.follow();
		assertEquals("大一班家长群", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		assertTrue(AppRun.idleUntil(() -> texts(chat, R.id.lv_groupschat).contains("明天带水杯"), 10000));
		// Pushed while the group is open: read there, so only the other group counts it.
		ChatRoutes.sendChat(server, group, other, "带雨伞");
		ChatRoutes.sendChat(server, second, other, "改到周六");
		// A push to the open group shows in the chat and is not counted, while the other group's
		// stored count goes from 1 to 2.
		assertTrue(AppRun.idleUntil(() -> texts(chat, R.id.lv_groupschat).contains("带雨伞")
				&& groups.queryGroupByGroupId(second).getLocal_unread() == 2, 10000));

		ChatRoutes.addGroup(server, "大四班家长群", 0, false, me, other);
		AppRun.back(chat, list);
		// Seeing the fourth group shows the list reloaded on return. The open group's label is
		// hidden (empty) and the other group's shows 2.
		assertTrue(AppRun.idleUntil(() -> texts(list, R.id.lv_content).contains("大四班家长群"), 10000));
		assertEquals("", unread(list, group));
		assertEquals("2", unread(list, second));
	}

	@Test
	public void storedGroupsShowWhenTheServerCannotBeReached() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000121", "secret");
		int me = userId("13911000121");
		ChatRoutes.addGroup(AppRun.server(), "小五班", 0, false, me);
		services.follow();
		GroupsChatSessionActivity list = openGroupList(main);
		assertTrue(AppRun.idleUntil(() -> texts(list, R.id.lv_content).contains("小五班"), 10000));
		AppRun.click(list, R.id.back);
		AppRun.leave(list);

		String address = System.getProperty("app.server");
		// Port 1 on loopback refuses connections, so the list's request fails and the network
		// error toast shows. The group stored on the first visit stays listed before and after
		// that toast.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			GroupsChatSessionActivity again = openGroupList(main);
			assertTrue(texts(again, R.id.lv_content).contains("小五班"));
			assertTrue(AppRun.toastShows(again.getString(R.string.tips_network_error), 10000));
			assertTrue(texts(again, R.id.lv_content).contains("小五班"));
		} finally {
			System.setProperty("app.server", address);
		}
	}

	@Test
	public void pushesCountUnreadPerGroupInTheOpenListAndAddNewGroups() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000111", "secret");
		AppServer server = AppRun.server();
		int me = userId("13911000111");
		int other = AccountRoutes.addUser(server, "13911000112", "x", "赵妈妈").get("user_id").getAsInt();
		int first = ChatRoutes.addGroup(server, "小一班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		int second = ChatRoutes.addGroup(server, "小二班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		services.follow();
		assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(me), 10000));
		GroupsChatSessionActivity list = openGroupList(main);
		assertTrue(AppRun.idleUntil(() -> texts(list, R.id.lv_content).containsAll(Arrays.asList("小一班", "小二班")), 10000));

		ChatRoutes.sendChat(server, first, other, "一");
		ChatRoutes.sendChat(server, first, other, "二");
		ChatRoutes.sendChat(server, second, other, "三");
		// With the list open, pushes update its rows directly.
		assertTrue(AppRun.idleUntil(() -> "2".equals(unread(list, first)) && "1".equals(unread(list, second)), 10000));

		// A group made after the list was loaded comes in with its first message.
		int third = ChatRoutes.addGroup(server, "小三班", 0, false, me, other).get("g_cgroup_id").getAsInt();
		// A group created after the list loaded arrives with its first message; its name must then
		// be the first text of the first row.
		ChatRoutes.sendChat(server, third, other, "四");
		assertTrue(AppRun.idleUntil(() -> "1".equals(unread(list, third)), 10000));
		assertEquals("小三班", texts(list, R.id.lv_content).get(0));
	}

	static int userId(String mobile) throws Exception {
		return AppRun.server().find("users", "mobile", mobile).get("user_id").getAsInt();
	}

	/** The School tab's "家长群" item opens the group chat list. */
	static GroupsChatSessionActivity openGroupList(CaiHongMainActivity main) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
		// Position 5 of the School tab grid is the group list item; this index depends on the
		// grid's item order.
		grid.performItemClick(null, 5, 5);
		return AppRun.followTo(main, GroupsChatSessionActivity.class, 5000);
	}

	/** Opens the group from the group list, as the user does, and runs the services it starts. */
	static GroupsChatActivity openGroup(CaiHongMainActivity main, int groupId, Services services) throws Exception {
		GroupsChatSessionActivity list = openGroupList(main);
		ListView rows = (ListView) list.findViewById(R.id.lv_content);
		// The row exists only after the list has loaded, so the click waits for it.
		assertTrue(AppRun.idleUntil(() -> rowPosition(rows, groupId) >= 0, 10000));
		rows.performItemClick(null, rowPosition(rows, groupId), groupId);
		GroupsChatActivity chat = AppRun.followTo(list, GroupsChatActivity.class, 5000);
		services.follow();
		return chat;
	}

	/** The list position of the group's row, -1 when it has none. */
	static int rowPosition(ListView list, int groupId) {
		// Matches on the adapter's item id, which this list reports as the group id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemId(i) == groupId) {
				return i;
			}
		}
		return -1;
	}

	/** The unread count the group's row shows, "" when none, null when the group has no row. */
	static String unread(GroupsChatSessionActivity list, int groupId) {
		ListView rows = (ListView) list.findViewById(R.id.lv_content);
		int position = rowPosition(rows, groupId);
		if (position < 0) {
			return null;
		}
		// The row is drawn fresh with a null convert view, so the label reflects the adapter's
		// current data.
		TextView unread = (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.tv_group_unread);
		// A hidden label means no unread messages and reads as the empty string.
		return unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "";
	}

	/** The texts the list's rows show, as drawn by its adapter. */
	static List<String> texts(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is drawn fresh, and its visible texts are appended in view order.
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Visible TextViews are taken. A ViewGroup is searched whatever its own visibility, so
		// visible texts inside a hidden group still count.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
