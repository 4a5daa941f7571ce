/*
 * Starts the app twice. A first login stores the account, the server's copy of the user is then
 * changed in place, and a launch from the splash screen must reach the main screen and pull the
 * new name into the stored account. The test then walks the four tabs, checking that each tab's
 * fragment is shown and resumed, and finally drains the services the application started.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.main.fragment.FindTabsFragment;
import com.syvitia.android.main.fragment.MyTabsFragment;
import com.syvitia.android.main.fragment.SchoolTabsFragment;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.newdevelop.parenting.HomeParentingFragment;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen: its four tabs, the profile it refreshes and the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void tabsSwitchProfileIsRefreshedAndServicesStart() throws Exception {
		AppRun.login("13906000001", "secret1");
		// The server's profile changes; the next start of the app refreshes the stored one from it.
		AppRun.server().find("users", "mobile", "13906000001").addProperty("name", "新名字");
		CaiHongMainActivity main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class,
				10000);
		assertTrue(AppRun.idleUntil(
				() -> "新名字".equals(AppContext.getInstance().mAccountManager.getAPPAccount().getname()), 10000));

		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		Class<?>[] screens = { SchoolTabsFragment.class, HomeParentingFragment.class, FindTabsFragment.class,
				MyTabsFragment.class };
		// Walks from the last tab down to the first; the 100 wait after each click lets the tab
		// host commit its fragment before it is looked up by the current tab's tag.
		for (int i = screens.length - 1; i >= 0; i--) {
			tabs.getTabWidget().getChildAt(i).performClick();
			AppRun.idleUntil(() -> false, 100);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
			assertEquals(i, tabs.getCurrentTab());
			// The fragment under the current tag must be of the expected class and resumed, not
			// merely added.
			assertTrue(screens[i].isInstance(shown) && shown.isResumed());
		}

		List<String> services = new ArrayList<String>();
		// getNextStartedService removes each intent it returns, so the loop drains the queue until
		// null; the order of the starts is not checked.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			services.add(started.getComponent().getClassName());
		}
		assertTrue(services.contains(WebSocketService.class.getName()));
		assertTrue(services.contains(SendChatMessageService.class.getName()));
	}
}
