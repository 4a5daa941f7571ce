/*
 * Checks two ways of losing the login. Exit in the settings clears the stored account and the
 * server's token and shows the login screen, which the next start also shows. A repeat-login push
 * over the chat socket shows a notice whose confirm button closes the notice and the main screen
 * and logs the account out.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.ui.NotifyRepeatLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.ChatRoutes;

/** Logging out in the settings, and being logged out when the account logs in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logoutInSettingsClearsAccountAndShowsLogin() throws Exception {
		// The main screen and the settings screen each ask for the profile when they come up.
		List<Bundle> profiles = AppRun.listen("profile");
		CaiHongMainActivity main = AppRun.login("13905000401", "secret1");
		SettingActivity setting = AppRun.launch(new Intent(main, SettingActivity.class));
		// The screen has its profile from the server (the WeChat state shows), and both answers have
		// come, before the user leaves.
		assertTrue(AppRun.idleUntil(() -> ((TextView) setting.findViewById(R.id.tv_weixin_status)).getText().length() > 0
				&& profiles.size() >= 2, 10000));
		AppRun.click(setting, R.id.bt_setting_exit);
		AppRun.followTo(setting, LoginActivity.class, 10000);
		assertFalse(AppContext.getInstance().mAccountManager.isHasLogined());
		JsonObject user = AppRun.server().find("users", "mobile", "13905000401");
		// The server dropped the user's token, so the logout reached the server and was not only
		// local.
		assertFalse(user.has("token"));
		// The next start asks for a login again.
		AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
	}

	@Test
	public void repeatLoginPushLogsOutAndClosesTheApp() throws Exception {
		CaiHongMainActivity main = AppRun.login("13905000402", "secret2");
		// The user id is what ChatRoutes matches a connection and a push against.
		int userId = AppContext.getInstance().mAccountManager.getUUid();
		// The chat screens bind the push service, which creates it.
		ServiceController<WebSocketService> service = Robolectric.buildService(WebSocketService.class).create();
		try {
			// The push can only be sent once the service has connected for this user.
			assertTrue(AppRun.idleUntil(() -> ChatRoutes.isConnected(userId), 10000));
			assertTrue(ChatRoutes.pushRepeatLogin(userId, "您的账号已在其他设备登录"));
			NotifyRepeatLoginActivity notice = AppRun.followTo(main, NotifyRepeatLoginActivity.class, 10000);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The notice is a dialog that the notice screen shows; its text must equal the app's
			// resource string.
			assertEquals(notice.getString(R.string.repeat_login_notification),
					((TextView) dialog.findViewById(R.id.tv_notice)).getText().toString());
			dialog.findViewById(R.id.rl_confirm).performClick();
			// Both the notice and the main screen must finish, which means the app closes.
			assertTrue(AppRun.idleUntil(() -> notice.isFinishing() && main.isFinishing(), 10000));
			assertFalse(AppContext.getInstance().mAccountManager.isHasLogined());
		} finally {
			service.destroy();
		}
	}
}
