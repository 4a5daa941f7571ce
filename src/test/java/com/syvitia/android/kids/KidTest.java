/*
 * Drives the kid screens against the stub server, with each test logging in its own mobile. Tests
 * open SettingActivity, KidInfoActivity or CreateChildActivity by explicit intents and follow the
 * activities those start. They then read the server's "users" and "kids" JSON rows to see what the
 * app sent. pickImage answers the gallery and crop requests by handing results back to whichever
 * activity made them. kidOf finds a kid on the server by name and parent mobile, and kidInfo opens
 * that kid's screen with the extras the settings screen passes.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.account.Children;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.AddParentActivity;
import com.syvitia.android.main.ui.CreateChildActivity;
import com.syvitia.android.main.ui.EditKidInfoActivity;
import com.syvitia.android.main.ui.KidInfoActivity;
import com.syvitia.android.main.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;
import stubserver.KidRoutes;

/** A parent's kids: adding one, editing it, inviting a co-parent; and the screens' own checks. */
@RunWith(RobolectricTestRunner.class)
public class KidTest {

	@Test
	public void parentAddsKidWithAvatarAfterAccountUpgrade() throws Exception {
		AppRun.login("13907000001", "secret1");
		AppServer server = AppRun.server();
		// A user who is not a parent yet: the settings screen learns it from the profile.
		server.find("users", "mobile", "13907000001").addProperty("type", "user");
		SettingActivity setting = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		// The wait ends once the locally held account reports type "user", so the settings screen
		// has read the changed row before the tap below.
		assertTrue(AppRun.idleUntil(() -> "user".equals(AppContext.getInstance().mAccountManager.getAPPAccount().gettype()), 5000));
		ListView kids = (ListView) setting.findViewById(R.id.baby_list);
		// The list's last item is the add entry, reached at index count - 1; after adding, the
		// list holds two items with the new kid at index 0.
		kids.performItemClick(null, kids.getAdapter().getCount() - 1, 0);
		CreateChildActivity create = AppRun.followTo(setting, CreateChildActivity.class, 5000);
		// Opening the add screen as a plain user upgrades the account: the toast appears and the
		// server's type becomes "account".
		assertTrue(AppRun.toastShows("该账户已升级为家长账户", 5000));
		assertEquals("account", server.find("users", "mobile", "13907000001").get("type").getAsString());

		AppRun.type(create, R.id.tv_babyname, "小明");
		create.findViewById(R.id.iv_setting_avatar).performClick();
		pickImage(create);
		AppRun.click(create, R.id.bt_next);
		// The activity shown once the add screen finishes must be the same settings instance, not
		// a new one.
		assertTrue(setting == AppRun.follow(create, 5000));

		JsonObject kid = kidOf(server, "13907000001", "小明");
		// No role was typed on this screen, yet the kid's first account carries 妈妈; a non-empty
		// avatar_url shows the cropped picture was sent with the kid.
		assertEquals("妈妈", kid.getAsJsonArray("accounts").get(0).getAsJsonObject().get("role").getAsString());
		assertFalse(kid.get("avatar_url").getAsString().isEmpty());
		assertTrue(AppRun.idleUntil(() -> kids.getAdapter().getCount() == 2, 5000));
		assertEquals("小明", ((Children) kids.getAdapter().getItem(0)).getName());
		// After adding, the settings screen shows a dialog whose message is the join-dialog string
		// formatted with the kid's name.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(setting.getString(R.string.maintabsactvity_joindialg_content, "小明"),
				shadowOf(prompt).getMessage().toString());
	}

	@Test
	public void parentEditsKidAndItsAvatar() throws Exception {
		AppServer server = AppRun.server();
		// The kid is added on the server before login and the returned row is read later to see
		// the changes the app sends.
		JsonObject kid = KidRoutes.addKid(server, "13907000002", "小红", "妈妈");
		AppRun.login("13907000002", "secret2");
		SettingActivity setting = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		ListView kids = (ListView) setting.findViewById(R.id.baby_list);
		assertTrue(AppRun.idleUntil(() -> kids.getAdapter().getCount() == 2, 5000));
		kids.performItemClick(null, 0, 0);
		KidInfoActivity info = AppRun.followTo(setting, KidInfoActivity.class, 5000);
		ListView parents = (ListView) info.findViewById(R.id.module_parent_list).findViewById(R.id.lv_module_list);
		// Only one parent, the logged-in mobile, is listed for the new kid.
		assertEquals(1, parents.getAdapter().getCount());

		info.findViewById(R.id.iv_kid_avatar).performClick();
		pickImage(info);
		// The avatar changes on the server straight after the crop, with no save button pressed.
		assertTrue(AppRun.idleUntil(() -> !kid.get("avatar_url").getAsString().isEmpty(), 5000));

		AppRun.click(info, R.id.rl_kid_nick);
		EditKidInfoActivity edit = AppRun.followTo(info, EditKidInfoActivity.class, 3000);
		AppRun.type(edit, R.id.et_info, "红红");
		AppRun.click(edit, R.id.bt_sure);
		// Going back to the kid screen shows the success toast, the server's nick becomes 红红, and
		// the kid screen finishes itself.
		AppRun.back(edit, info);
		assertTrue(AppRun.toastShows(info.getString(R.string.tips_modify_child_info_success), 5000));
		assertEquals("红红", kid.get("nick").getAsString());
		assertTrue(info.isFinishing());
	}

	@Test
	public void parentInvitesCoParent() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = KidRoutes.addKid(server, "13907000003", "小刚", "妈妈");
		AppRun.login("13907000003", "secret3");
		KidInfoActivity info = kidInfo(kid);
		info.findViewById(R.id.module_parent_list).findViewById(R.id.bt_kidinfo_add).performClick();
		AddParentActivity add = AppRun.followTo(info, AddParentActivity.class, 3000);
		AppRun.type(add, R.id.et_parent_role, "爸爸");
		AppRun.type(add, R.id.et_parent_phone, "13907000031");
		AppRun.click(add, R.id.bt_sure);
		// The invite screen finishes once the invite is accepted; back on the kid screen the
		// parent list holds two entries.
		assertTrue(AppRun.idleUntil(add::isFinishing, 5000));
		AppRun.back(add, info);

		ListView parents = (ListView) info.findViewById(R.id.module_parent_list).findViewById(R.id.lv_module_list);
		assertEquals(2, parents.getAdapter().getCount());
		assertTrue(kid.getAsJsonArray("accounts").toString().contains("\"mobile\":\"13907000031\""));
	}

	/** A kid id the phone has no record of opens an empty kid, with no parents or classes listed. */
	@Test
	public void aKidNotStoredOnThePhoneOpensEmpty() throws Exception {
		AppRun.login("13907000005", "secret5");
		KidInfoActivity info = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), KidInfoActivity.class)
				.putExtra("kid", 987654L).putExtra("start_kidinfo_tag", "SettingActivity"));
		assertFalse(info.isFinishing());
		ListView parents = (ListView) info.findViewById(R.id.module_parent_list).findViewById(R.id.lv_module_list);
		assertEquals(0, parents.getAdapter().getCount());
	}

	/** The mobile and name checks of the add-kid and invite screens. */
	@Test
	public void malformedMobilesAndEmptyNameAreRefused() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = KidRoutes.addKid(server, "13907000004", "小丽", "妈妈");
		AppRun.login("13907000004", "secret4");
		CreateChildActivity create = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), CreateChildActivity.class)
				.putExtra("from_which", "key_setting"));
		// The kids count is taken before any tap so the refused attempts can be shown to create
		// nothing.
		int kidsBefore = server.table("kids").size();

		// No name: the screen's own check.
		AppRun.click(create, R.id.bt_next);
		assertTrue(AppRun.toastShows(create.getString(R.string.register_inputerror), 2000));

		// A co-parent's mobile must be 11 digits, 1 then 3-9.
		AppRun.type(create, R.id.tv_babyname, "小华");
		EditText mobile = (EditText) create.findViewById(R.id.tv_mobilenumber);
		// Each value breaks one rule: 10 digits, 12 digits, second digit 2, first digit 2, and a
		// trailing letter. Each must set the field's error to the invalid-mobile string.
		for (String bad : new String[] { "1390700004", "139070000411", "12907000041", "23907000041", "1390700004a" }) {
			AppRun.type(create, R.id.tv_mobilenumber, bad);
			AppRun.click(create, R.id.bt_next);
			assertEquals(bad, create.getString(R.string.register_mobilenumberinvalid), String.valueOf(mobile.getError()));
		}
		// No activity starts within a second and the server's kids count is unchanged.
		assertNull(AppRun.nextStarted(1000));
		assertEquals(kidsBefore, server.table("kids").size());

		// A well-formed one is invited with the new kid, waiting for confirmation.
		AppRun.type(create, R.id.tv_babyname, "小华");
		AppRun.type(create, R.id.tv_mobilenumber, "13907000041");
		AppRun.click(create, R.id.bt_next);
		assertTrue(AppRun.nextStarted(5000) != null);
		JsonElement invited = kidOf(server, "13907000004", "小华").getAsJsonArray("accounts").get(1);
		assertEquals("13907000041", invited.getAsJsonObject().get("mobile").getAsString());
		assertTrue(invited.getAsJsonObject().get("unconfirm").getAsBoolean());

		// Inviting: a malformed mobile is refused with the server's word, the screen stays.
		KidInfoActivity info = kidInfo(kid);
		info.findViewById(R.id.module_parent_list).findViewById(R.id.bt_kidinfo_add).performClick();
		AddParentActivity add = AppRun.followTo(info, AddParentActivity.class, 3000);
		AppRun.type(add, R.id.et_parent_role, "爸爸");
		// This is the same 10-digit value the add-kid screen refused on its own.
		AppRun.type(add, R.id.et_parent_phone, "1390700004");
		AppRun.click(add, R.id.bt_sure);
		assertTrue(AppRun.toastShows("号码不可用", 5000));
		assertFalse(add.isFinishing());
		// A parent the kid already has is refused by the screen itself.
		AppRun.type(add, R.id.et_parent_phone, "13907000004");
		AppRun.click(add, R.id.bt_sure);
		assertTrue(AppRun.toastShows(add.getString(R.string.tips_has_added), 2000));
		assertFalse(add.isFinishing());
		assertEquals(1, kid.getAsJsonArray("accounts").size());
	}

	/** The kid of the name that the parent with the mobile has on the server. */
	private static JsonObject kidOf(AppServer server, String mobile, String name) {
		// Matches the name exactly and finds the mobile by searching the accounts array's JSON
		// text; the first match is returned, and no match throws so a failed lookup fails the
		// test.
		for (JsonObject kid : server.table("kids")) {
			if (kid.get("name").getAsString().equals(name)
					&& kid.getAsJsonArray("accounts").toString().contains("\"mobile\":\"" + mobile + "\"")) {
				return kid;
			}
		}
		throw new AssertionError("no kid " + name + " of " + mobile);
	}

	/** The kid's screen as the settings screen opens it. */
	static KidInfoActivity kidInfo(JsonObject kid) throws Exception {
		// Passes the kid id as a long with the parent role 妈妈 and the settings tag.
		return AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), KidInfoActivity.class)
				.putExtra("kid_parent_role", "妈妈")
				.putExtra("kid", kid.get("kid_id").getAsLong())
				.putExtra("start_kidinfo_tag", "SettingActivity"));
	}

	/** The gallery and then the crop screen the activity opened give back a picture. */
	private static void pickImage(Activity activity) throws Exception {
		// The crop request can only be read after the gallery result is delivered, because the
		// activity starts it in response; the crop result carries a 40x40 bitmap under "data".
		Intent pick = AppRun.nextStarted(2000);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = AppRun.nextStarted(2000);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}
}
