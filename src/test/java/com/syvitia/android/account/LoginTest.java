/*
 * Tests login from the splash screen. A known user reaches the main screen with the account
 * stored, and an old-app user passes the migration screen first. A wrong password, an empty phone
 * or an unreachable server each leave the user on the login screen with its message. The submit
 * helpers type the phone and password and press login; the two-argument one first reaches the
 * login screen from the start.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.MigrationDataActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;

/** Logging in with phone and password from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void knownPhoneAndPasswordOpenMainScreenAndStoreAccount() throws Exception {
		AppRun.login("13905000001", "secret1");
		assertEquals("13905000001", AppContext.getInstance().mAccountManager.getAPPAccount().getmobile());
		assertTrue(AppContext.getInstance().mAccountManager.isHasLogined());
	}

	@Test
	public void oldAppAccountAgreesToMigrationThenLogsIn() throws Exception {
		JsonObject user = AccountRoutes.addUser(AppRun.server(), "13905000002", UIUtils.sha1Hash("secret2"), "老用户");
		// addUser returns the server's live record. Setting the flag to 0 sends this login through
		// migration, and the same record must read 1 once the user agrees.
		user.addProperty("new_chbb_user", 0);
		Activity login = submit("13905000002", "secret2");
		MigrationDataActivity migration = AppRun.followTo(login, MigrationDataActivity.class, 10000);
		// The account is not stored until migration is agreed.
		assertTrue(!AppContext.getInstance().mAccountManager.isHasLogined());
		AppRun.click(migration, R.id.btn_migration_agree);
		AppRun.followTo(migration, CaiHongMainActivity.class, 10000);
		assertEquals(1, user.get("new_chbb_user").getAsInt());
		assertEquals("13905000002", AppContext.getInstance().mAccountManager.getAPPAccount().getmobile());
	}

	// 登录不成时的提示：错误密码给出服务器的话，空号码给出本屏的提示，连不上服务器给出网络提示，都不离开登录页
	@Test
	public void refusedLoginsStayOnLoginScreenWithTheirMessage() throws Exception {
		AccountRoutes.addUser(AppRun.server(), "13905000003", UIUtils.sha1Hash("secret3"), "家长");
		LoginActivity login = submit("13905000003", "wrong-password");
		assertTrue(AppRun.toastShows("手机号或密码错误", 10000));
		// No screen starting within 300 ms shows the login screen stayed.
		assertNull(AppRun.nextStarted(300));

		submit(login, "", "secret3");
		assertTrue(AppRun.toastShows(RuntimeEnvironment.getApplication().getString(R.string.login_username_hint), 2000));
		assertNull(AppRun.nextStarted(300));

		String server = System.getProperty("app.server");
		// Port 1 on the local host refuses connections, so the login gets a network error. The
		// test relies on the app reading app.server when it sends, and it puts the old value back
		// even if the check fails.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			submit(login, "13905000003", "secret3");
			assertTrue(AppRun.toastShows(RuntimeEnvironment.getApplication().getString(R.string.networkerror_please_checknetwork), 10000));
		} finally {
			System.setProperty("app.server", server);
		}
		assertNull(AppRun.nextStarted(300));
		assertTrue(!AppContext.getInstance().mAccountManager.isHasLogined());
	}

	/** Opens the login screen from the app's start and submits the phone and password. */
	static LoginActivity submit(String mobile, String password) throws Exception {
		// Each call starts from a new splash launch, so it works whatever screen came before.
		return submit(AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000), mobile, password);
	}

	static LoginActivity submit(LoginActivity login, String mobile, String password) {
		AppRun.type(login, R.id.et_login_phone, mobile);
		AppRun.type(login, R.id.et_login_password, password);
		AppRun.click(login, R.id.bt_login_login);
		return login;
	}
}
