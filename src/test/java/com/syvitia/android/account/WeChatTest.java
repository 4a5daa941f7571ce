/*
 * Robolectric tests of WeChat sign-in, where UMShareAPI.setTestUser fixes which WeChat user the
 * share SDK reports. A new WeChat user is sent to BindPhoneActivity, binds a phone and lands on
 * the main screen, after which the same user skips binding. A logged-in user binds and then
 * unbinds in SettingActivity, with both steps confirmed in a dialog. The helpers bind, settings
 * and confirm share one pattern: act on a view, then idle the looper until the server or the UI
 * shows the expected state.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.BindPhoneActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountRoutes;
import stubserver.AppServer;

/** WeChat sign-in (LoginActivity), binding a phone to it (BindPhoneActivity) and unbinding (SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	/**
	 * The WeChat user set in a test is static state in the SDK hook, so it is cleared after every
	 * test to keep it from reaching the next one.
	 */
	@After
	public void deviceUserAgain() {
		UMShareAPI.setTestUser(null);
	}

	@Test
	public void newWeChatUserBindsPhoneThenLogsInStraightAway() throws Exception {
		AppRun.server();
		UMShareAPI.setTestUser(UMShareAPI.user("wx13905000301", "微信家长"));
		// The test expects the splash screen to hand over to login within 10 s, since no one is
		// logged in at this point.
		LoginActivity login = AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
		AppRun.click(login, R.id.login_type_weixin);
		BindPhoneActivity bind = AppRun.followTo(login, BindPhoneActivity.class, 10000);
		bind(bind, "13905000301");
		AppRun.followTo(bind, CaiHongMainActivity.class, 10000);
		// The account the app now holds must carry the phone that was just bound.
		assertEquals("13905000301", AppContext.getInstance().mAccountManager.getAPPAccount().getmobile());

		// The bound WeChat user logs in with no phone asked.
		login = AppRun.launch(LoginActivity.class);
		AppRun.click(login, R.id.login_type_weixin);
		// The second WeChat login must start the main screen directly, with no bind screen in
		// between.
		Intent next = AppRun.nextStarted(10000);
		assertEquals(CaiHongMainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loggedInUserBindsWeChatInSettingsThenUnbinds() throws Exception {
		CaiHongMainActivity main = AppRun.login("13905000302", "secret2");
		UMShareAPI.setTestUser(UMShareAPI.user("wx13905000302", "微信家长"));
		// settings waits until the WeChat row reads unbound, as the server reports it.
		SettingActivity setting = settings(main, "未绑定");
		AppRun.click(setting, R.id.rl_thrid_party_weixin);
		confirm();
		BindPhoneActivity bind = AppRun.followTo(setting, BindPhoneActivity.class, 10000);
		bind(bind, "13905000302");
		// On success the bind screen shows its toast and finishes, leaving the settings screen
		// underneath.
		assertTrue(AppRun.toastShows("绑定成功！", 10000));
		assertTrue(bind.isFinishing());

		setting = settings(main, "已绑定");
		AppRun.click(setting, R.id.rl_thrid_party_weixin);
		confirm();
		assertTrue(AppRun.toastShows("解绑成功！", 10000));
		assertEquals("未绑定", ((TextView) setting.findViewById(R.id.tv_weixin_status)).getText().toString());
		// Unbinding must delete the server's user_tokens row that holds this WeChat uid.
		assertNull(AppRun.server().find("user_tokens", "uid", "wx13905000302"));
	}

	// 绑定页：号码为空不发请求，验证码错给出服务器的话、留在本页
	@Test
	public void bindingNeedsAPhoneAndTheRightCode() throws Exception {
		AppRun.server();
		UMShareAPI.setTestUser(UMShareAPI.user("wx13905000303", "微信家长"));
		LoginActivity login = AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
		AppRun.click(login, R.id.login_type_weixin);
		BindPhoneActivity bind = AppRun.followTo(login, BindPhoneActivity.class, 10000);
		AppRun.click(bind, R.id.tv_get_code);
		assertTrue(AppRun.toastShows("手机号不能为空！", 2000));

		AppRun.type(bind, R.id.et_bind_phone_number, "13905000303");
		AppRun.click(bind, R.id.tv_get_code);
		AppServer server = AppRun.server();
		assertTrue(AppRun.idleUntil(() -> AccountRoutes.smsCode(server, "13905000303") != null, 10000));
		String code = AccountRoutes.smsCode(AppRun.server(), "13905000303");
		// The code typed is chosen so it can never equal the one sent: "000000", or "111111" when
		// the server happened to send "000000".
		AppRun.type(bind, R.id.et_input_code, code.equals("000000") ? "111111" : "000000");
		AppRun.click(bind, R.id.btn_bind_finish);
		assertTrue(AppRun.toastShows("验证码不正确", 10000));
		// No screen starts within 300 ms, so the user stays on the bind page.
		assertNull(AppRun.nextStarted(300));
		// A rejected code must leave no token row for the WeChat uid on the server.
		assertNull(AppRun.server().find("user_tokens", "uid", "wx13905000303"));
	}

	/** Asks the code for the phone, then binds with it. */
	private static void bind(BindPhoneActivity bind, String mobile) throws Exception {
		AppRun.type(bind, R.id.et_bind_phone_number, mobile);
		AppRun.click(bind, R.id.tv_get_code);
		AppServer server = AppRun.server();
		// The code request is asynchronous, so the helper waits up to 10 s until the server has
		// stored a code for the mobile.
		assertTrue(AppRun.idleUntil(() -> AccountRoutes.smsCode(server, mobile) != null, 10000));
		// The code is read back from the server, so the correct code is always the one typed.
		AppRun.type(bind, R.id.et_input_code, AccountRoutes.smsCode(AppRun.server(), mobile));
		AppRun.click(bind, R.id.btn_bind_finish);
	}

	/** Opens the settings as the My tab does and waits for the WeChat state the server gives. */
	private static SettingActivity settings(CaiHongMainActivity main, String weixin) throws Exception {
		SettingActivity setting = AppRun.launch(new Intent(main, SettingActivity.class));
		// The status text is filled from a server reply, so the helper polls for up to 10 s until
		// it equals the expected label.
		assertTrue(AppRun.idleUntil(() -> weixin.equals(
				((TextView) setting.findViewById(R.id.tv_weixin_status)).getText().toString()), 10000));
		return setting;
	}

	/**
	 * Presses the positive button of the most recent AlertDialog; this fails if no dialog was ever
	 * shown.
	 */
	private static void confirm() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is never true, so this only runs the looper for the full 100 ms and lets
		// the click's work happen; the false result is ignored.
		AppRun.idleUntil(() -> false, 100);
	}
}
