/*
 * Checks the system message screen reached from the My tab against messages added to the server
 * through AccountRoutes. rows builds and binds a fresh view for every message item of the list,
 * and titles reads their titles, so the checks see every message whether or not it is scrolled
 * into view. The tests cover loading and storing a message and opening its detail page, pinned
 * messages first both from the server and from the local database once the server address points
 * nowhere, and a full page of pinned messages shown from the database on the next open. The
 * app.server system property is changed only inside try blocks that restore it, and pinned
 * messages one test adds are removed afterwards because the server's tables are shared with other
 * tests.
 */
package com.syvitia.android.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.MyTabTest;
import com.syvitia.android.parenting.UMengPushDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;

/** The system messages, opened from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

	/** The message rows as the list binds them, top first. */
	private static List<View> rows(Activity messages) {
		RecyclerView list = messages.findViewById(R.id.mRecycleView);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Only items of view type 1 are kept, so an index into the result counts message rows
			// only, not adapter positions.
			int type = list.getAdapter().getItemViewType(i);
			if (type == 1) {
				// A new holder is created and bound for each item, independent of which rows the
				// RecyclerView has laid out.
				RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, type);
				list.getAdapter().bindViewHolder(holder, i);
				rows.add(holder.itemView);
			}
		}
		return rows;
	}

	private static List<String> titles(Activity messages) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(messages)) {
			titles.add(((TextView) row.findViewById(R.id.mTitleText)).getText().toString());
		}
		return titles;
	}

	private static SystemMessageActivity open(CaiHongMainActivity main) throws Exception {
		MyTabTest.myTab(main).findViewById(R.id.mSystemMessageBtn).performClick();
		// follow returns the activity started from the main screen; the cast fails the test if it
		// is some other screen.
		return (SystemMessageActivity) AppRun.follow(main, 2000);
	}

	@Test
	public void listsStoresAndOpensAMessage() throws Exception {
		// The returned message's id is used both to look up the stored row and to build the
		// expected detail address.
		String id = AccountRoutes.addSystemMessage(AppRun.server(), "国庆放假", "十月一日至七日放假", false).get("id")
				.getAsString();
		SystemMessageActivity messages = open(AppRun.login("13906000061", "secret1"));
		assertTrue(AppRun.idleUntil(() -> titles(messages).contains("国庆放假"), 5000));
		// The message loaded from the server has also been written to the local database under the
		// same id.
		assertNotNull(AppContext.getInstance().mDbManager.getCommonDaoSession().getSystemMessageEntityDao().load(id));

		// rows and titles are built in the same order, so the title's index selects its row.
		View row = rows(messages).get(titles(messages).indexOf("国庆放假"));
		assertEquals("十月一日至七日放假", ((TextView) row.findViewById(R.id.mDescriptionText)).getText().toString());
		row.findViewById(R.id.mRootView).performClick();
		// The intent is caught without running it, so its target and extra can be checked before
		// the page is launched.
		Intent detail = AppRun.nextStarted(1000);
		assertEquals(UMengPushDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail page address is the server's own port followed by the message id.
		assertEquals("http://127.0.0.1:" + AppRun.server().port() + "/webview/system_messages/" + id,
				detail.getStringExtra("info"));
		UMengPushDetailActivity page = AppRun.launch(detail);
		assertEquals("系统公告", ((TextView) page.findViewById(R.id.mTitle)).getText().toString());
	}

	@Test
	public void pinnedMessagesComeFirstFromTheServerAndFromTheDatabase() throws Exception {
		AccountRoutes.addSystemMessage(AppRun.server(), "置顶：开园须知", "", true);
		AccountRoutes.addSystemMessage(AppRun.server(), "旧消息", "", false);
		// Added after the other plain message, so it is the newer of the two and is expected above
		// it.
		AccountRoutes.addSystemMessage(AppRun.server(), "新消息", "", false);
		CaiHongMainActivity main = AppRun.login("13906000062", "secret1");
		SystemMessageActivity messages = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(messages).contains("新消息"), 5000));
		assertPinnedFirst(messages);

		// Without the server the stored messages show in the same order.
		AppRun.leave(messages);
		// Saved so that the finally block can restore the property for later tests.
		String server = System.getProperty("app.server");
		// From here on, requests to the server get no answer, so the next screen can only show
		// what the database holds.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			main.finish();
			// Launched directly, not through the main screen, since the main screen has just been
			// finished.
			SystemMessageActivity offline = AppRun.launch(SystemMessageActivity.class);
			assertTrue(AppRun.idleUntil(() -> titles(offline).contains("新消息"), 5000));
			assertPinnedFirst(offline);
		} finally {
			// Restored even when an assertion above fails.
			System.setProperty("app.server", server);
		}
	}

	@Test
	public void aFullPageOfPinnedMessagesShowsAgainOnTheNextOpen() throws Exception {
		List<JsonObject> pinned = new ArrayList<JsonObject>();
		// Ten pinned messages, which the test takes to be a full first page.
		for (int i = 1; i <= 10; i++) {
			pinned.add(AccountRoutes.addSystemMessage(AppRun.server(), "置顶通知" + i, "", true));
		}
		try {
			CaiHongMainActivity main = AppRun.login("13906000063", "secret1");
			SystemMessageActivity first = open(main);
			assertTrue(AppRun.idleUntil(() -> titles(first).contains("置顶通知10"), 5000));
			// The first screen is closed so that the second open starts a new
			// SystemMessageActivity.
			first.finish();
			AppRun.back(first, main);

			// The stored page fills the first page by itself; the loading view gives way to it.
			SystemMessageActivity again = open(main);
			// Both conditions are needed: the stored page must show and the loading view must also
			// be gone, not just the rows.
			assertTrue(AppRun.idleUntil(() -> titles(again).contains("置顶通知10")
					&& again.findViewById(R.id.id_loading_layout).getVisibility() == View.GONE, 5000));
		} finally {
			// So that the other tests' messages are on the server's first page again.
			synchronized (AppRun.server()) {
				AppRun.server().table("system_messages").removeAll(pinned);
			}
		}
	}

	private static void assertPinnedFirst(Activity messages) {
		List<String> titles = titles(messages);
		List<View> rows = rows(messages);
		int pinned = titles.indexOf("置顶：开园须知");
		// Expected order is pinned, then the newer plain message, then the older one.
		assertTrue(pinned < titles.indexOf("新消息") && titles.indexOf("新消息") < titles.indexOf("旧消息"));
		assertEquals(View.VISIBLE, rows.get(pinned).findViewById(R.id.mTopTag).getVisibility());
		assertEquals(View.GONE, rows.get(titles.indexOf("新消息")).findViewById(R.id.mTopTag).getVisibility());
		// Every pinned message is above every other.
		boolean others = false;
		for (View row : rows) {
			boolean top = row.findViewById(R.id.mTopTag).getVisibility() == View.VISIBLE;
			assertTrue(!(top && others));
			others |= !top;
		}
	}
}
