/*
 * Robolectric tests of sending from a group's chat screen. Each test logs in, makes a group on the
 * stub server, opens its screen through GroupChatTest.openGroup, then types or picks a picture. It
 * calls services.follow so that the SendChatMessageService start the screen requested actually
 * runs. The checks read the stub server's chats table through sent and image, and the chat list's
 * rows through statuses and rows. An empty list from statuses means every row shows as sent.
 */
package com.syvitia.android.chatgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.PhonePictures;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.ui.MyLocalPhotosActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ChatRoutes;

/** Sending chat messages from a group's chat screen, through SendChatMessageService. */
@RunWith(RobolectricTestRunner.class)
public class SendChatTest {

	/**
	 * New per test; stopServices destroys what each test started.
	 */
	private final Services services = new Services();

	@After
	public void stopServices() {
		services.stopAll();
	}

	@Test
	public void typedMessageIsSentAndShownAsSent() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000301", "secret");
		int me = GroupChatTest.userId("13911000301");
		AppServer server = AppRun.server();
		// The group has only this user as a member.
		int group = ChatRoutes.addGroup(server, "中一班", 0, false, me).get("g_cgroup_id").getAsInt();
		// Starts the services requested at login before the chat screen opens.
		services.follow();
		GroupsChatActivity chat = GroupChatTest.openGroup(main, group, services);

		AppRun.type(chat, R.id.et_groupschat_input, "谢谢老师");
		AppRun.click(chat, R.id.tv_groupschat_send);
		// The send button only requests a service start; follow makes SendChatMessageService run
		// and handle it.
		services.follow();
		assertTrue(AppRun.idleUntil(() -> sent(server, group, "谢谢老师") != null, 10000));
		assertEquals(me, sent(server, group, "谢谢老师").get("sender_id").getAsInt());
		// The row stays in the list, and its status label is hidden once the server has accepted
		// it.
		assertTrue(AppRun.idleUntil(() -> GroupChatTest.texts(chat, R.id.lv_groupschat).contains("谢谢老师")
				&& statuses(chat).isEmpty(), 10000));
		// Exactly one row on the server, so the message was not sent twice.
		assertEquals(1, server.table("chats").stream().filter(row -> row.get("cg_id").getAsInt() == group).count());
	}

	@Test
	public void messageThatFailedIsSentWhenTheNetworkIsBack() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000311", "secret");
		int me = GroupChatTest.userId("13911000311");
		AppServer server = AppRun.server();
		int group = ChatRoutes.addGroup(server, "中三班", 0, false, me).get("g_cgroup_id").getAsInt();
		services.follow();
		GroupsChatActivity chat = GroupChatTest.openGroup(main, group, services);

		String address = System.getProperty("app.server");
		// Points requests at loopback port 1, so the send fails, as the following wait expects.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			AppRun.type(chat, R.id.et_groupschat_input, "收到");
			AppRun.click(chat, R.id.tv_groupschat_send);
			services.follow();
			// Exactly one visible status, and it is the failed label.
			assertTrue(AppRun.idleUntil(() -> statuses(chat).equals(Arrays.asList(chat.getString(R.string.groupschat_send_fail))),
					10000));
		} finally {
			// Restored in finally, so that later steps and tests reach the stub server even if the
			// wait above fails.
			System.setProperty("app.server", address);
		}
		// The network-change broadcast makes the app request a service start to send the failed
		// message again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Waits for that start request, then follow runs it.
		assertTrue(AppRun.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 5000));
		services.follow();
		assertTrue(AppRun.idleUntil(() -> sent(server, group, "收到") != null, 10000));
		assertTrue(AppRun.idleUntil(() -> GroupChatTest.texts(chat, R.id.lv_groupschat).contains("收到")
				&& statuses(chat).isEmpty(), 10000));
	}

	@Test
	public void pictureFromThePhoneIsSent() throws Exception {
		CaiHongMainActivity main = AppRun.login("13911000321", "secret");
		int me = GroupChatTest.userId("13911000321");
		AppServer server = AppRun.server();
		int group = ChatRoutes.addGroup(server, "中四班", 0, false, me).get("g_cgroup_id").getAsInt();
		services.follow();
		GroupsChatActivity chat = GroupChatTest.openGroup(main, group, services);
		// A 64×48 red JPEG written under the cache directory's DCIM/Camera folder.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera/p1.jpg");
		photo.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Hands the path to PhonePictures.show so the picker's grid has it; the wait below expects
		// exactly one item.
		PhonePictures.show(photo.getAbsolutePath());

		AppRun.click(chat, R.id.iv_groupschat_photo);
		// The photo button starts the picker for a result; the shadow keeps that request so the
		// result can be fed back.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		MyLocalPhotosActivity photos = AppRun.launch(pick.intent);
		GridView grid = (GridView) photos.findViewById(R.id.gv_local_photos);
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		// Selects the first item; no view is needed for the click.
		grid.performItemClick(null, 0, 0);
		AppRun.click(photos, R.id.sure);
		assertTrue(AppRun.idleUntil(photos::isFinishing, 5000));
		// Delivers the picker's result code and data to the chat screen, as Android would when the
		// picker finishes; the request is matched by its intent.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		services.follow();
		assertTrue(AppRun.idleUntil(() -> image(server, group) != null, 10000));
		assertEquals(me, image(server, group).get("sender_id").getAsInt());
		// One row for the picture, not one for sending and another once sent, and no visible
		// status.
		assertTrue(AppRun.idleUntil(() -> rows(chat) == 1 && statuses(chat).isEmpty(),
				10000));
	}

	/** The send states the chat's rows show (sending, uploading, failed). */
	static List<String> statuses(GroupsChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_groupschat);
		List<String> statuses = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row with no view to reuse, so every position gets its own view to read
			// the status from.
			TextView status = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chat_status);
			if (status.getVisibility() == View.VISIBLE) {
				statuses.add(status.getText().toString());
			}
		}
		return statuses;
	}

	static int rows(GroupsChatActivity chat) {
		return ((ListView) chat.findViewById(R.id.lv_groupschat)).getAdapter().getCount();
	}

	/** The message the server keeps for the group with the text, or null. */
	static JsonObject sent(AppServer server, int group, String text) {
		// Holds the server's monitor while walking the table, so the walk does not overlap code
		// that changes the table under the same lock.
		synchronized (server) {
			for (JsonObject row : server.table("chats")) {
				if (row.get("cg_id").getAsInt() == group && row.get("text").getAsString().equals(text)) {
					return row;
				}
			}
		}
		return null;
	}

	/** The picture message the server keeps for the group, or null. */
	static JsonObject image(AppServer server, int group) {
		synchronized (server) {
			for (JsonObject row : server.table("chats")) {
				// A picture message: type 1 with an image field.
				if (row.get("cg_id").getAsInt() == group && row.get("type").getAsInt() == 1 && row.has("image")) {
					return row;
				}
			}
		}
		return null;
	}
}
