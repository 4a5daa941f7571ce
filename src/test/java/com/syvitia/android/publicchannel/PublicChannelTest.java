/*
 * Robolectric tests that drive the public channel through its real screens: a helper logs in,
 * seeds the shared stub server's users, sellers, blogs, files and cameras, opens the channel from
 * the main activity's tab bar, and then reads the rows back through the list's adapter. Most tests
 * clear the blogs table first, and each logs in with its own mobile number, so the tests share one
 * server but not their data. Gestures are sent by hand as scrolls and touch events, because
 * Robolectric draws no frames. The @After hook drops the map singleton so that a location fed in
 * one test does not reach the next.
 */
package com.syvitia.android.publicchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.SellerCameraInfoListActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.ShowPictureActivity;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.map.MapUtil;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;
import stubserver.CameraRoutes;
import stubserver.ChannelRoutes;

/** The public channel from the Find tab: its posts by time and by views, likes, comments, deleting, a post's pages. */
@RunWith(RobolectricTestRunner.class)
public class PublicChannelTest {

	/** Opens the channel as the user does: the Find tab, then its first entry. */
	public static PublicChannelActivity open(CaiHongMainActivity main) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Child 2 of the tab widget is the third tab, which the open javadoc names as the Find
		// tab.
		tabs.getTabWidget().getChildAt(2).performClick();
		// With a condition that never holds, idleUntil spends its whole 100 ms, which gives the
		// tab's fragment time to be built before its view is searched.
		AppRun.idleUntil(() -> false, 100);
		((GridView) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView()
				.findViewById(R.id.gv_find_content)).performItemClick(null, 0, 0);
		// The cast throws if the activity that main started within 1000 ms is not the channel.
		return (PublicChannelActivity) AppRun.follow(main, 1000);
	}

	static ListView list(PublicChannelActivity channel) {
		// Headers and the adapter belong to the plain ListView that the pull-to-refresh wrapper
		// holds, not to the wrapper.
		return ((PullToRefreshListView) channel.findViewById(R.id.lv_publicchannel_list)).getRefreshableView();
	}

	/** The post rows as the list binds them, top first. */
	public static List<View> rows(PublicChannelActivity channel) {
		ListView list = list(channel);
		List<View> rows = new ArrayList<View>();
		// Starting at the header count skips the header rows. With one header and three posts the
		// count is 4, so i runs from 1 to 3 and yields three rows. A null adapter, before the
		// first load, gives an empty list.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Passing null as the convert view binds a fresh view each time, so the result shows
			// the current data. A click on one of these views acts on a detached copy, so callers
			// must bind again to see the change.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	public static List<String> titles(PublicChannelActivity channel) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(channel)) {
			TextView title = row.findViewById(R.id.blog_content_title);
			// Picture posts carry blog_content_title and video posts carry blog_video_title; a row
			// with neither throws here.
			titles.add((title != null ? title : (TextView) row.findViewById(R.id.blog_video_title)).getText().toString());
		}
		return titles;
	}

	/** The user scrolls to the end of the list and pulls it up, or to its start and pulls it down. */
	static void pull(PublicChannelActivity channel, boolean up) throws Exception {
		PullToRefreshListView pull = channel.findViewById(R.id.lv_publicchannel_list);
		ListView list = pull.getRefreshableView();
		// Scrolls one list height at a time while the list can still move that way. The cap of 100
		// steps ends the loop even if loading keeps making the list longer.
		for (int i = 0; i < 100 && list.canScrollList(up ? 1 : -1); i++) {
			list.scrollListBy(up ? list.getHeight() : -list.getHeight());
			AppRun.idleUntil(() -> false, 20);
		}
		// The last pull's footer slides back as frames are drawn; Robolectric draws none, so the
		// frames' scrolling is run here.
		AppRun.idleUntil(() -> {
			// Each call moves the wrapper's scroller one step; the wait ends when the footer is
			// back at 0 or after 1000 ms.
			pull.computeScroll();
			return pull.getScrollY() == 0;
		}, 1000);
		long t = SystemClock.uptimeMillis();
		// The drag starts at the view's centre and moves 20 px per step. Pulling up moves the
		// finger toward the top (negative y), and pulling down moves it toward the bottom.
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, step = up ? -20 : 20;
		// Every event shares down time t, so together they form one gesture.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			// Twenty moves, 10 ms apart, cover 400 px by t+200.
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// The finger lifts at t+300 where the last move left it.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
	}

	/** A user of the server who runs a store at the place; returns the user's id. */
	public static long seller(String mobile, String store, double longitude, double latitude, String state) throws Exception {
		// substring(7) keeps the digits after the seventh, so "13913000102" gives the name
		// "店主0102".
		long id = AccountRoutes.addUser(AppRun.server(), mobile, "", "店主" + mobile.substring(7)).get("user_id").getAsLong();
		ChannelRoutes.addSeller(AppRun.server(), id, store, "北京市东城区", longitude, latitude, state);
		return id;
	}

	/** The width of the picture the view shows, -1 for none. */
	public static int width(ImageView view) {
		// Returns -1 both when no drawable is set and when the drawable is not a BitmapDrawable.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** The location kept by the app's one MapUtil goes, as it would with the process. */
	@After
	public void forgetTheLocation() {
		MapUtil.mMapUtil = null;
	}

	static long now() {
		// Seconds, not milliseconds, are the unit the blog times passed to addBlog use here.
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void listsPostsNewestFirstWithPicturesVideoThumbnailPosterAndDistance() throws Exception {
		// The blogs table is cleared so that the counts below cover only this test's posts.
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000101", "secret1");
		long store = seller("13913000102", "小店", 116.40, 39.90, "pass_verify");
		// The width check at the end expects 30, the number passed here.
		String picture = AlbumRoutes.addFile(PublishTest.png(30));
		// The post times fall 300, 200 and 100 seconds before now, so the list order should be 开业,
		// 玩具, 春装.
		ChannelRoutes.addBlog(AppRun.server(), store, "春装", "新到的春装", now() - 300, 0, false, picture);
		ChannelRoutes.addBlog(AppRun.server(), store, "玩具", "", now() - 200, 0, false, picture, picture);
		JsonObject video = new JsonObject();
		video.addProperty("address", AlbumRoutes.addFile(new byte[] { 1, 2 }));
		video.addProperty("thumbnail", picture);
		// addBlog returns the stored row, so adding to its videos array changes what the server
		// serves.
		ChannelRoutes.addBlog(AppRun.server(), store, "开业", "", now() - 100, 0, false).getAsJsonArray("videos").add(video);
		// The phone is about 850 m east of the store.
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(39.90);
		here.setLongitude(116.41);
		// At latitude 39.90, 0.01° of longitude is about 111.32 km × cos 39.9° ≈ 854 m, which is
		// shown as "0.85km".
		MapUtil.getInstance(RuntimeEnvironment.getApplication()).mAMapLocationListener.onLocationChanged(here);

		PublicChannelActivity channel = open(main);
		// idleUntil returns false when the 5000 ms pass without three rows, and the assertion then
		// fails.
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 3, 5000));
		assertEquals(List.of("开业", "玩具", "春装"), titles(channel));
		List<View> rows = rows(channel);
		for (View row : rows) {
			assertEquals("小店", ((TextView) row.findViewById(R.id.tv_blog_publish_name)).getText().toString());
			assertEquals("0.85km", ((TextView) row.findViewById(R.id.tv_publish_location)).getText().toString());
		}
		// Row 1 is 玩具, which was given the picture twice, so its grid holds 2 cells.
		assertEquals(2, ((GridView) rows.get(1).findViewById(R.id.blog_gridview_image)).getAdapter().getCount());
		ImageView thumbnail = rows.get(0).findViewById(R.id.blog_video_img);
		ImageView first = rows.get(2).findViewById(R.id.blog_content_img);
		// The pictures load in the background, so this waits for both bitmaps instead of checking
		// once.
		assertTrue(AppRun.idleUntil(() -> width(thumbnail) == 30 && width(first) == 30, 5000));
	}

	@Test
	public void pullUpByTimeLoadsTheOlderPostsToTheLastAndPullDownStartsAgain() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000201", "secret1");
		long store = seller("13913000202", "小店", 116.40, 39.90, "pass_verify");
		List<String> expected = new ArrayList<String>();
		// 帖i is posted at now-1000+i, so higher numbers are newer and come first: 帖24 down to 帖0.
		for (int i = 24; i >= 0; i--) {
			expected.add("帖" + i);
		}
		for (int i = 0; i < 25; i++) {
			// Only the titles are checked in this test; the picture address is never loaded for a
			// check.
			ChannelRoutes.addBlog(AppRun.server(), store, "帖" + i, "", now() - 1000 + i, 0, false, "http://127.0.0.1:1/a.png");
		}
		PublicChannelActivity channel = open(main);
		// The pages hold 10, 10 and then the last 5, so the list grows from 10 to 20 to 25.
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 20, 5000));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 25, 5000));
		assertEquals(expected, titles(channel));

		// Pulling down loads the newest page again in place of the list.
		ChannelRoutes.addBlog(AppRun.server(), store, "新帖", "", now(), 0, false, "http://127.0.0.1:1/a.png");
		pull(channel, false);
		// The count drops back to 10, which shows that the reload replaces the list instead of
		// adding to it.
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		assertEquals("新帖", titles(channel).get(0));
	}

	@Test
	public void pullUpByTimeOnAnEmptyChannelEndsSoAPullDownStillLoads() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000203", "secret1");
		long store = seller("13913000204", "小店", 116.40, 39.90, "pass_verify");
		PublicChannelActivity channel = open(main);
		// Gives the first, empty load a full second to finish before the pull.
		AppRun.idleUntil(() -> false, 1000);
		// A pull up on an empty channel must end its loading state; otherwise the pull down below
		// would not load.
		pull(channel, true);
		ChannelRoutes.addBlog(AppRun.server(), store, "新帖", "", now(), 0, false, "http://127.0.0.1:1/a.png");
		pull(channel, false);
		assertTrue(AppRun.idleUntil(() -> titles(channel).contains("新帖"), 5000));
	}

	@Test
	public void byViewsMostViewedComeFirstAndPullUpSkipsNone() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000301", "secret1");
		long store = seller("13913000302", "小店", 116.40, 39.90, "pass_verify");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 25; i++) {
			// Views fall as i rises while times rise, so 帖0 is the most viewed but the oldest. Its
			// place at the top therefore shows that the list is sorted by views.
			ChannelRoutes.addBlog(AppRun.server(), store, "帖" + i, "", now() - 1000 + i, 100 - i, false,
					"http://127.0.0.1:1/a.png");
			expected.add("帖" + i);
		}
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		AppRun.click(channel, R.id.tv_publicchannel_sort);
		// The sort control opens a dialog, and its click-rate row picks the order by views.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_click_rate_sort).performClick();
		assertTrue(AppRun.idleUntil(() -> titles(channel).get(0).equals("帖0"), 5000));
		assertEquals(expected.subList(0, 10), titles(channel));
		pull(channel, true);
		// The wait uses > 10 rather than == 20, so a page with skipped or repeated posts fails on
		// the equals check below instead of timing out.
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() > 10, 5000));
		assertEquals(expected.subList(0, 20), titles(channel));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() > 20, 5000));
		assertEquals(expected, titles(channel));
	}

	/** The row of the post with the title, bound afresh. */
	static View row(PublicChannelActivity channel, String title) {
		// A title that is not in the list gives index -1, and get then throws.
		return rows(channel).get(titles(channel).indexOf(title));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void likeCommentAndDeleteOnesOwnPostAndTheListFollows() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000401", "secret1");
		long me = AppRun.server().find("users", "mobile", "13913000401").get("user_id").getAsLong();
		long store = seller("13913000402", "小店", 116.40, 39.90, "pass_verify");
		// Their post is older than mine, so mine is listed first.
		JsonObject theirs = ChannelRoutes.addBlog(AppRun.server(), store, "春装", "新到", now() - 200, 0, false, "http://127.0.0.1:1/a.png");
		JsonObject mine = ChannelRoutes.addBlog(AppRun.server(), me, "我的", "我发的", now() - 100, 0, false, "http://127.0.0.1:1/a.png");
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 2, 5000));
		// Only one's own post offers deleting.
		assertEquals(View.INVISIBLE, row(channel, "春装").findViewById(R.id.iv_delete_blog).getVisibility());
		assertEquals(View.VISIBLE, row(channel, "我的").findViewById(R.id.iv_delete_blog).getVisibility());

		// The comment icon opens the row's panel: like.
		row(channel, "春装").findViewById(R.id.iv_commit).performClick();
		View open = row(channel, "春装");
		assertEquals(View.VISIBLE, open.findViewById(R.id.ll_commit_content).getVisibility());
		assertEquals(View.INVISIBLE, row(channel, "我的").findViewById(R.id.ll_commit_content).getVisibility());
		open.findViewById(R.id.btn_commit_like).performClick();
		// The like view appears only once the server has answered.
		assertTrue(AppRun.idleUntil(() -> row(channel, "春装").findViewById(R.id.tv_show_commit_like) != null, 5000));
		assertEquals("家长0401", text(row(channel, "春装"), R.id.tv_show_commit_like));
		// theirs is the server's own row, so its praises array shows the like reached the server.
		assertEquals(1, theirs.getAsJsonArray("praises").size());

		// Comment: the panel's comment button opens the input bar.
		row(channel, "春装").findViewById(R.id.iv_commit).performClick();
		row(channel, "春装").findViewById(R.id.btn_commit_text).performClick();
		assertEquals(View.VISIBLE, channel.findViewById(R.id.ll_input_commit).getVisibility());
		AppRun.type(channel, R.id.et_commit_text, "好看");
		AppRun.click(channel, R.id.btn_commit_send);
		assertTrue(AppRun.idleUntil(() -> text(row(channel, "春装"), R.id.tv_commit_number).equals("评论：1"), 5000));
		ListView comments = row(channel, "春装").findViewById(R.id.lv_commit_content);
		// A comment reads as the name, " : ", and the text.
		assertEquals("家长0401 : 好看", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment_content));
		assertEquals(View.INVISIBLE, channel.findViewById(R.id.ll_input_commit).getVisibility());
		assertEquals("好看", theirs.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());

		// Deleting one's own post, once confirmed.
		row(channel, "我的").findViewById(R.id.iv_delete_blog).performClick();
		// Deleting waits for the positive button of the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(() -> titles(channel).equals(List.of("春装")), 5000));
		// The post's row must be gone from the server, not only from the list.
		assertFalse(AppRun.server().table("blogs").contains(mine));
	}

	@Test
	public void emptyCommentSecondLikeAndRefusedAnswersChangeNothing() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000501", "secret1");
		long store = seller("13913000502", "小店", 116.40, 39.90, "pass_verify");
		JsonObject post = ChannelRoutes.addBlog(AppRun.server(), store, "春装", "新到", now() - 200, 0, false, "http://127.0.0.1:1/a.png");
		JsonObject gone = ChannelRoutes.addBlog(AppRun.server(), store, "旧货", "已删", now() - 300, 0, false, "http://127.0.0.1:1/a.png");
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 2, 5000));

		// An empty comment is not sent.
		row(channel, "春装").findViewById(R.id.iv_commit).performClick();
		row(channel, "春装").findViewById(R.id.btn_commit_text).performClick();
		AppRun.click(channel, R.id.btn_commit_send);
		// The toast is the only feedback, and the comments array stays empty.
		assertTrue(AppRun.toastShows("请输入评论内容！", 1000));
		assertEquals(0, post.getAsJsonArray("comments").size());
		// With the keyboard up, scrolling the list hides the bar, and its box loses the focus.
		View root = channel.findViewById(R.id.root);
		// Laying the root out at half the window's height mimics a keyboard taking the lower half;
		// dispatching the global layout lets the screen notice the change.
		root.layout(0, 0, root.getWidth(), root.getRootView().getHeight() / 2);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		channel.findViewById(R.id.et_commit_text).requestFocus();
		// A duration of 0 makes the scroll at once.
		list(channel).smoothScrollBy(list(channel).getHeight(), 0);
		assertEquals(View.INVISIBLE, channel.findViewById(R.id.ll_input_commit).getVisibility());

		// A second like is refused on the phone.
		row(channel, "春装").findViewById(R.id.iv_commit).performClick();
		row(channel, "春装").findViewById(R.id.btn_commit_like).performClick();
		assertTrue(AppRun.idleUntil(() -> row(channel, "春装").findViewById(R.id.tv_show_commit_like) != null, 5000));
		row(channel, "春装").findViewById(R.id.iv_commit).performClick();
		// The second like is turned down on the phone, so the server still holds exactly one
		// praise.
		row(channel, "春装").findViewById(R.id.btn_commit_like).performClick();
		assertTrue(AppRun.toastShows("您已经点赞了！", 1000));
		assertEquals(1, post.getAsJsonArray("praises").size());

		// A post deleted meanwhile: the server's refusal is told and the row stays as it was.
		AppRun.server().table("blogs").remove(gone);
		row(channel, "旧货").findViewById(R.id.iv_commit).performClick();
		row(channel, "旧货").findViewById(R.id.btn_commit_like).performClick();
		// This wait is longer than the others because the refusal comes back from the server.
		assertTrue(AppRun.toastShows("内容不存在", 5000));
		// The row binds with no like view, as it did before the refusal.
		assertEquals(null, row(channel, "旧货").findViewById(R.id.tv_show_commit_like));
	}

	@Test
	public void aPostOpensItsPicturesItsStoreAndItsCameras() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000601", "secret1");
		long store = seller("13913000602", "小店", 116.40, 39.90, "pass_verify");
		// The seller record sits inside the user's row; the description added here is the text the
		// store screen should show.
		JsonObject seller = AppRun.server().find("users", "user_id", store).getAsJsonObject("seller");
		seller.addProperty("discription", "童装和玩具");
		// The camera is tied to the seller's id, which is later expected as the cameras screen's
		// extra.
		CameraRoutes.addCamera(AppRun.server(), "seller", seller.get("id").getAsString(), "public", null, "店内", true);
		String first = AlbumRoutes.addFile(PublishTest.png(30));
		// The two pictures are 30 and 40 px wide; only the first one's address is kept for the
		// check.
		ChannelRoutes.addBlog(AppRun.server(), store, "玩具", "", now() - 100, 0, false, first, AlbumRoutes.addFile(PublishTest.png(40)));
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 1, 5000));

		// A picture full screen.
		GridView pictures = row(channel, "玩具").findViewById(R.id.blog_gridview_image);
		pictures.performItemClick(null, 0, 0);
		// nextStarted hands back the intent started within 1000 ms, whose class and extras are
		// then checked.
		Intent picture = AppRun.nextStarted(1000);
		assertEquals(ShowPictureActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(first, picture.getStringExtra("homework_picture_url"));

		// The poster's store.
		row(channel, "玩具").findViewById(R.id.tv_blog_publish_name).performClick();
		SellerMessageActivity shop = (SellerMessageActivity) AppRun.follow(channel, 1000);
		// The store screen fills in from the server, so this waits for the name before the address
		// and introduction are read.
		assertTrue(AppRun.idleUntil(() -> text(shop.getWindow().getDecorView(), R.id.tv_store_name).equals("小店"), 5000));
		assertEquals("北京市东城区", text(shop.getWindow().getDecorView(), R.id.tv_store_address));
		assertEquals("童装和玩具", text(shop.getWindow().getDecorView(), R.id.tv_store_introduce));

		// The poster's cameras.
		View row = row(channel, "玩具");
		// The camera icon shows because the poster's store has a camera.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_blog_camera).getVisibility());
		row.findViewById(R.id.iv_blog_camera).performClick();
		Intent cameras = AppRun.nextStarted(1000);
		assertEquals(SellerCameraInfoListActivity.class.getName(), cameras.getComponent().getClassName());
		// The extra carries the seller's id, not the poster's user id.
		assertEquals(seller.get("id").getAsString(), cameras.getStringExtra("blog_seller_id"));
	}

	@Test
	public void complainAndShowContentScreensWorkFromTheirIntents() throws Exception {
		AppRun.login("13913000701", "secret1");
		// Launched with no extras, which shows the screen builds from a bare intent.
		PublicChannelComplainActivity complain = AppRun.launch(PublicChannelComplainActivity.class);
		assertEquals("投诉", text(complain.getWindow().getDecorView(), R.id.tv_title_name));
		assertEquals(View.INVISIBLE, complain.findViewById(R.id.ll_complain_content).getVisibility());
		AppRun.click(complain, R.id.rl_choose_complain_way);
		// Choosing the way hides the list of ways and shows the content panel.
		assertEquals(View.INVISIBLE, complain.findViewById(R.id.ll_complain_way).getVisibility());
		assertEquals(View.VISIBLE, complain.findViewById(R.id.ll_complain_content).getVisibility());
		AppRun.click(complain, R.id.back);
		assertTrue(complain.isFinishing());

		ShowPublicChannelContentActivity content = AppRun.launch(ShowPublicChannelContentActivity.class);
		AppRun.click(content, R.id.back);
		assertTrue(content.isFinishing());
	}
}
