/*
 * Robolectric tests drive the class and school screens end to end against a stub server. Each test
 * seeds rows through KidRoutes, logs in through AppRun, then clicks through the activities and
 * checks both the views and the server's rows. The first test goes from a kid's screen through
 * school search, class list and class details, then back to the kid. The second proposes a school
 * that the search cannot find, and the last checks what the screens refuse. Each screen is reached
 * from the one before it with followTo, so the steps must run in the order written.
 */
package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.account.School;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.ClassInfoActivity;
import com.syvitia.android.main.ui.ClassListActivity;
import com.syvitia.android.main.ui.CommitSchoolActivity;
import com.syvitia.android.main.ui.JoinClassActivity;
import com.syvitia.android.main.ui.KidInfoActivity;
import com.syvitia.android.main.ui.SearchSchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;
import stubserver.KidRoutes;

/** A kid joins a class of a school; a parent proposes a school the search does not find. */
@RunWith(RobolectricTestRunner.class)
public class ClassTest {

	@Test
	public void kidAppliesToClassOfSchoolFoundByName() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = KidRoutes.addKid(server, "13907000101", "小明", "妈妈");
		// Passing the parent's mobile makes this school one of the parent's invitations. The
		// second school is added without it, so the only way to reach it is a search by name.
		KidRoutes.addSchool(server, "阳光幼儿园", false, "13907000101");
		JsonObject school = KidRoutes.addSchool(server, "星星幼儿园", false);
		// The class id comes from the row that addSchool returned, so the class belongs to the
		// school the search will find.
		KidRoutes.addClass(server, school.get("school_id").getAsLong(), "小一班");
		AppRun.login("13907000101", "secret1");
		KidInfoActivity info = KidTest.kidInfo(kid);
		// The add button is looked up inside the class module. The same button id also sits in the
		// parent module, where it opens the invite screen instead.
		info.findViewById(R.id.module_class_list).findViewById(R.id.bt_kidinfo_add).performClick();
		SearchSchoolActivity search = AppRun.followTo(info, SearchSchoolActivity.class, 3000);

		// First the schools that invited the parent, then those found by name.
		ListView invited = (ListView) search.findViewById(R.id.lv_inviate_schools);
		// The count is polled through idleUntil rather than read once. Exactly one school is
		// expected, because only one was added with this parent's mobile.
		assertTrue(AppRun.idleUntil(() -> invited.getAdapter().getCount() == 1, 5000));
		assertEquals("阳光幼儿园", ((School) invited.getAdapter().getItem(0)).getName());
		AppRun.type(search, R.id.et_info, "星星");
		AppRun.click(search, R.id.bt_search);
		// The invitation block going to GONE marks the search results as shown, so the found list
		// is read only after this wait.
		assertTrue(AppRun.idleUntil(() -> search.findViewById(R.id.ll_invite_layout).getVisibility() == View.GONE, 5000));
		ListView found = (ListView) search.findViewById(R.id.lv_school_list);
		assertEquals("星星幼儿园", ((School) found.getAdapter().getItem(0)).getName());
		// performItemClick with a null view passes only position 0, the first search result.
		found.performItemClick(null, 0, 0);

		ClassListActivity classes = AppRun.followTo(search, ClassListActivity.class, 3000);
		ListView classList = (ListView) classes.findViewById(R.id.lv_class_list);
		assertTrue(AppRun.idleUntil(() -> classList.getAdapter().getCount() == 1, 5000));
		classList.performItemClick(null, 0, 0);
		ClassInfoActivity classInfo = AppRun.followTo(classes, ClassInfoActivity.class, 3000);
		assertEquals("小一班", ((TextView) classInfo.findViewById(R.id.tv_classes_name)).getText().toString());
		AppRun.click(classInfo, R.id.bt_join_school);

