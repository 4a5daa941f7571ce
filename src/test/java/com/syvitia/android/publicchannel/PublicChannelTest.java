package com.syvitia.android.publicchannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.SellerCameraInfoListActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.homework.ShowPictureActivity;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.map.MapUtil;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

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
		tabs.getTabWidget().getChildAt(2).performClick();
		AppRun.idleUntil(() -> false, 100);
		((GridView) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView()
				.findViewById(R.id.gv_find_content)).performItemClick(null, 0, 0);
		return (PublicChannelActivity) AppRun.follow(main, 1000);
	}

	static ListView list(PublicChannelActivity channel) {
		return ((PullToRefreshListView) channel.findViewById(R.id.lv_publicchannel_list)).getRefreshableView();
	}

	/** The post rows as the list binds them, top first. */
	public static List<View> rows(PublicChannelActivity channel) {
		ListView list = list(channel);
		List<View> rows = new ArrayList<View>();
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	public static List<String> titles(PublicChannelActivity channel) {
		List<String> titles = new ArrayList<String>();
		for (View row : rows(channel)) {
			TextView title = row.findViewById(R.id.blog_content_title);
			titles.add((title != null ? title : (TextView) row.findViewById(R.id.blog_video_title)).getText().toString());
		}
		return titles;
	}

	/** The user scrolls to the end of the list and pulls it up, or to its start and pulls it down. */
	static void pull(PublicChannelActivity channel, boolean up) throws Exception {
		PullToRefreshListView pull = channel.findViewById(R.id.lv_publicchannel_list);
		ListView list = pull.getRefreshableView();
		for (int i = 0; i < 100 && list.canScrollList(up ? 1 : -1); i++) {
			list.scrollListBy(up ? list.getHeight() : -list.getHeight());
			AppRun.idleUntil(() -> false, 20);
		}
		// The last pull's footer slides back as frames are drawn; Robolectric draws none, so the
		// frames' scrolling is run here.
		AppRun.idleUntil(() -> {
			pull.computeScroll();
			return pull.getScrollY() == 0;
		}, 1000);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, step = up ? -20 : 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
	}

	/** A user of the server who runs a store at the place; returns the user's id. */
	public static long seller(String mobile, String store, double longitude, double latitude, String state) throws Exception {
		long id = AccountRoutes.addUser(AppRun.server(), mobile, "", "店主" + mobile.substring(7)).get("user_id").getAsLong();
		ChannelRoutes.addSeller(AppRun.server(), id, store, "北京市东城区", longitude, latitude, state);
		return id;
	}

	/** The width of the picture the view shows, -1 for none. */
	public static int width(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void listsPostsNewestFirstWithPicturesVideoThumbnailPosterAndDistance() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000101", "secret1");
		long store = seller("13913000102", "小店", 116.40, 39.90, "pass_verify");
		String picture = AlbumRoutes.addFile(PublishTest.png(30));
		ChannelRoutes.addBlog(AppRun.server(), store, "春装", "新到的春装", now() - 300, 0, false, picture);
		ChannelRoutes.addBlog(AppRun.server(), store, "玩具", "", now() - 200, 0, false, picture, picture);
		JsonObject video = new JsonObject();
		video.addProperty("address", AlbumRoutes.addFile(new byte[] { 1, 2 }));
		video.addProperty("thumbnail", picture);
		ChannelRoutes.addBlog(AppRun.server(), store, "开业", "", now() - 100, 0, false).getAsJsonArray("videos").add(video);
		// The phone is about 850 m east of the store.
		AMapLocation here = new AMapLocation("gps");
		here.setLatitude(39.90);
		here.setLongitude(116.41);
		MapUtil.getInstance(RuntimeEnvironment.getApplication()).mAMapLocationListener.onLocationChanged(here);

		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 3, 5000));
		assertEquals(List.of("开业", "玩具", "春装"), titles(channel));
		List<View> rows = rows(channel);
		for (View row : rows) {
			assertEquals("小店", ((TextView) row.findViewById(R.id.tv_blog_publish_name)).getText().toString());
			assertEquals("0.85km", ((TextView) row.findViewById(R.id.tv_publish_location)).getText().toString());
		}
		assertEquals(2, ((GridView) rows.get(1).findViewById(R.id.blog_gridview_image)).getAdapter().getCount());
		ImageView thumbnail = rows.get(0).findViewById(R.id.blog_video_img);
		ImageView first = rows.get(2).findViewById(R.id.blog_content_img);
		assertTrue(AppRun.idleUntil(() -> width(thumbnail) == 30 && width(first) == 30, 5000));
	}

	@Test
	public void pullUpByTimeLoadsTheOlderPostsToTheLastAndPullDownStartsAgain() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000201", "secret1");
		long store = seller("13913000202", "小店", 116.40, 39.90, "pass_verify");
		List<String> expected = new ArrayList<String>();
		for (int i = 24; i >= 0; i--) {
			expected.add("帖" + i);
		}
		for (int i = 0; i < 25; i++) {
			ChannelRoutes.addBlog(AppRun.server(), store, "帖" + i, "", now() - 1000 + i, 0, false, "http://127.0.0.1:1/a.png");
		}
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 20, 5000));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 25, 5000));
		assertEquals(expected, titles(channel));

		// Pulling down loads the newest page again in place of the list.
		ChannelRoutes.addBlog(AppRun.server(), store, "新帖", "", now(), 0, false, "http://127.0.0.1:1/a.png");
		pull(channel, false);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		assertEquals("新帖", titles(channel).get(0));
	}

	@Test
	public void byViewsMostViewedComeFirstAndPullUpSkipsNone() throws Exception {
		AppRun.server().table("blogs").clear();
		CaiHongMainActivity main = AppRun.login("13913000301", "secret1");
		long store = seller("13913000302", "小店", 116.40, 39.90, "pass_verify");
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < 25; i++) {
			ChannelRoutes.addBlog(AppRun.server(), store, "帖" + i, "", now() - 1000 + i, 100 - i, false,
					"http://127.0.0.1:1/a.png");
			expected.add("帖" + i);
		}
		PublicChannelActivity channel = open(main);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() == 10, 5000));
		AppRun.click(channel, R.id.tv_publicchannel_sort);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_click_rate_sort).performClick();
		assertTrue(AppRun.idleUntil(() -> titles(channel).get(0).equals("帖0"), 5000));
		assertEquals(expected.subList(0, 10), titles(channel));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() > 10, 5000));
		assertEquals(expected.subList(0, 20), titles(channel));
		pull(channel, true);
		assertTrue(AppRun.idleUntil(() -> titles(channel).size() > 20, 5000));
		assertEquals(expected, titles(channel));
	}
}
