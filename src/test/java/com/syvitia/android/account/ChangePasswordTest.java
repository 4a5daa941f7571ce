/*
 * Logs a user in, opens the settings from the main screen and walks the change-password screen.
 * The phone is prefilled, an SMS code read back from the server unlocks the password step, and
 * afterwards only the new password logs in. A second test checks that a wrong code leaves the
 * password step hidden.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.ResetPasswordActivity;
import com.syvitia.android.main.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AccountRoutes;

/** Changing the password while logged in (ResetPasswordActivity, from SettingActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Test
	public void loggedInUserChangesPasswordWithSmsCode() throws Exception {
		CaiHongMainActivity main = AppRun.login("13905000201", "oldpass1");
		ResetPasswordActivity reset = open(main);
		assertEquals("13905000201", ((TextView) reset.findViewById(R.id.et_regist_phonenumber)).getText().toString());
		AppRun.click(reset, R.id.bt_get_code);
		// The code step shows only after the server answers the code request, hence the wait.
		assertTrue(AppRun.idleUntil(() -> reset.findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE, 10000));
		// The test reads the code the server issued for this phone instead of receiving an SMS.
		AppRun.type(reset, R.id.et_auth_code, AccountRoutes.smsCode(AppRun.server(), "13905000201"));
		AppRun.click(reset, R.id.bt_auth_code);
		assertTrue(AppRun.idleUntil(() -> reset.findViewById(R.id.ll_passwordset_layout).getVisibility() == View.VISIBLE, 10000));
		AppRun.type(reset, R.id.et_password, "newpass1");
		AppRun.type(reset, R.id.et_password_check, "newpass1");
		AppRun.click(reset, R.id.bt_password_set);
		// The success dialog must be confirmed before the screen finishes.
		assertTrue(AppRun.idleUntil(() -> RegisterTest.dialogShows("密码修改成功!"), 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(reset::isFinishing, 2000));

		// A login screen launched directly shows that the old password is now refused.
		LoginActivity login = LoginTest.submit(AppRun.launch(LoginActivity.class), "13905000201", "oldpass1");
		assertTrue(AppRun.toastShows("手机号或密码错误", 10000));
		LoginTest.submit(login, "13905000201", "newpass1");
		AppRun.followTo(login, CaiHongMainActivity.class, 10000);
	}

	// 验证码：错的给出服务器的话，停在验证码这一步
	@Test
	public void wrongCodeIsRefusedWithTheServersMessage() throws Exception {
		ResetPasswordActivity reset = open(AppRun.login("13905000202", "oldpass2"));
		AppRun.click(reset, R.id.bt_get_code);
		assertTrue(AppRun.idleUntil(() -> reset.findViewById(R.id.ll_checkcode_layout).getVisibility() == View.VISIBLE, 10000));
		String code = AccountRoutes.smsCode(AppRun.server(), "13905000202");
		// Whatever is sent differs from the issued code: 111111 when the issued code is 000000,
		// otherwise 000000.
		AppRun.type(reset, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
		AppRun.click(reset, R.id.bt_auth_code);
		assertTrue(AppRun.toastShows("验证码不正确", 10000));
		// The password step stays hidden, so the flow has not moved past the code.
		assertEquals(View.GONE, reset.findViewById(R.id.ll_passwordset_layout).getVisibility());
	}

	/** Opens the settings as the My tab does, then its change-password row. */
	private static ResetPasswordActivity open(CaiHongMainActivity main) throws Exception {
		// The settings screen is launched from an intent naming the main screen, not through a
		// tab.
		SettingActivity setting = AppRun.launch(new Intent(main, SettingActivity.class));
		AppRun.click(setting, R.id.rl_reset_password);
		return AppRun.followTo(setting, ResetPasswordActivity.class, 5000);
	}
}
