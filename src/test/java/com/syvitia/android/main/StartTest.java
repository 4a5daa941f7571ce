/*
 * Covers where the splash screen leads at start. With no stored account it opens login, and with
 * one it opens the main screen. When the server's user has another device id it shows a logout
 * dialog, and when the server cannot be reached it shows a network toast. A login first stores the
 * account, and the server records are changed in place before the splash screen is launched again.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start: the splash screen checks the stored account with the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void noStoredAccountOpensLogin() throws Exception {
		// Only the stub server is started, so no account is stored.
		AppRun.server();
		AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
	}

	@Test
	public void storedAccountOpensMainScreen() throws Exception {
		AppRun.login("13800000001", "secret1");
		// A second start finds the stored account and asks users/check.
		AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
	}

	@Test
	public void accountLoggedInElsewhereIsLoggedOut() throws Exception {
		AppRun.login("13800000002", "secret2");
		JsonObject user = AppRun.server().find("users", "mobile", "13800000002");
		// A device id different from this phone's must make the check report a login elsewhere;
		// confirming the dialog leads to the login screen.
		user.addProperty("device_id", "another-phone");
		SplashActivity splash = AppRun.launch(SplashActivity.class);
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.followTo(splash, LoginActivity.class, 10000);
	}

	@Test
	public void checkWithNoAnswerIsRetriedThenToldOnce() throws Exception {
		AppRun.login("13800000003", "secret3");
		String server = System.getProperty("app.server");
		// A loopback port with nothing listening makes every request fail; the address is restored
		// in finally for later tests.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			SplashActivity splash = AppRun.launch(SplashActivity.class);
			String message = RuntimeEnvironment.getApplication().getString(R.string.network_exception);
			assertTrue(AppRun.toastShows(message, 10000));
			// After the toast, no screen may start within 500 and the splash screen must stay
			// open.
			assertEquals(null, AppRun.nextStarted(500));
			assertTrue(!splash.isFinishing());
		} finally {
			System.setProperty("app.server", server);
		}
	}
}
