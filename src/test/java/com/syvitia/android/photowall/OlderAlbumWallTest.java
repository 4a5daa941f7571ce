/*
 * Drives the album photo wall end to end under Robolectric, against the stub server reached
 * through AppRun. Each test seeds albums on the server, logs in, and starts SplashActivity with
 * the "activity" extra set to "album", then follows to AlbumWallActivity. From there the tests
 * comment on a photo, switch album scopes and reopen the wall offline, or drag the list's end to
 * page in older albums. The helpers rows and views read album titles out of the list's bound rows,
 * because a ListView only holds children for the rows it has laid out.
 */
package com.syvitia.android.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AlbumRoutes;
import stubserver.AppServer;

/** The older photo wall, which the start opens for an album push. */
@RunWith(RobolectricTestRunner.class)
public class OlderAlbumWallTest {

	@Test
	public void albumPushOpensTheWallAndAPhotoIsCommented() throws Exception {
		AppServer server = AppRun.server();
		// The seeded album carries one picture, and the line below takes that picture's media id
		// from the album's first data entry, so the discussion attaches to the very photo the test
		// later taps.
		JsonObject album = AlbumRoutes.addAlbum(server, "clase", "王老师", "郊游10e", "去郊外", AlbumWallTest.picture());
		long media = album.getAsJsonArray("data").get(0).getAsJsonObject().get("g_media_id").getAsLong();
		AlbumRoutes.addDiscussion(server, album.get("g_album_id").getAsLong(), media, "李妈妈", "真好10e");
		// Login comes after seeding, so the wall's first fetch already sees the album and its one
		// discussion.
		AppRun.login("13910000005", "secret");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		push.putExtra("activity", "album");
		// SplashActivity only routes onward; followTo waits up to ten seconds for it to start
		// AlbumWallActivity.
		AlbumWallActivity wall = AppRun.followTo(AppRun.launch(push), AlbumWallActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> AlbumWallTest.withText(wall.getWindow().getDecorView(), "郊游10e") != null, 10000));

