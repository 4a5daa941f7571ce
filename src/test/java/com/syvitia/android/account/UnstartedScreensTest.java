/*
 * Runs two Robolectric tests on activities that are opened only through their own intents. The
 * first drives the phone-number screen against the stub server. Tapping the button with a typed
 * number makes the server hold an SMS code for that number. The code screen is then reached from
 * the input screen. Submitting that code gives an answer whose handler code is 0, and the server's
 * user row gains a token. The second test uses the package manager to check that the callback
 * activity is declared exported and resolves by its explicit component.
 */
package com.syvitia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.ui.CheckAuthCodeActivity;
import com.syvitia.android.ui.InputPhoneNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;

/** Screens the app declares but nothing in it starts: they work when started with their intent. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

	@Test
	public void inputPhoneAsksCodeAndOpensCodeScreen() throws Exception {
		AppServer server = AppRun.server();
		InputPhoneNumberActivity input = AppRun.launch(InputPhoneNumberActivity.class);
		assertEquals(input.getString(R.string.title_input_phone), ((TextView) input.findViewById(R.id.title_name)).getText().toString());
		AppRun.type(input, R.id.et_phonenumber, "13905000501");
		AppRun.click(input, R.id.bt_register_activate);
		// The wait passes only once the server holds a code for exactly this number, so the lookup
		// before the second tap has a code to type.
		assertTrue(AppRun.idleUntil(() -> AccountRoutes.smsCode(server, "13905000501") != null, 10000));

		AppRun.click(input, R.id.tv_2_checkcode);
		CheckAuthCodeActivity check = AppRun.followTo(input, CheckAuthCodeActivity.class, 5000);
		assertEquals(check.getString(R.string.title_input_verify_code), ((TextView) check.findViewById(R.id.title_name)).getText().toString());
		// The code screen checks the code it is given against the number typed before.
		List<Bundle> answers = AppRun.listen("auth_check_authcode");
		AppRun.type(check, R.id.et_register_code, AccountRoutes.smsCode(server, "13905000501"));
		AppRun.click(check, R.id.bt_register_activate);
		assertTrue(AppRun.idleUntil(() -> !answers.isEmpty(), 10000));
		assertEquals(0, ((LoginHandler) answers.get(0).getSerializable("authresult")).code);
		assertNotNull(server.find("users", "mobile", "13905000501").get("token"));
	}

	@Test
	public void weChatCallbackScreenIsDeclaredUnderTheAppsPackage() throws Exception {
		// The first argument is the app's package name and the second the full class name under
		// its wxapi package; both lookups use flags 0, and a non-null resolveActivity shows the
		// explicit intent finds the activity.
		ComponentName callback = new ComponentName("com.syvitia.android.home", "com.syvitia.android.home.wxapi.WXEntryActivity");
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(callback, 0);
		assertTrue(info.exported);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent().setComponent(callback), 0));
	}
}
