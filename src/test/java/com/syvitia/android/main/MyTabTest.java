/*
 * Checks the My tab, whose view myTab returns after selecting tab 3 of the main screen. Tests
 * change the stub server's stored user or school records directly, then restart from the splash
 * screen or switch tabs so the app fetches again and shows the change. addKid and the register
 * post go through the app's API paths on the stub server.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.MyCameraInfoListActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.AboutUsActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.personal.SystemMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import stubserver.AlbumRoutes;
import stubserver.ChannelRoutes;
import stubserver.KidRoutes;

/** The My tab: the user, the seller state, the live-service entry and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	public static View myTab(CaiHongMainActivity main) throws InterruptedException {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(3).performClick();
		AppRun.idleUntil(() -> false, 100);
		// The 100 wait lets the tab host attach the fragment; its view is then found by the
		// current tab's tag, and a fragment not yet attached would be null here.
		return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
	}

	@Test
	public void showsTheUserAndTheSellerStateAndItsRowsOpenTheirScreens() throws Exception {
		// A 30 by 20 PNG is stored as the avatar; the later check for a width of 30 tells this
		// picture apart from any default image.
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		AppRun.login("13906000021", "secret1");
		// The user gets an avatar and becomes a seller; the app's next start shows them.
		JsonObject user = AppRun.server().find("users", "mobile", "13906000021");
		user.addProperty("avatar", AlbumRoutes.addFile(png.toByteArray()));
		// The seller record is tied to the user's id and given the pass_verify state, which the
		// tab must show with the text checked below.
		ChannelRoutes.addSeller(AppRun.server(), user.get("user_id").getAsLong(), "小店", "", 0, 0, "pass_verify");
		CaiHongMainActivity main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class,
				10000);
		// The stored account gains the avatar only after the splash start has refreshed it from
		// the server, so the tab is opened after that.
		assertTrue(AppRun.idleUntil(
				() -> AppContext.getInstance().mAccountManager.getAPPAccount().getAvatar() != null, 5000));
		View my = myTab(main);

		assertEquals("家长0021", ((TextView) my.findViewById(R.id.tv_account_name)).getText().toString());
		assertEquals("彩虹账户：13906000021", ((TextView) my.findViewById(R.id.tv_account_number)).getText().toString());
		assertTrue(AppRun.idleUntil(() -> "已入驻".equals(
				((TextView) my.findViewById(R.id.certification_result)).getText().toString()), 5000));
		ImageView avatar = my.findViewById(R.id.iv_avatar);
		assertTrue(AppRun.idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 30, 5000));

		int[] rows = { R.id.ll_my_camera, R.id.mSystemMessageBtn, R.id.ll_setting, R.id.ll_about_us };
		Class<?>[] screens = { MyCameraInfoListActivity.class, SystemMessageActivity.class, SettingActivity.class,
				AboutUsActivity.class };
		// Rows and screens are paired by index; each click must start its screen, and its intent
		// is taken from the queue before the next click.
		for (int i = 0; i < rows.length; i++) {
			my.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), AppRun.nextStarted(1000).getComponent().getClassName());
		}
	}

	/** The user's new kid, as the app's kid screens would add it; returns its id. */
	static long addKid(String userId, String name) throws Exception {
		// The kid is posted with the mother role and the given name, and its id is read from
		// kid_id in the reply.
		return AppRun.post("api/v1609/kids/kid", "user_id=" + userId + "&name=" + name + "&role=mother").get("kid_id").getAsLong();
	}

	@Test
	public void liveServiceEntryIsHiddenWhileTheKidsSchoolPays() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000022", "secret1");
		String userId = AppRun.server().find("users", "mobile", "13906000022").get("user_id").getAsString();
		// The school is added with its paying flag set, and the class id is read from the clase_id
		// field of the stored class.
		JsonObject school = KidRoutes.addSchool(AppRun.server(), "彩虹幼儿园", true);
		long classId = KidRoutes.addClass(AppRun.server(), school.get("school_id").getAsLong(), "小一班").get("clase_id")
				.getAsLong();
		long kidId = addKid(userId, "kid");
		// The kid is registered in the class through the API, then approved directly in the store.
		AppRun.post("api/v1609/kids/school/register", "user_id=" + userId + "&kid_id=" + kidId + "&class_id=" + classId);
		KidRoutes.approve(AppRun.server(), kidId);

		View my = myTab(main);
		assertTrue(AppRun.idleUntil(() -> my.findViewById(R.id.ll_live_service).getVisibility() == View.GONE, 5000));
		assertEquals(View.GONE, my.findViewById(R.id.mFirstLine).getVisibility());

		// The school stops paying: the entry shows again when the tab comes back.
		school.addProperty("school_charge", false);
		// Only the stored school changes; leaving for tab 0 and coming back makes the tab ask
		// again, and both the entry and its first line must show.
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(0).performClick();
		View again = myTab(main);
		assertTrue(AppRun.idleUntil(() -> again.findViewById(R.id.ll_live_service).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.VISIBLE, again.findViewById(R.id.mFirstLine).getVisibility());
	}
}
