/*
 * End-to-end tests of the Parenting tab, plus static helpers that ParentingRulesTest reuses. Each
 * test seeds the stub server, logs in, and opens the tab with openParenting. It then reaches
 * nested pages with page and checks what is drawn with shows and tapRow, polling through
 * AppRun.idleUntil because loads finish later. Server tables are read back to check what the app
 * sent. Robolectric shadows report media playback, dialogs and toasts.
 */
package com.syvitia.android.parenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.utils.MediaPlayerHelper;
import com.syvitia.android.newdevelop.parenting.HomeParentingFragment;
import com.syvitia.android.newdevelop.parenting.answer.ParentingAnswerFragment;
import com.syvitia.android.newdevelop.parenting.expert.ParentingExpertFragment;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;
import stubserver.AppServer;
import stubserver.ParentingRoutes;

/** The Parenting tab's jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ParentingTest {

	/** The user taps the Parenting tab; its fragment, with its three pages started together. */
	static HomeParentingFragment openParenting(CaiHongMainActivity main) throws Exception {
		// Tab 1 is the Parenting tab. The 200 ms idle lets its fragment and child pages attach
		// before the fragment is looked up by the tab's tag string.
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildAt(1).performClick();
		AppRun.idleUntil(() -> false, 200);
		return (HomeParentingFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_display_parenting));
	}

	/**
	 * Returns the index-th child fragment of the given type, counting only matches, in the child
	 * manager's order. seen++ compares before it increments, so index 0 is the first match.
	 */
	static <T extends Fragment> T page(Fragment parent, Class<T> type, int index) {
		int seen = 0;
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f) && seen++ == index) {
				return type.cast(f);
			}
		}
		// Failing here keeps a page that never started apart from a page whose list is merely
		// empty.
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** Whether a shown text in the view tree equals the text. */
	static boolean shows(View view, String text) {
		// Only views actually shown count. contentEquals compares against any CharSequence, styled
		// text included.
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user taps the list's row that shows the text; fails when none does. */
	static void tapRow(View page, int listId, String text) {
		ListView list = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView();
		// Walks the attached child views rather than the adapter, so only rows currently laid out
		// can be tapped. A child index becomes an adapter position by adding the first visible
		// position.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static int userId(String mobile) throws Exception {
		return AppRun.server().find("users", "mobile", mobile).get("user_id").getAsInt();
	}

	@Test
	public void articlesArriveWithTheOtherPagesOnAFreshInstall() throws Exception {
		AppServer server = AppRun.server();
		JsonObject issue = ParentingRoutes.addIssue(server, "第一期");
		ParentingRoutes.addArticle(server, issue, "宝宝怎样睡得好", "http://127.0.0.1/a1");
		ParentingRoutes.addExpertClass(server, "早教十讲", "王老师", "audio");
		HomeParentingFragment parenting = openParenting(AppRun.login("13912000001", "pw0001"));
		View info = page(parenting, com.syvitia.android.newdevelop.parenting.information.ParentingInfoFragment.class, 0).getView();
		// The article must reach the info page even though the tab starts all three pages
		// together.
		assertTrue(AppRun.idleUntil(() -> shows(info, "宝宝怎样睡得好"), 10000));
	}

	@Test
	public void latestAndMyQuestionsListAndOpen() throws Exception {
		AppServer server = AppRun.server();
		CaiHongMainActivity main = AppRun.login("13912000002", "pw0002");
		int other = AccountRoutes.addUser(server, "13912000003", "x", "别的家长").get("user_id").getAsInt();
		ParentingRoutes.addQuestion(server, other, "别人的问题", "宝宝挑食");
		JsonObject mine = ParentingRoutes.addQuestion(server, userId("13912000002"), "我的问题一", "宝宝不睡");
		HomeParentingFragment parenting = openParenting(main);
		Fragment answer = page(parenting, ParentingAnswerFragment.class, 0);
		// Index 0 is the latest list and index 1 the user's own. The other parent's question must
		// appear only in the latest list.
		View latest = page(answer, QaFragment.class, 0).getView();
		View my = page(answer, QaFragment.class, 1).getView();
		assertTrue(AppRun.idleUntil(() -> shows(latest, "别人的问题") && shows(latest, "我的问题一")
				&& shows(my, "我的问题一"), 10000));
		assertFalse(shows(my, "别人的问题"));
		tapRow(latest, R.id.jz_lv_qa_content, "我的问题一");
		// The tap must start the detail screen, carrying the question's id in the qa_id extra.
		Intent detail = AppRun.nextStarted(2000);
		assertEquals(QaDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(mine.get("qa_post_id").getAsInt(), detail.getIntExtra("qa_id", 0));
	}

	@Test
	public void searchShowsItsResults() throws Exception {
		AppServer server = AppRun.server();
		CaiHongMainActivity main = AppRun.login("13912000004", "pw0004");
		ParentingRoutes.addQuestion(server, userId("13912000004"), "宝宝夜里哭闹", "怎么办");
		HomeParentingFragment parenting = openParenting(main);
		parenting.getView().findViewById(R.id.mAnswerBtn).performClick();
		Fragment answer = page(parenting, ParentingAnswerFragment.class, 0);
		answer.getView().findViewById(R.id.mSearchBtn).performClick();
		View search = page(answer, QaSearchFragment.class, 0).getView();
		((TextView) search.findViewById(R.id.jz_et_search_key)).setText("哭闹");
		search.findViewById(R.id.jz_bt_search).performClick();
		assertTrue(AppRun.idleUntil(() -> shows(search, "宝宝夜里哭闹"), 10000));
		// A network error, whether drawn in the search page or shown as the latest toast, fails
		// the test even when the result row is present.
		String noNetwork = main.getString(R.string.tips_network_error);
		assertFalse(shows(search, noNetwork));
		assertFalse(noNetwork.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** How many of the list's rows hold a post with the text. */
	static int rows(Activity screen, int listId, String text) {
		// Counts adapter items, so rows scrolled away count too. It matches on the post's text,
		// not its title, which is how a reply is found.
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		int found = 0;
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Qa && text.equals(((Qa) row).getText())) {
				found++;
			}
		}
		return found;
	}

	@Test
	public void answerAQuestionOnceAndNotBlank() throws Exception {
		AppServer server = AppRun.server();
		AppRun.login("13912000005", "pw0005");
		int other = AccountRoutes.addUser(server, "13912000006", "x", "提问的家长").get("user_id").getAsInt();
		int question = ParentingRoutes.addQuestion(server, other, "宝宝不爱喝水", "两岁了").get("qa_post_id").getAsInt();
		ParentingRoutes.addReply(server, question, other, "多喝果汁");
		// As QaFragment opens a question.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QaDetailActivity.class);
		intent.putExtra("qa_id", question);
		QaDetailActivity detail = AppRun.launch(intent);
		// Waits until both the question and its one seeded reply are loaded before typing
		// anything.
		assertTrue(AppRun.idleUntil(() -> shows(detail.findViewById(R.id.jz_lv_qadetail), "宝宝不爱喝水")
				&& rows(detail, R.id.jz_lv_qadetail, "多喝果汁") == 1, 10000));

		// Input of only spaces counts as blank, so the send button must stay disabled.
		AppRun.type(detail, R.id.et_sendmessage, "  ");
		assertFalse(detail.findViewById(R.id.btn_send).isEnabled());
		AppRun.type(detail, R.id.et_sendmessage, "少量多次地喂");
		AppRun.click(detail, R.id.btn_send);
		assertTrue(AppRun.idleUntil(() -> rows(detail, R.id.jz_lv_qadetail, "少量多次地喂") == 1, 10000));
		// After the reply shows, one more second of idling gives any second send time to arrive.
		// The list must still hold the reply once, and the server must hold exactly the seeded
		// reply plus this one.
		AppRun.idleUntil(() -> false, 1000);
		assertEquals(1, rows(detail, R.id.jz_lv_qadetail, "少量多次地喂"));
		assertEquals(2, server.table("qa_replies").stream()
				.filter(r -> r.get("question_id").getAsInt() == question).count());
	}

	/** A kid the parent with the mobile is a confirmed parent of, as the server keeps kids. */
	static long addKid(AppServer server, String mobile, String name) {
		// The kid is linked to the mobile through its accounts list, with unconfirm set to false,
		// and it has no schools. Its id comes from server.nextId and is returned as a long, to
		// compare with the kid_id the app sends.
		JsonObject parent = new JsonObject();
		parent.addProperty("mobile", mobile);
		parent.addProperty("role", "妈妈");
		parent.addProperty("unconfirm", false);
		JsonObject kid = new JsonObject();
		kid.addProperty("kid_id", server.nextId());
		kid.addProperty("name", name);
		kid.addProperty("nick", name);
		kid.add("accounts", new JsonArray());
		kid.getAsJsonArray("accounts").add(parent);
		kid.add("schools", new JsonArray());
		server.table("kids").add(kid);
		return kid.get("kid_id").getAsLong();
	}

	@Test
	public void parentAsksForAKidAndTheQuestionHeadsMyQuestions() throws Exception {
		AppServer server = AppRun.server();
		addKid(server, "13912000007", "大宝");
		long second = addKid(server, "13912000007", "二宝");
		CaiHongMainActivity main = AppRun.login("13912000007", "pw0007");
		ParentingRoutes.addQuestion(server, userId("13912000007"), "早先的问题", "旧");
		HomeParentingFragment parenting = openParenting(main);
		parenting.getView().findViewById(R.id.mAnswerBtn).performClick();
		Fragment answer = page(parenting, ParentingAnswerFragment.class, 0);
		View my = page(answer, QaFragment.class, 1).getView();
		assertTrue(AppRun.idleUntil(() -> shows(my, "早先的问题"), 10000));

		answer.getView().findViewById(R.id.mQuestionBtn).performClick();
		Activity ask = AppRun.follow(main, 2000);
		assertTrue(ask instanceof ParentAskActivity);
		AppRun.click(ask, R.id.selected_child);
		// The child picker is an alert dialog. Item 1 is expected to be the second kid added,
		// which is why the stored kid_id must equal second.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.type(ask, R.id.et_ask_title, "二宝不肯刷牙");
		AppRun.type(ask, R.id.et_ask_text, "每天晚上都哭");
		AppRun.click(ask, R.id.jz_ask_public);
		assertTrue(AppRun.idleUntil(ask::isFinishing, 10000));
		JsonObject asked = server.find("qa_posts", "title", "二宝不肯刷牙");
		assertEquals(second, asked.get("kid_id").getAsLong());

		AppRun.back(ask, main);
		ListView list = ((PullToRefreshListView) my.findViewById(R.id.jz_lv_qa_content)).getRefreshableView();
		// After the refresh the list must hold three items, with the new question at position 1.
		assertTrue(AppRun.idleUntil(() -> list.getCount() == 3
				&& "二宝不肯刷牙".equals(((Qa) list.getItemAtPosition(1)).getTitle()), 10000));
	}

	@Test
	public void expertClassOpensAndPlaysItsAudio() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = ParentingRoutes.addExpertClass(server, "睡眠课", "李医生", "audio");
		ParentingRoutes.addTrack(server, album, "第一集 入睡", "http://127.0.0.1/sleep1.mp3", 300);
		ParentingRoutes.addTrack(server, album, "第二集 夜醒", "http://127.0.0.1/sleep2.mp3", 240);
		// Registers a 240 s length for the second track's url. Robolectric's shadow player needs
		// media info for a source before it can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/sleep2.mp3"),
				new ShadowMediaPlayer.MediaInfo(240000, 0));
		CaiHongMainActivity main = AppRun.login("13912000008", "pw0008");
		HomeParentingFragment parenting = openParenting(main);
		parenting.getView().findViewById(R.id.mExpertBtn).performClick();
		View expert = page(parenting, ParentingExpertFragment.class, 0).getView();
		assertTrue(AppRun.idleUntil(() -> shows(expert, "睡眠课"), 10000));
		tapRow(expert, R.id.mediaalbum_listview, "睡眠课");
		Activity detail = AppRun.follow(main, 2000);
		assertTrue(detail instanceof ProfessionClassDetailActivity);
		assertTrue(AppRun.idleUntil(() -> shows(detail.findViewById(R.id.special_listview), "第一集 入睡"), 5000));

		// Tapping the second track starts its audio through MediaPlayManager. The play bar, once
		// shown, must name that track.
		tapRow(detail.findViewById(R.id.fragment_container), R.id.special_listview, "第二集 夜醒");
		assertTrue(AppRun.idleUntil(() -> MediaPlayManager.getInstance().isPlaying(), 5000));
		// The play bar comes up when the user asks for it.
		AppRun.click(detail, R.id.showAudioPanel);
		assertTrue(AppRun.idleUntil(() -> shows(detail.findViewById(R.id.audio_panel), "第二集 夜醒"), 5000));
	}

	@Test
	public void trainingPlanOpensItsArticleCountsTheViewAndReadsAloud() throws Exception {
		AppServer server = AppRun.server();
		JsonObject plan = ParentingRoutes.addTrainingPlan(server, "爱生活", "一起收玩具");
		ParentingRoutes.addPlanArticle(server, plan, "玩完把积木放回盒子", "http://127.0.0.1/toys.mp3");
		ParentingRoutes.addPlanArticle(server, plan, "和宝宝比赛收拾", "http://127.0.0.1/toys2.mp3");
		ParentingRoutes.addPlanArticle(server, plan, "收好了夸一夸", "http://127.0.0.1/toys3.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/toys.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		AppRun.login("13912000009", "pw0009");
		// Nothing in the app hosts the training plans' tab any more: a plain screen does.
		FragmentActivity host = AppRun.launch(FragmentActivity.class);
		// commitNow attaches the fragment at once, so its views can be found on the next line.
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new HomeWorkTabsFragment()).commitNow();
		View plans = host.findViewById(R.id.jz_lv_homework);
		// Each plan shows an attendance count, which is zero before anyone opens it.
		assertTrue(AppRun.idleUntil(() -> shows(plans, "一起收玩具") && shows(plans, "0人参与"), 10000));

		tapRow(host.findViewById(R.id.container), R.id.jz_lv_homework, "一起收玩具");
		Activity article = AppRun.follow(host, 2000);
		assertTrue(article instanceof HomeworkArticleDetailActivity);
		assertTrue(AppRun.idleUntil(() -> shows(article.findViewById(R.id.homework_content), "玩完把积木放回盒子"), 5000));
		// Opening the article must make the app report the view: the plan row held by the server
		// has its attend value raised to 1.
		assertTrue(AppRun.idleUntil(() -> plan.get("attend").getAsInt() == 1, 5000));

		AppRun.click(article, R.id.iv_play);
		// Only the article's own audio is known to the player (60 s long).
		assertTrue(AppRun.idleUntil(() -> MediaPlayerHelper.getInstance().getMediaDuration() == 60000, 5000));
	}
}
