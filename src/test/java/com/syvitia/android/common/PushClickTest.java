/*
 * Robolectric tests of what a tap on a push notification opens. click builds a UMessage the way
 * the push SDK delivers a tapped notification. It passes the message to the click handler
 * registered on PushAgent, then follows the activity that gets started. The tests cover a go_app
 * target that goes through the splash screen to a detail page. They cover a go_activity album
 * target with the user logged out and logged in. They also cover an unknown target, which must not
 * crash.
 */
package com.syvitia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.parenting.UMengPushDetailActivity;
import com.syvitia.android.photowall.AlbumWallActivity;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A click on a push notification goes to the handler App registered with the push service. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

	/** The user taps a notification that opens the given target of the app. */
	private static void click(String afterOpen, String activity, String info) {
		// Marked as a click on a shown notification, as the handler receives one.
		UMessage message = new UMessage();
		message.clickOrDismiss = true;
		message.display_type = "notification";
		message.after_open = afterOpen;
		// The activity field is filled only for go_activity; the extras carry the target and the
		// info for both kinds.
		message.activity = "go_activity".equals(afterOpen) ? activity : null;
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("activity", activity);
		extra.put("info", info);
		message.extra = extra;
		// Calls the registered handler directly, as the SDK would when the user taps.
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
				.handleMessage(RuntimeEnvironment.getApplication(), message);
	}

	@Test
	public void noticePushOpensItsPageThroughTheSplashScreen() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000071", "secret1");
		// The device token the push service gave this device went to the server at login (the main
		// screen opens without waiting for that reply).
		String token = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "caihong").getStringValue("deviceToken", null);
		JsonObject user = AppRun.server().find("users", "mobile", "13906000071");
		// Waits because the token reaches the server after the main screen opens.
		assertTrue(AppRun.idleUntil(() -> user.has("device_token"), 5000));
		assertEquals(token, user.get("device_token").getAsString());

		// A page served by the stub server on its own port, passed through as the push's info.
		String page = "http://127.0.0.1:" + AppRun.server().port() + "/webview/notices/5";
		click("go_app", "message", page);
		// The next screen started after the main one, within 1 s.
		Activity splash = AppRun.follow(main, 1000);
		assertEquals(SplashActivity.class, splash.getClass());
		UMengPushDetailActivity detail = AppRun.followTo(splash, UMengPushDetailActivity.class, 10000);
		// The detail screen receives the info unchanged.
		assertEquals(page, detail.getIntent().getStringExtra("info"));
		assertEquals("公告详情", ((TextView) detail.findViewById(R.id.mTitle)).getText().toString());
	}

	@Test
	public void albumPushGoesThroughTheSplashScreenWhenLoggedOutAndStraightToTheAlbumsWhenLoggedIn() throws Exception {
		// Starts the stub server only; no user is logged in.
		AppRun.server();
		click("go_activity", "album", "");
		Intent started = AppRun.nextStarted(1000);
		assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
		// The splash screen gets the target in its activity extra, so it can open it after
		// startup.
		assertEquals("album", started.getStringExtra("activity"));

		AppRun.login("13906000072", "secret1");
		click("go_activity", "album", "");
		assertEquals(AlbumWallActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void unknownTargetCrashesNothing() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000073", "secret1");
		// As on a device, an activity that does not exist cannot be started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click("go_activity", "birthday", "");
		assertNull(AppRun.nextStarted(500));
		// Switched off again, so the later launches in this test are not checked.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Through the splash screen an unknown target opens the main screen.
		click("go_app", "birthday", "");
		Activity splash = AppRun.follow(main, 1000);
		assertEquals(SplashActivity.class, splash.getClass());
		AppRun.followTo(splash, CaiHongMainActivity.class, 10000);
	}
}
