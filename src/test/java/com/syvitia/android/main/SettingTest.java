/*
 * Walks the settings screen from the My tab against the stub server's stored user. It covers the
 * name dialog, picking and cropping the avatar, the group chat push switch, the image download
 * switch, clearing the cache and the kid list. Each change is checked both on screen and where it
 * lands, either in the server's user record or in SettingManager.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.CreateChildActivity;
import com.syvitia.android.main.ui.KidInfoActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings, opened from the My tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void nameAvatarSwitchesCacheAndKids() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000031", "secret1");
		JsonObject user = AppRun.server().find("users", "mobile", "13906000031");
		long kidId = MyTabTest.addKid(user.get("user_id").getAsString(), "小明");
		MyTabTest.myTab(main).findViewById(R.id.ll_setting).performClick();
		SettingActivity setting = (SettingActivity) AppRun.follow(main, 2000);
		ListView kids = setting.findViewById(R.id.baby_list);
		// The kid and the row that adds one.
		assertTrue(AppRun.idleUntil(() -> kids.getAdapter().getCount() == 2, 5000));

		AppRun.click(setting, R.id.gp_user_name);
		// The name dialog is the latest one shown; its input is set directly and confirmed, and
		// the server's user must then hold the new name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_input_name)).setText("王小明妈妈");
		dialog.findViewById(R.id.tv_modify_sure).performClick();
		assertTrue(AppRun.idleUntil(() -> "王小明妈妈".equals(((TextView) setting.findViewById(R.id.tv_babyname)).getText()
				.toString()), 5000));
		assertEquals("王小明妈妈", user.get("name").getAsString());

		AppRun.click(setting, R.id.iv_setting_avatar);
		ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Any image content URI stands for the picked photo; the screen must pass it on as the
		// data of its crop request.
		Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the data extra; once it is uploaded, the stored account's
		// avatar must equal the one on the server's user.
		shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertTrue(AppRun.idleUntil(() -> user.has("avatar") && user.get("avatar").getAsString()
				.equals(AppContext.getInstance().mAccountManager.getAPPAccount().getAvatar()), 5000));

		AppRun.click(setting, R.id.iv_gpush_switch);
		// The screen must show level 0 on the switch's drawable, and the server's settings must
		// hold 0 for group chat push.
		assertTrue(AppRun.idleUntil(() -> ((ImageView) setting.findViewById(R.id.iv_gpush_switch)).getDrawable().getLevel() == 0,
				5000));
		assertEquals(0, user.getAsJsonObject("settings").get("group_chat_push_sw").getAsInt());

		// Each new SettingManager reads the stored state, so this proves the click changed the
		// stored image switch and not only the screen.
		assertTrue(new SettingManager().getImageSwitchState());
		AppRun.click(setting, R.id.iv_download_image);
		assertFalse(new SettingManager().getImageSwitchState());
		assertEquals(0, ((ImageView) setting.findViewById(R.id.iv_download_image)).getDrawable().getLevel());

		AppRun.click(setting, R.id.bt_setting_deleteCache);
		assertTrue(AppRun.toastShows(RuntimeEnvironment.getApplication().getString(R.string.cache_clear_success), 5000));

		// Position 0 is the kid, whose intent carries its id under kid, read as a Number so either
		// an int or a long compares; position 1 is the row that adds a kid.
		kids.performItemClick(null, 0, 0);
		Intent kidInfo = AppRun.nextStarted(1000);
		assertEquals(KidInfoActivity.class.getName(), kidInfo.getComponent().getClassName());
		assertEquals(kidId, ((Number) kidInfo.getExtras().get("kid")).longValue());
		kids.performItemClick(null, 1, 1);
		assertEquals(CreateChildActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
	}
}
