/*
 * Checks rules the parenting lists rely on, through the real screens and the stub server. Pulling
 * a list up must load the rows below the last one shown, with none repeated, and the same holds
 * after a reload or a search. A second start must show stored rows once per list type. Further
 * tests cover asking as a teacher, video track playback and the older tabbed screen. Package-level
 * helpers read a list's row titles across the four row types, and perform a pull-up with
 * synthesized touch events. Others drop rows from the server and reach the latest-questions and
 * my-questions pages.
 */
package com.syvitia.android.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;

import com.cyrofen.www.bvideoviewplayerlibrary.BDVideoView;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.Config;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.newdevelop.parenting.HomeParentingFragment;
import com.syvitia.android.newdevelop.parenting.answer.ParentingAnswerFragment;
import com.syvitia.android.newdevelop.parenting.expert.ParentingExpertFragment;
import com.syvitia.android.newdevelop.parenting.information.ParentingInfoFragment;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.BDVideoViewPlayingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ParentingRoutes;

/** The rules the Parenting jobs rest on: paging by last id, stored lists per type, no duplicate rows. */
@RunWith(RobolectricTestRunner.class)
public class ParentingRulesTest {

	/** The titles of the rows the list holds, in order. */
	static List<String> titles(View page, int listId) {
		// Positions whose item is none of the four row types, such as a header, add nothing to the
		// titles.
		ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Issue) {
				titles.add(((Issue) row).title);
			} else if (row instanceof Qa) {
				titles.add(((Qa) row).getTitle());
			} else if (row instanceof MediaAlbum) {
				titles.add(((MediaAlbum) row).getTitle());
			} else if (row instanceof Homework) {
				titles.add(((Homework) row).title);
			}
		}
		return titles;
	}

	/** The user scrolls to the list's end and pulls it up for more. */
	static void pullUp(View page, int listId) throws Exception {
		PullToRefreshListView view = (PullToRefreshListView) page.findViewById(listId);
		ListView list = view.getRefreshableView();
		// Selecting the last row and then scrolling ten list heights puts the list at its end
		// before the drag below.
		list.setSelection(list.getCount() - 1);
		// An always-false condition is used only to let 100 ms pass between steps.
		AppRun.idleUntil(() -> false, 100);
		list.scrollListBy(list.getHeight() * 10);
		AppRun.idleUntil(() -> false, 100);
		// An earlier pull's footer slides back as frames are drawn; Robolectric draws none.
		AppRun.idleUntil(() -> {
			view.computeScroll();
			return view.getScrollY() == 0;
		}, 1000);
		// The drag starts 10 px above the bottom edge and moves up 10 px every 10 ms for 30 steps,
		// 300 px in all, and lifts at 400 ms.
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 30; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y - 300, 0));
		AppRun.idleUntil(() -> false, 100);
	}

	@Test
	public void eachListsNextPageStartsBelowTheLastIdItShows() throws Exception {
		AppServer server = AppRun.server();
		int asker = AccountRoutes.addUser(server, "13912000102", "x", "提问的家长").get("user_id").getAsInt();
		for (int i = 1; i <= 12; i++) {
			// Twelve items of each kind, numbered 1 to 12, so a page of ten leaves 2 and 1 for the
			// second page.
			ParentingRoutes.addArticle(server, ParentingRoutes.addIssue(server, "期" + i), "分页文章" + i, "http://127.0.0.1/p" + i);
			ParentingRoutes.addExpertClass(server, "分页课" + i, "专家", "audio");
			ParentingRoutes.addQuestion(server, asker, "分页问题" + i, "问");
		}
		HomeParentingFragment parenting = ParentingTest.openParenting(AppRun.login("13912000101", "pw0101"));
		// The information page, the latest-questions page inside the answer tab, and the expert
		// page; lists and names are paired with these by index.
		View[] pages = {ParentingTest.page(parenting, ParentingInfoFragment.class, 0).getView(),
				ParentingTest.page(ParentingTest.page(parenting, ParentingAnswerFragment.class, 0), QaFragment.class, 0).getView(),
				ParentingTest.page(parenting, ParentingExpertFragment.class, 0).getView()};
		int[] lists = {R.id.jz_lv_information, R.id.jz_lv_qa_content, R.id.mediaalbum_listview};
		String[] names = {"期", "分页问题", "分页课"};
		for (int p = 0; p < 3; p++) {
			View page = pages[p];
			int list = lists[p];
			String name = names[p];
			// The first page holds the ten newest: 12 down to 3.
			assertTrue(name, AppRun.idleUntil(() -> titles(page, list).contains(name + 3), 10000));
			// Item 2 missing after the first load shows the first page stops at ten rows.
			assertFalse(name, titles(page, list).contains(name + 2));
			pullUp(page, list);
			assertTrue(name, AppRun.idleUntil(() -> titles(page, list).contains(name + 1), 10000));
			// Each of 1 to 12 appears exactly once after the pull, so the second page began below
			// 3 and repeated nothing.
			for (int i = 1; i <= 12; i++) {
				String title = name + i;
				assertEquals(title, 1, titles(page, list).stream().filter(title::equals).count());
			}
		}
	}

	/** A list loaded again after paging down, and a search, each page on below the last row they show. */
	@Test
	public void reloadedListsAndSearchesPageOnBelowTheirLastRow() throws Exception {
		AppServer server = AppRun.server();
		int asker = AccountRoutes.addUser(server, "13912000110", "x", "提问的家长").get("user_id").getAsInt();
		// Twenty-five items give pages 25 to 16, 15 to 6 and 5 to 1.
		for (int i = 1; i <= 25; i++) {
			ParentingRoutes.addQuestion(server, asker, "续页问题" + i, "问");
			ParentingRoutes.addTrainingPlan(server, "爱生活", "续页功课" + i);
		}
		HomeParentingFragment parenting = ParentingTest.openParenting(AppRun.login("13912000109", "pw0109"));
		int qaList = R.id.jz_lv_qa_content;
		// The latest questions, two pages down, load their first page again as on return from asking.
		QaFragment qa = ParentingTest.page(ParentingTest.page(parenting, ParentingAnswerFragment.class, 0), QaFragment.class, 0);
		View latest = qa.getView();
		assertTrue(AppRun.idleUntil(() -> titles(latest, qaList).contains("续页问题16"), 10000));
		pullUp(latest, qaList);
		assertTrue(AppRun.idleUntil(() -> titles(latest, qaList).contains("续页问题6"), 10000));
		// The reload comes after two pages were shown; the single pull after it must still bring
		// item 1, the last of the 25.
		qa.setRefresh();
		AppRun.idleUntil(() -> false, 1000);
		pullUp(latest, qaList);
		assertTrue(AppRun.idleUntil(() -> titles(latest, qaList).contains("续页问题1"), 10000));

		parenting.getView().findViewById(R.id.mAnswerBtn).performClick();
		Fragment answer = ParentingTest.page(parenting, ParentingAnswerFragment.class, 0);
		answer.getView().findViewById(R.id.mSearchBtn).performClick();
		View search = ParentingTest.page(answer, QaSearchFragment.class, 0).getView();
		((TextView) search.findViewById(R.id.jz_et_search_key)).setText("续页问题");
		search.findViewById(R.id.jz_bt_search).performClick();
		assertTrue(AppRun.idleUntil(() -> titles(search, qaList).contains("续页问题16"), 10000));
		pullUp(search, qaList);
		assertTrue(AppRun.idleUntil(() -> titles(search, qaList).contains("续页问题6"), 10000));
		// Item 16 shows once after the search's pull, so its second page did not repeat the first.
		assertEquals(1, count(titles(search, qaList), "续页问题16"));

		// The training plans, two pages down, load their first page again as the screen comes back.
		FragmentActivity host = AppRun.launch(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new HomeWorkTabsFragment()).commitNow();
		View plans = host.findViewById(R.id.container);
		int planList = R.id.jz_lv_homework;
		assertTrue(AppRun.idleUntil(() -> titles(plans, planList).contains("续页功课16"), 10000));
		pullUp(plans, planList);
		assertTrue(AppRun.idleUntil(() -> titles(plans, planList).contains("续页功课6"), 10000));
		// Leaving the host, then starting another activity and finishing it, brings the host back
		// as a returning user would.
		AppRun.leave(host);
		Activity over = AppRun.launch(FragmentActivity.class);
		over.finish();
		AppRun.back(over, host);
		AppRun.idleUntil(() -> false, 1000);
		pullUp(plans, planList);
		assertTrue(AppRun.idleUntil(() -> titles(plans, planList).contains("续页功课1"), 10000));
	}

	/** Takes the row off the server, as if it were gone there. */
	static void drop(AppServer server, String table, JsonObject row) {
		// Locks the server object so the removal does not interleave with other code that
		// synchronizes on it.
		synchronized (server) {
			server.table(table).remove(row);
		}
	}

	static long count(List<String> titles, String title) {
		return titles.stream().filter(title::equals).count();
	}

	@Test
	public void aSecondStartShowsWhatWasStoredPerTypeOnce() throws Exception {
		AppServer server = AppRun.server();
		int asker = AccountRoutes.addUser(server, "13912000104", "x", "提问的家长").get("user_id").getAsInt();
		JsonObject issue = ParentingRoutes.addIssue(server, "存下的一期");
		ParentingRoutes.addArticle(server, issue, "存下的文章", "http://127.0.0.1/kept");
		CaiHongMainActivity main = AppRun.login("13912000103", "pw0103");
		JsonObject others = ParentingRoutes.addQuestion(server, asker, "存下的别人问题", "问");
		// One question is this user's own, so it is expected on the my list as well as the latest
		// list.
		JsonObject mine = ParentingRoutes.addQuestion(server, ParentingTest.userId("13912000103"), "存下的我的问题", "问");
		ParentingRoutes.addQuestion(server, asker, "还在的问题", "问");
		HomeParentingFragment parenting = ParentingTest.openParenting(main);
		View info = ParentingTest.page(parenting, ParentingInfoFragment.class, 0).getView();
		assertTrue(AppRun.idleUntil(() -> titles(info, R.id.jz_lv_information).contains("存下的一期")
				&& titles(latest(parenting), R.id.jz_lv_qa_content).contains("还在的问题")
				&& titles(my(parenting), R.id.jz_lv_qa_content).contains("存下的我的问题"), 10000));

		// With the rows gone from the server, whatever still shows after the restart came from
		// local storage; each must appear once, and the my list holds only this user's question.
		drop(server, "cp_issues", issue);
		drop(server, "qa_posts", others);
		drop(server, "qa_posts", mine);
		ParentingRoutes.addQuestion(server, asker, "新来的问题", "问");
		HomeParentingFragment again = ParentingTest.openParenting(
				AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000));
		assertTrue(AppRun.idleUntil(() -> titles(latest(again), R.id.jz_lv_qa_content).contains("新来的问题"), 10000));
		List<String> latest = titles(latest(again), R.id.jz_lv_qa_content);
		assertEquals(1, count(latest, "存下的别人问题"));
		assertEquals(1, count(latest, "存下的我的问题"));
		assertEquals(1, count(latest, "还在的问题"));
		List<String> my = titles(my(again), R.id.jz_lv_qa_content);
		assertEquals(1, count(my, "存下的我的问题"));
		assertEquals(0, count(my, "存下的别人问题"));
		assertEquals(0, count(my, "还在的问题"));
		// The dropped issue still shows once on the information page.
		assertEquals(1, count(titles(ParentingTest.page(again, ParentingInfoFragment.class, 0).getView(),
				R.id.jz_lv_information), "存下的一期"));
	}

	static View latest(HomeParentingFragment parenting) {
		return ParentingTest.page(ParentingTest.page(parenting, ParentingAnswerFragment.class, 0), QaFragment.class, 0).getView();
	}

	static View my(HomeParentingFragment parenting) {
		return ParentingTest.page(ParentingTest.page(parenting, ParentingAnswerFragment.class, 0), QaFragment.class, 1).getView();
	}

	@Test
	public void aTeacherAsksOnTheTeachersScreenAndNotWithoutATitle() throws Exception {
		AppServer server = AppRun.server();
		CaiHongMainActivity main = AppRun.login("13912000105", "pw0105");
		// Set when the teachers' app logs in.
		Config.isTeacher = true;
		// The flag is static and outlives this test, so the finally block restores false even when
		// an assertion fails.
		try {
			HomeParentingFragment parenting = ParentingTest.openParenting(main);
			ParentingTest.page(parenting, ParentingAnswerFragment.class, 0).getView().findViewById(R.id.mQuestionBtn).performClick();
			Activity ask = AppRun.follow(main, 2000);
			assertTrue(ask instanceof AskActivity);
			// Text without a title is refused with a toast and the screen stays open.
			AppRun.type(ask, R.id.et_ask_text, "没有标题");
			AppRun.click(ask, R.id.jz_ask_public);
			assertTrue(AppRun.toastShows(ask.getString(R.string.jz_tips_qatab_cannot_null), 2000));
			assertFalse(ask.isFinishing());

			// A title alone is enough here.
			AppRun.type(ask, R.id.et_ask_title, "老师问：午睡怎么安排");
			AppRun.type(ask, R.id.et_ask_text, "");
			AppRun.click(ask, R.id.jz_ask_public);
			assertTrue(AppRun.idleUntil(ask::isFinishing, 10000));
			JsonObject asked = server.find("qa_posts", "title", "老师问：午睡怎么安排");
			int teacher = ParentingTest.userId("13912000105");
			assertEquals(teacher, asked.get("user_id").getAsInt());
			assertFalse(asked.has("kid_id"));
			// The first tap sent nothing.
			assertEquals(1, server.table("qa_posts").stream().filter(q -> q.get("user_id").getAsInt() == teacher).count());
			AppRun.back(ask, main);
			// Back on the main screen, the new question heads the my list at index 0.
			assertTrue(AppRun.idleUntil(() -> titles(my(parenting), R.id.jz_lv_qa_content).indexOf("老师问：午睡怎么安排") == 0, 10000));
		} finally {
			Config.isTeacher = false;
		}
	}

	@Test
	public void aVideoClassPlaysItsTrackInThePlayer() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = ParentingRoutes.addExpertClass(server, "亲子游戏视频", "张老师", "video");
		// Two tracks, so tapping the second shows the player opens the tapped track, not the first
		// one.
		ParentingRoutes.addTrack(server, album, "游戏一", "http://127.0.0.1/game1.mp4", 120);
		ParentingRoutes.addTrack(server, album, "游戏二", "http://127.0.0.1/game2.mp4", 150);
		CaiHongMainActivity main = AppRun.login("13912000106", "pw0106");
		HomeParentingFragment parenting = ParentingTest.openParenting(main);
		parenting.getView().findViewById(R.id.mExpertBtn).performClick();
		View expert = ParentingTest.page(parenting, ParentingExpertFragment.class, 0).getView();
		assertTrue(AppRun.idleUntil(() -> ParentingTest.shows(expert, "亲子游戏视频"), 10000));
		ParentingTest.tapRow(expert, R.id.mediaalbum_listview, "亲子游戏视频");
		Activity detail = AppRun.follow(main, 2000);
		assertTrue(AppRun.idleUntil(() -> ParentingTest.shows(detail.findViewById(R.id.special_listview), "游戏二"), 5000));
		ParentingTest.tapRow(detail.findViewById(R.id.fragment_container), R.id.special_listview, "游戏二");
		Activity player = AppRun.follow(detail, 2000);
		assertTrue(player instanceof BDVideoViewPlayingActivity);
		// On mobile data (the test device's network) the player asks first; the user goes on.
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BDVideoView video = (BDVideoView) ((ViewGroup) player.findViewById(R.id.videoviewholder)).getChildAt(0);
		assertTrue(AppRun.idleUntil(() -> video.isPlaying(), 5000));
		// The shadow's video path shows the second track's URL was loaded.
		assertEquals("http://127.0.0.1/game2.mp4", shadowOf(video).getVideoPath());
	}

	/** From the second track the user steps back to the first; when it ends the player goes on, to the second. */
	@Test
	public void theTrackAfterOneReachedByPreviousIsTheNextOne() throws Exception {
		// The album is built locally and passed whole as an extra, so no server is used; only the
		// video URLs are set.
		MediaAlbum album = new MediaAlbum();
		album.data = new ArrayList<MediaAlbumTrack>();
		for (String url : new String[] { "http://127.0.0.1/game1.mp4", "http://127.0.0.1/game2.mp4" }) {
			MediaAlbumTrack track = new MediaAlbumTrack();
			track.setVideo_url(url);
			album.data.add(track);
		}
		// As the class's track list starts it for its second track.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BDVideoViewPlayingActivity.class);
		intent.putExtra("professional_mediaalbum", album);
		// Index 1 starts on the second track; pre_btn moves to the first, and the completion fired
		// by hand must then play the second again without closing the player.
		intent.putExtra("current_possition", 1);
		Activity player = AppRun.launch(intent);
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		BDVideoView video = (BDVideoView) ((ViewGroup) player.findViewById(R.id.videoviewholder)).getChildAt(0);
		assertTrue(AppRun.idleUntil(() -> "http://127.0.0.1/game2.mp4".equals(shadowOf(video).getVideoPath()), 5000));
		AppRun.click(player, R.id.pre_btn);
		assertTrue(AppRun.idleUntil(() -> "http://127.0.0.1/game1.mp4".equals(shadowOf(video).getVideoPath()), 5000));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(AppRun.idleUntil(() -> "http://127.0.0.1/game2.mp4".equals(shadowOf(video).getVideoPath()), 5000));
		assertFalse(player.isFinishing());
	}

	@Test
	public void theOlderParentingScreenShowsArticlesClassesAndQuestions() throws Exception {
		AppServer server = AppRun.server();
		ParentingRoutes.addArticle(server, ParentingRoutes.addIssue(server, "旧版一期"), "旧版文章", "http://127.0.0.1/old");
		ParentingRoutes.addExpertClass(server, "旧版课堂", "专家", "audio");
		ParentingRoutes.addQuestion(server, AccountRoutes.addUser(server, "13912000108", "x", "家长").get("user_id").getAsInt(),
				"旧版问题", "问");
		AppRun.login("13912000107", "pw0107");
		// As ParentingTabsFragment starts it.
		Activity tabs = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), MainTabsFragmentActivity.class));
		FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		String[] shown = {"旧版文章", "旧版课堂", "旧版问题"};
		// Tab widget children 0 to 2 are paired with the article, class and question titles, each
		// waited for in the shared tab content.
		for (int i = 0; i < 3; i++) {
			host.getTabWidget().getChildAt(i).performClick();
			String text = shown[i];
			assertTrue(text, AppRun.idleUntil(() -> ParentingTest.shows(tabs.findViewById(R.id.realtabcontent), text), 10000));
		}
	}
}
