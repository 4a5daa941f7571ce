/*
 * Walks RegistActivity's three steps, phone, SMS code and password, reached from the login
 * screen's create-account or forgot-password link. The helpers keep that order: open reaches the
 * screen, askCode waits for the code step and sendCode waits for the password step. Each test then
 * checks what the screen shows or the server holds. ChangePasswordTest also uses dialogShows to
 * wait for the latest alert's message.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.RegistActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.utils.UIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountRoutes;

/** Registering with an SMS code and resetting a forgotten password (RegistActivity, from LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void newPhoneRegistersLandsOnMainScreenAndLogsInLater() throws Exception {
		RegistActivity regist = open(R.id.bt_create_account);
		askCode(regist, "13905000101");
		// The code is read from the server's record for this phone.
		sendCode(regist, AccountRoutes.smsCode(AppRun.server(), "13905000101"));
		AppRun.type(regist, R.id.et_password, "newpass1");
		AppRun.type(regist, R.id.et_password_check, "newpass1");
		// The name field is filled only when registering, and its value becomes the account's
		// stored name.
		AppRun.type(regist, R.id.et_username, "小明妈妈");
		AppRun.click(regist, R.id.bt_password_set);
		AppRun.followTo(regist, CaiHongMainActivity.class, 10000);
		assertEquals("小明妈妈", AppContext.getInstance().mAccountManager.getAPPAccount().getname());

		// Logging in again from a separate login screen checks that the server stored the new
		// password.
		LoginActivity login = LoginTest.submit(AppRun.launch(LoginActivity.class), "13905000101", "newpass1");
		AppRun.followTo(login, CaiHongMainActivity.class, 10000);
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
		// The user must exist before the reset, since the forgot-password flow checks that the
		// phone was registered.
		AccountRoutes.addUser(AppRun.server(), "13905000102", UIUtils.sha1Hash("oldpass1"), "家长");
		RegistActivity regist = open(R.id.bt_forget_password);
		askCode(regist, "13905000102");
		sendCode(regist, AccountRoutes.smsCode(AppRun.server(), "13905000102"));
		AppRun.type(regist, R.id.et_password, "newpass2");
		AppRun.type(regist, R.id.et_password_check, "newpass2");
		AppRun.click(regist, R.id.bt_password_set);
		assertTrue(AppRun.idleUntil(() -> dialogShows(RuntimeEnvironment.getApplication().getString(R.string.tips_password_reset_success)), 10000));
		// Confirming the dialog finishes the screen; the test waits up to 2 s for that.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(regist::isFinishing, 2000));

		LoginActivity login = AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
		// The old password must now get the server's wrong-password toast, and then the new one
		// logs in.
		LoginTest.submit(login, "13905000102", "oldpass1");
		assertTrue(AppRun.toastShows("手机号或密码错误", 10000));
		LoginTest.submit(login, "13905000102", "newpass2");
		AppRun.followTo(login, CaiHongMainActivity.class, 10000);
	}

	// 号码：本屏先查格式（不合格的不发请求），服务器再查是否已注册（或重置时是否注册过）
	@Test
	public void phoneIsCheckedByTheScreenThenByTheServer() throws Exception {
		RegistActivity regist = open(R.id.bt_create_account);
		String malformed = RuntimeEnvironment.getApplication().getString(R.string.tips_phonenumber_error);
		// Nine digits, a number starting with 12, and an empty field. The screen itself must
		// reject each one, and the server must hold no code for any of them.
		for (String phone : new String[] { "1390500010", "12905000103", "" }) {
			AppRun.type(regist, R.id.et_regist_phonenumber, phone);
			AppRun.click(regist, R.id.bt_get_code);
			assertTrue(phone, AppRun.toastShows(malformed, 2000));
			// A null code shows that no request reached the server.
			assertNull(AccountRoutes.smsCode(AppRun.server(), phone));
		}

		AccountRoutes.addUser(AppRun.server(), "13905000104", UIUtils.sha1Hash("secret"), "家长");
		AppRun.type(regist, R.id.et_regist_phonenumber, "13905000104");
		AppRun.click(regist, R.id.bt_get_code);
		// An already registered phone gets the server's dialog. The phone step stays visible and
		// no code is issued.
		assertTrue(AppRun.idleUntil(() -> dialogShows("该手机号已被注册"), 10000));
		assertEquals(View.VISIBLE, regist.findViewById(R.id.ll_regst_layout).getVisibility());
		assertNull(AccountRoutes.smsCode(AppRun.server(), "13905000104"));
	}

	// 验证码：错的给出服务器的话，过期的给出本屏的提示，都停在验证码这一步；对的才到设密码
	@Test
	public void codeIsRefusedWhenWrongOrExpired() throws Exception {
		RegistActivity regist = open(R.id.bt_create_account);
		askCode(regist, "13905000105");
		String code = AccountRoutes.smsCode(AppRun.server(), "13905000105");
		// Guarantees a wrong code without knowing the issued one: 111111 when the issued code is
		// 000000, otherwise 000000.
		AppRun.type(regist, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
		AppRun.click(regist, R.id.bt_auth_code);
		assertTrue(AppRun.toastShows("验证码不正确", 10000));

		// Once the server expires the code, the right code is refused with the screen's overdue
		// message.
		AccountRoutes.expireSmsCode(AppRun.server(), "13905000105");
		AppRun.type(regist, R.id.et_auth_code, code);
		AppRun.click(regist, R.id.bt_auth_code);
		assertTrue(AppRun.toastShows(RuntimeEnvironment.getApplication().getString(R.string.tips_authcode_overdue), 10000));
		// Still on the code step: the code layout shows and the password layout stays gone.
		assertEquals(View.VISIBLE, regist.findViewById(R.id.ll_checkcode_layout).getVisibility());
		assertEquals(View.GONE, regist.findViewById(R.id.ll_passwordset_layout).getVisibility());
	}

	// 设密码：至少 6 位、两次一致、注册时要有名字，不合的不发请求
	@Test
	public void passwordMustBeLongEnoughRepeatedAndNamed() throws Exception {
		RegistActivity regist = open(R.id.bt_create_account);
		askCode(regist, "13905000106");
		sendCode(regist, AccountRoutes.smsCode(AppRun.server(), "13905000106"));
		// Each row is password, repeat, name and expected toast. Five characters is too short, a
		// differing repeat fails, and an empty name fails even with a valid password.
		String[][] cases = { { "abc12", "abc12", "名字", RuntimeEnvironment.getApplication().getString(R.string.tips_password_length) },
				{ "abc123", "abc124", "名字", RuntimeEnvironment.getApplication().getString(R.string.tips_password_check_error) },
				{ "abc123", "abc123", "", RuntimeEnvironment.getApplication().getString(R.string.tips_password_no_name) } };
		for (String[] c : cases) {
			AppRun.type(regist, R.id.et_password, c[0]);
			AppRun.type(regist, R.id.et_password_check, c[1]);
			AppRun.type(regist, R.id.et_username, c[2]);
			AppRun.click(regist, R.id.bt_password_set);
			// The message doubles as the assertion text, so a failure names its case.
			assertTrue(c[3], AppRun.toastShows(c[3], 2000));
		}
		// No started screen and no password on the server record show that no case sent a request.
		assertNull(AppRun.nextStarted(300));
		assertTrue(!AppRun.server().find("users", "mobile", "13905000106").has("password"));
	}

	/** Opens RegistActivity from the login screen by the link with the id. */
	private static RegistActivity open(int link) throws Exception {
		// Called first so the server is up before the splash screen makes requests.
		AppRun.server();
		LoginActivity login = AppRun.followTo(AppRun.launch(SplashActivity.class), LoginActivity.class, 10000);
		AppRun.click(login, link);
		return AppRun.followTo(login, RegistActivity.class, 5000);
	}

	private static void askCode(RegistActivity regist, String mobile) throws Exception {
		AppRun.type(regist, R.id.et_regist_phonenumber, mobile);
		AppRun.click(regist, R.id.bt_get_code);
		assertTrue(AppRun.idleUntil(() -> regist.findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE, 10000));
	}

	private static void sendCode(RegistActivity regist, String code) throws Exception {
		AppRun.type(regist, R.id.et_auth_code, code);
		AppRun.click(regist, R.id.bt_auth_code);
		assertTrue(AppRun.idleUntil(() -> regist.findViewById(R.id.ll_passwordset_layout).getVisibility() == View.VISIBLE, 10000));
	}

	/**
	 * True only when the latest alert dialog is still showing and its message, as text, equals the
	 * given one. No dialog, or a dismissed one, gives false.
	 */
	static boolean dialogShows(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing()
				&& message.equals(String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
	}
}