		// The title's parent is taken as the album's row, and the same row view is read again at
		// the end of the test to check its discussion count.
		View row = (View) AlbumWallTest.withText(wall.getWindow().getDecorView(), "郊游10e").getParent();
		((GridView) row.findViewById(R.id.gv_album_medias)).performItemClick(null, 0, 0);
		// Tapping position 0 of the row's media grid opens the comment screen for the seeded
		// photo.
		AlbumCommentActivity comments = AppRun.followTo(wall, AlbumCommentActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> AlbumWallTest.texts(comments.getWindow().getDecorView()).contains("真好10e"), 10000));
		AppRun.type(comments, R.id.et_sendmessage, "我也喜欢10e");
		AppRun.click(comments, R.id.btn_send);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lv_content)).getRefreshableView();
		assertTrue(AppRun.idleUntil(() -> {
			// The newly sent comment is appended at the end of the list, so the last row is
			// selected on each poll to make the list bind it.
			list.setSelection(list.getCount() - 1);
			return AlbumWallTest.texts(list).contains("我也喜欢10e");
		}, 10000));
		// One seeded discussion plus the one just sent gives "2条评论", so the wall's row must have
		// been updated while the comment screen was on top.
		assertEquals("2条评论", ((TextView) row.findViewById(R.id.tv_album_discussions)).getText().toString());
	}

	@Test
	public void storedAlbumsShowWithoutTheServer() throws Exception {
		AppServer server = AppRun.server();
		AlbumRoutes.addAlbum(server, "clase", "王老师", "存着10j", "", AlbumWallTest.picture());
		AppRun.login("13910000015", "secret");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		push.putExtra("activity", "album");
		AlbumWallActivity wall = AppRun.followTo(AppRun.launch(push), AlbumWallActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> AlbumWallTest.withText(wall.getWindow().getDecorView(), "存着10j") != null, 10000));
		// Each scope chosen fetches its albums anew; those already stored are not stored again.
		for (int entry : new int[] {1, 0}) {
			AppRun.click(wall, R.id.title_class);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_classes_list)).performItemClick(null, entry, entry);
			assertTrue(AppRun.idleUntil(() -> AlbumWallTest.withText(wall.getWindow().getDecorView(), "存着10j") != null, 10000));
		}
		AppRun.click(wall, R.id.back);
		// The wall is left before the server address changes, so the offline launch below starts a
		// new activity instead of reusing this one.
		AppRun.leave(wall);

		// The property is kept so that the finally block can restore it, and later tests reach the
		// stub server again.
		String address = System.getProperty("app.server");
		// Points the app at an address nothing answers on, so every request fails and only albums
		// already stored on the phone can appear.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			// The next album push, opened while the app runs (UMengClickHander's intent).
			Intent again = new Intent();
			again.setClassName(RuntimeEnvironment.getApplication(), AlbumWallActivity.class.getName());
			again.putExtra("activity", "album");
			again.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The wall is started directly, as an intent fired while the app runs, and not through
			// SplashActivity.
			AlbumWallActivity offline = AppRun.launch(again);
			// The network-error toast shows that the fetch really failed, so any row shown must
			// come from storage.
			assertTrue(AppRun.toastShows(offline.getString(R.string.tips_network_error), 10000));
			ListView list = ((PullToRefreshListView) offline.findViewById(R.id.albumwall_listview)).getRefreshableView();
			int shown = 0;
			for (int i = 0; i < list.getCount(); i++) {
				Object row = list.getItemAtPosition(i);
				// Only rows that are Album items with exactly this title count; header or footer
				// items are skipped by the instanceof check.
				shown += row instanceof Album && "存着10j".equals(((Album) row).getTitle()) ? 1 : 0;
			}
			// Exactly one match after three fetches (the first load plus two scope picks) means
			// the refetched album was never stored twice.
			assertEquals(1, shown);
		} finally {
			System.setProperty("app.server", address);
		}
	}

	@Test
	public void pullingUpAtTheEndLoadsOlderAlbums() throws Exception {
		AppServer server = AppRun.server();
		// Twelve albums are added in order, so "第12本10k" is the newest and "第1本10k" the oldest.
		for (int i = 1; i <= 12; i++) {
			AlbumRoutes.addAlbum(server, "school", "园长", "第" + i + "本10k", "", AlbumWallTest.picture());
		}
		AppRun.login("13910000016", "secret");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		push.putExtra("activity", "album");
		AlbumWallActivity wall = AppRun.followTo(AppRun.launch(push), AlbumWallActivity.class, 10000);
		PullToRefreshListView pull = (PullToRefreshListView) wall.findViewById(R.id.albumwall_listview);
		ListView list = pull.getRefreshableView();
		assertTrue(AppRun.idleUntil(() -> rows(list).contains("第3本10k"), 10000));
		// Together with the assertion above, the first page reaches down to the third album but
		// not the second, so the two oldest albums only arrive from a later page.
		assertTrue(!rows(list).contains("第2本10k"));
		// The user drags the list's end upwards.
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2f;
		// The finger moves up from y 300 to y 0, 300 px in all. The first small steps let the pull
		// view see an upward drag before the large jump.
		float[] ys = {300, 280, 270, 0};
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		// The release happens at y 0, where the last move ended, so the drag is finished as a
		// completed pull.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 0, 0));
		assertTrue(AppRun.idleUntil(() -> rows(list).contains("第1本10k"), 10000));
	}

	/** The album titles of every row, each row brought into view in turn. */
	static java.util.List<String> rows(ListView list) {
		// Titles can repeat, because neighbouring selections lay out overlapping rows, so callers
		// only test whether a title is contained.
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Selecting row i and then measuring and laying out at the list's current size makes
			// the list create children for the rows around i, since the test runs no real frames.
			list.setSelection(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			// Every title view in the laid-out children is collected, not just row i's, which is
			// why repeats occur.
			for (View title : views(list, R.id.tv_album_title)) {
				titles.add(((TextView) title).getText().toString());
			}
		}
		return titles;
	}

	/**
	 * Walks the tree depth first, the given view included, and returns every view with the id. A
	 * view that is not a ViewGroup contributes at most itself.
	 */
	static java.util.List<View> views(View view, int id) {
		java.util.List<View> found = new java.util.ArrayList<View>();
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((android.view.ViewGroup) view).getChildAt(i), id));
			}
		}
		return found;
	}
}