		// Back on the kid, with the class waiting for the school's confirmation.
		assertTrue(info == AppRun.follow(classInfo, 5000));
		assertTrue(search.isFinishing() && classes.isFinishing());
		ListView kidClasses = (ListView) info.findViewById(R.id.module_class_list).findViewById(R.id.lv_module_list);
		assertEquals(1, kidClasses.getAdapter().getCount());
		// The kid's class module holds School items, and the class name is read with
		// getClass_name, not getName.
		assertEquals("小一班", ((School) kidClasses.getAdapter().getItem(0)).getClass_name());
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(tip.isShowing());
		assertEquals(info.getString(R.string.tips_joinschool_success), shadowOf(tip).getMessage().toString());
		// The kid row that addKid returned is read after the join to show the server's side. Its
		// first schools entry carries the class name and an unconfirm flag of true.
		JsonObject applied = kid.getAsJsonArray("schools").get(0).getAsJsonObject();
		assertEquals("小一班", applied.get("class_name").getAsString());
		assertTrue(applied.get("unconfirm").getAsBoolean());
	}

	@Test
	public void parentProposesSchoolNotFound() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = KidRoutes.addKid(server, "13907000102", "小红", "妈妈");
		AppRun.login("13907000102", "secret2");
		// Search is launched directly with the kid id and the kid_info tag as extras, without
		// going through the kid screen.
		SearchSchoolActivity search = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), SearchSchoolActivity.class)
				.putExtra("kid_id", kid.get("kid_id").getAsLong()).putExtra("search_shcool_tag", "kid_info"));
		AppRun.type(search, R.id.et_info, "月亮");
		AppRun.click(search, R.id.bt_search);
		// No school was seeded, so the search finds nothing and the not-found toast must appear.
		assertTrue(AppRun.toastShows("没有找到该学校", 5000));
		AppRun.click(search, R.id.bt_commit_my_school);
		CommitSchoolActivity commit = AppRun.followTo(search, CommitSchoolActivity.class, 3000);
		AppRun.type(commit, R.id.et_school_name, "月亮幼儿园");
		AppRun.type(commit, R.id.et_school_province, "浙江");
		AppRun.type(commit, R.id.et_school_area, "杭州");
		AppRun.type(commit, R.id.et_school_contact, "0571-12345678");
		AppRun.type(commit, R.id.et_manager_name, "王园长");
		AppRun.click(commit, R.id.bt_commit_school);
		assertTrue(AppRun.toastShows(commit.getString(R.string.tips_commit_school_success), 5000));
		assertTrue(commit.isFinishing() && search.isFinishing());
		// The last row of school_requests is the newest one, so index size minus one picks the
		// proposal this submit added.
		JsonObject proposal = server.table("school_requests").get(server.table("school_requests").size() - 1);
		assertEquals("月亮幼儿园", proposal.get("school_name").getAsString());
		// The stored address joins province and area with no separator: the typed 浙江 and 杭州 become
		// 浙江杭州.
		assertEquals("浙江杭州", proposal.get("address").getAsString());
		assertEquals("王园长", proposal.get("contact_name").getAsString());
	}

	@Test
	public void joinClassScreenShowsAndGoesBack() throws Exception {
		// Launched without extras or a login, this screen is checked only for its title and for
		// finishing on back.
		JoinClassActivity join = AppRun.launch(JoinClassActivity.class);
		assertEquals(join.getString(R.string.title_add_class), ((TextView) join.findViewById(R.id.title_name)).getText().toString());
		AppRun.click(join, R.id.back);
		assertTrue(join.isFinishing());
	}

	/** What the class screens refuse: a school without classes, a class applied to twice, a form half filled. */
	@Test
	public void emptySchoolRepeatedApplicationAndHalfFilledFormAreRefused() throws Exception {
		AppServer server = AppRun.server();
		JsonObject kid = KidRoutes.addKid(server, "13907000103", "小刚", "爸爸");
		JsonObject empty = KidRoutes.addSchool(server, "空空幼儿园", false);
		JsonObject school = KidRoutes.addSchool(server, "花花幼儿园", false);
		JsonObject classes = KidRoutes.addClass(server, school.get("school_id").getAsLong(), "中二班");
		AppRun.login("13907000103", "secret3");

		// The school with no classes is opened directly. Its class list must stay empty, and a
		// toast must say that no class is set.
		ClassListActivity none = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class)
				.putExtra("school_id", empty.get("school_id").getAsLong()).putExtra("kid_id", kid.get("kid_id").getAsLong())
				.putExtra("school_name", "空空幼儿园"));
		assertTrue(AppRun.toastShows("该学校暂未设置班级~", 5000));
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_class_list)).getAdapter().getCount());

		// The same intent is launched twice, so the second application targets exactly the class
		// already applied to. The class id is read from the row's clase_id key.
		Intent apply = new Intent(RuntimeEnvironment.getApplication(), ClassInfoActivity.class)
				.putExtra("classes_id", classes.get("clase_id").getAsLong()).putExtra("kid_id", kid.get("kid_id").getAsLong())
				.putExtra("classed_name", "中二班").putExtra("search_shcool_tag", "first_regist");
		ClassInfoActivity first = AppRun.launch(apply);
		AppRun.click(first, R.id.bt_join_school);
		// The first join must finish its screen before the repeat is attempted.
		assertTrue(AppRun.idleUntil(first::isFinishing, 5000));
		ClassInfoActivity again = AppRun.launch(apply);
		AppRun.click(again, R.id.bt_join_school);
		assertTrue(AppRun.toastShows(again.getString(R.string.tips_class_is_applyed), 2000));
		// The repeat is refused on the screen: it stays open and the kid still has a single
		// schools entry.
		assertFalse(again.isFinishing());
		assertEquals(1, kid.getAsJsonArray("schools").size());

		CommitSchoolActivity commit = AppRun.launch(CommitSchoolActivity.class);
		// The request count is taken before submitting, so the check can show that a refused form
		// adds no row.
		int proposals = server.table("school_requests").size();
		AppRun.type(commit, R.id.et_school_name, "草草幼儿园");
		// The area field is left empty, which makes the form half filled and brings up the
		// not-filled tip.
		AppRun.type(commit, R.id.et_school_province, "浙江");
		AppRun.type(commit, R.id.et_school_contact, "0571-1");
		AppRun.type(commit, R.id.et_manager_name, "李园长");
		AppRun.click(commit, R.id.bt_commit_school);
		assertTrue(AppRun.toastShows(commit.getString(R.string.tips_has_no_fill), 2000));
		assertEquals(proposals, server.table("school_requests").size());
	}
}
