/*
 * Exercises the School tab's photo wall against albums, comments and files added to the server
 * through AlbumRoutes. openWall logs in, opens the wall from the school grid while AlbumRoutes
 * holds album answers, and returns once the list has drawn. The tests then go from the wall to
 * album detail, full-screen photo, comment and video screens and back, checking texts, saved
 * files, toasts and comment counts. withText, parentWithId, texts and find search the current view
 * tree depth first, so they see only views that are attached. send writes a comment through the
 * popup comment box, chooseScope switches the wall's scope, and picture stores a small PNG on the
 * server. Each test uses its own phone number and its own title text, so its rows can be told
 * apart from other tests' albums on the shared server.
 */
package com.syvitia.android.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.cyrofen.www.bvideoviewplayerlibrary.BDCloudVideoView;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.school.photowall.AlbumDetialActivity;
import com.syvitia.android.school.photowall.AlbumVideoDetailActivity;
import com.syvitia.android.school.photowall.AlbumWallActivity;
import com.syvitia.android.school.photowall.show.AlbumArgumentActivity;
import com.syvitia.android.school.photowall.show.AlbumShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.AlbumRoutes;
import stubserver.AppServer;

/** The School tab's photo wall: albums, their comments, a photo full screen, a video album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWallTest {

	@Test
	public void wallShowsTheClassAlbums() throws Exception {
		AppServer server = AppRun.server();
		AlbumRoutes.addAlbum(server, "clase", "王老师", "春游10a", "去公园", picture(), picture());
		AlbumWallActivity wall = openWall("13910000001");
		// texts on the RecyclerView sees only rows that are laid out; the new album is the newest,
		// so it is among them.
		assertTrue(AppRun.idleUntil(() -> texts(wall.findViewById(R.id.mRecycleView)).contains("春游10a"), 10000));
	}

	@Test
	public void albumCommentShowsAndTheWallCountFollows() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = AlbumRoutes.addAlbum(server, "clase", "王老师", "运动会10b", "", picture(), picture());
		AlbumRoutes.addDiscussion(server, album.get("g_album_id").getAsLong(), 0, "李妈妈", "真棒10b");
		AlbumWallActivity wall = openWall("13910000002");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "运动会10b") != null, 10000));
		// The title's text view is found first and then climbed up to its row, whose click opens
		// the album.
		parentWithId(withText(wall.getWindow().getDecorView(), "运动会10b"), R.id.mRootView).performClick();
		AlbumDetialActivity detail = AppRun.followTo(wall, AlbumDetialActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("真棒10b"), 10000));

		send(detail, "拍得好10b");
		assertTrue(AppRun.idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("拍得好10b"), 10000));
		AppRun.click(detail, R.id.mBackBtn);
		AppRun.back(detail, wall);
		View row = parentWithId(withText(wall.getWindow().getDecorView(), "运动会10b"), R.id.mRootView);
		// One comment added on the server plus the one sent gives 2; the wall row shows this after
		// the detail screen closes.
		assertEquals("2条评论", ((TextView) row.findViewById(R.id.mArgumentCountText)).getText().toString());
	}

	@Test
	public void olderAlbumCommentsLoadAtTheEnd() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = AlbumRoutes.addAlbum(server, "clase", "王老师", "评论多10m", "", picture());
		for (int i = 1; i <= 12; i++) {
			// Twelve comments, two more than the first page of ten, so a second page is needed.
			AlbumRoutes.addDiscussion(server, album.get("g_album_id").getAsLong(), 0, "家长" + i, "第" + i + "条10m");
		}
		AlbumWallActivity wall = openWall("13910000018");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "评论多10m") != null, 10000));
		parentWithId(withText(wall.getWindow().getDecorView(), "评论多10m"), R.id.mRootView).performClick();
		AlbumDetialActivity detail = AppRun.followTo(wall, AlbumDetialActivity.class, 10000);
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mRecycleView);
		// The header, the ten newest and the load-more footer.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 12, 10000));
		// Scrolling near the footer makes the list ask for older comments.
		list.scrollToPosition(10);
		// Fourteen items are the header, all twelve comments and the footer.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 14, 10000));
		// Position 12 is the last comment, the oldest one, which texts sees only once it is laid
		// out.
		list.scrollToPosition(12);
		assertTrue(AppRun.idleUntil(() -> texts(list).contains("第1条10m"), 5000));
	}

	@Test
	public void photoFullScreenIsSavedAndCommented() throws Exception {
		AppServer server = AppRun.server();
		AlbumRoutes.addAlbum(server, "clase", "王老师", "画画10c", "", picture(), picture());
		AlbumWallActivity wall = openWall("13910000003");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "画画10c") != null, 10000));
		View row = parentWithId(withText(wall.getWindow().getDecorView(), "画画10c"), R.id.mRootView);
		((GridView) row.findViewById(R.id.mGridView)).performItemClick(null, 1, 1);
		AlbumShowActivity show = AppRun.followTo(wall, AlbumShowActivity.class, 10000);
		// Grid item 1 is the second of two photos; the counter shows it 1-based as 2/2.
		assertEquals("2/2", ((TextView) show.findViewById(R.id.mShowNumberText)).getText().toString());

		AppRun.click(show, R.id.mDownLoadBtn);
		assertTrue(AppRun.toastShows("保存图片成功", 10000));
		// The folder the saved photos are expected in.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "caihongbaby");
		// One tap saves exactly one file.
		assertEquals(1, saved.list().length);

		AppRun.click(show, R.id.mResponseBtn);
		AlbumArgumentActivity comments = AppRun.followTo(show, AlbumArgumentActivity.class, 10000);
		// The comment box is shown only once the comment screen has loaded, and send needs it.
		assertTrue(AppRun.idleUntil(() -> comments.findViewById(R.id.mEditBoxLayout).getVisibility() == View.VISIBLE, 10000));
		send(comments, "颜色好看10c");
		assertTrue(AppRun.idleUntil(() -> texts(comments.getWindow().getDecorView()).contains("颜色好看10c"), 10000));
		AppRun.click(comments, R.id.mBackBtn);
		AppRun.back(comments, show);
		// The full-screen photo's comment button shows the new count after returning.
		assertEquals("评论(1)", ((TextView) show.findViewById(R.id.mResponseBtn)).getText().toString());
	}

	@Test
	public void photoSavedOnceIsToldSavedAndAMissingOneFails() throws Exception {
		AppServer server = AppRun.server();
		// A photo whose server cannot be reached.
		String missing = "http://127.0.0.1:1/uploads/1/file";
		// The third photo's address gets no answer, so saving it fails.
		AlbumRoutes.addAlbum(server, "clase", "王老师", "存图10l", "", picture(), picture(), missing);
		AlbumWallActivity wall = openWall("13910000017");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "存图10l") != null, 10000));
		View row = parentWithId(withText(wall.getWindow().getDecorView(), "存图10l"), R.id.mRootView);
		((GridView) row.findViewById(R.id.mGridView)).performItemClick(null, 0, 0);
		AlbumShowActivity show = AppRun.followTo(wall, AlbumShowActivity.class, 10000);
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "caihongbaby");

		AppRun.click(show, R.id.mDownLoadBtn);
		assertTrue(AppRun.toastShows("保存图片成功", 10000));
		AppRun.click(show, R.id.mDownLoadBtn);
		// A second save of the same photo only shows the already-saved toast; the count below
		// shows no second file was written.
		assertTrue(AppRun.toastShows("该图片已保存", 10000));
		((ViewPager) show.findViewById(R.id.mViewPager)).setCurrentItem(1);
		AppRun.click(show, R.id.mDownLoadBtn);
		assertTrue(AppRun.toastShows("保存图片成功", 10000));
		// The second photo adds a second file.
		assertEquals(2, saved.list().length);
		((ViewPager) show.findViewById(R.id.mViewPager)).setCurrentItem(2);
		// Moving the pager to item 2 shows the third photo, counted 3/3.
		assertEquals("3/3", ((TextView) show.findViewById(R.id.mShowNumberText)).getText().toString());
		AppRun.click(show, R.id.mDownLoadBtn);
		assertTrue(AppRun.toastShows("保存图片失败", 10000));
		// The failed download leaves the folder at two files.
		assertEquals(2, saved.list().length);
	}

	@Test
	public void videoAlbumPlaysAndIsCommented() throws Exception {
		AppServer server = AppRun.server();
		// The bytes are never played; the player only records the address it is given.
		String video = AlbumRoutes.addFile(new byte[64]);
		AlbumRoutes.addVideoAlbum(server, "clase", "王老师", "唱歌10d", "儿歌", video, picture());
		AlbumWallActivity wall = openWall("13910000004");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "唱歌10d") != null, 10000));
		parentWithId(withText(wall.getWindow().getDecorView(), "唱歌10d"), R.id.mRootView).performClick();
		AlbumVideoDetailActivity detail = AppRun.followTo(wall, AlbumVideoDetailActivity.class, 10000);

		// Robolectric's VideoView stands in for the device's player: it keeps what it was told.
		BDCloudVideoView player = (BDCloudVideoView) find(detail.getWindow().getDecorView(), BDCloudVideoView.class);
		// The player was given the stored video's address.
		assertEquals(video, shadowOf(player).getVideoPath());
		// START shows that start() was called on the player.
		assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());

		send(detail, "唱得好10d");
		assertTrue(AppRun.idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("唱得好10d"), 10000));
		JsonObject comment = server.find("album_discussions", "text", "唱得好10d");
		// A comment sent from the video screen is stored with type video.
		assertEquals("video", comment.get("type").getAsString());
		AppRun.click(detail, R.id.msBackBtn);
		AppRun.back(detail, wall);
		View row = parentWithId(withText(wall.getWindow().getDecorView(), "唱歌10d"), R.id.mRootView);
		// The wall row counts the one comment sent.
		assertEquals("1条评论", ((TextView) row.findViewById(R.id.mArgumentCountText)).getText().toString());
	}

	/**
	 * Depth-first search returning the first view of the type, the root itself included, or null
	 * when none is attached.
	 */
	static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void scopeSwitchShowsThatScopesAlbums() throws Exception {
		AppServer server = AppRun.server();
		AlbumRoutes.addAlbum(server, "school", "园长", "全校10g", "", picture());
		AlbumRoutes.addAlbum(server, "clase", "王老师", "班级10g", "", picture());
		AlbumWallActivity wall = openWall("13910000012");
		// firstTitle reads adapter position 1, so the class album must be the first row of the
		// class scope.
		assertTrue(AppRun.idleUntil(() -> "班级10g".equals(firstTitle(wall)), 10000));
		chooseScope(wall, 1);
		// Entry 1 switches the wall to the school scope, whose newest album is the school one.
		assertTrue(AppRun.idleUntil(() -> "全校10g".equals(firstTitle(wall)), 10000));
		assertEquals("校园照片墙", ((TextView) wall.findViewById(R.id.id_title)).getText().toString());
		chooseScope(wall, 2);
		// The whole network's albums, newest first.
		assertTrue(AppRun.idleUntil(() -> "班级10g".equals(firstTitle(wall)), 10000));
		RecyclerView list = (RecyclerView) wall.findViewById(R.id.mRecycleView);
		// The school album is also attached, just below the first row.
		assertTrue(AppRun.idleUntil(() -> texts(list).contains("全校10g"), 5000));
	}

	@Test
	public void olderAlbumsLoadAtTheEndOfTheList() throws Exception {
		AppServer server = AppRun.server();
		for (int i = 1; i <= 12; i++) {
			AlbumRoutes.addAlbum(server, "clase", "王老师", "第" + i + "本10h", "", picture());
		}
		AlbumWallActivity wall = openWall("13910000013");
		// Album 12 was added last, so it is newest and first.
		assertTrue(AppRun.idleUntil(() -> "第12本10h".equals(firstTitle(wall)), 10000));
		RecyclerView list = (RecyclerView) wall.findViewById(R.id.mRecycleView);
		// A full first page: ten albums between the refresh header and the load-more footer.
		assertEquals(12, list.getAdapter().getItemCount());
		// The user reaches the end: the page older than the last album follows.
		list.scrollToPosition(11);
		// Items beyond 12 mean the older page was appended.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() > 12, 10000));
		// Scrolled again because the end of the list moved once the older page arrived.
		list.scrollToPosition(11);
		assertTrue(AppRun.idleUntil(() -> texts(list).contains("第2本10h"), 5000));
		list.scrollToPosition(12);
		// Position 12 is reached only after loading, where album 1, the oldest, is bound.
		assertTrue(AppRun.idleUntil(() -> texts(list).contains("第1本10h"), 5000));
	}

	@Test
	public void failedLoadIsRetriedByATap() throws Exception {
		AppServer server = AppRun.server();
		AlbumRoutes.addAlbum(server, "clase", "王老师", "重试10i", "", picture());
		CaiHongMainActivity main = AppRun.login("13910000014", "secret");
		String address = System.getProperty("app.server");
		// The wall's first load goes to an address that does not answer, so it fails.
		System.setProperty("app.server", "http://127.0.0.1:1");
		AlbumWallActivity wall;
		try {
			((GridView) main.findViewById(R.id.gv_school_content)).performItemClick(null, 4, 4);
			wall = AppRun.followTo(main, AlbumWallActivity.class, 10000);
			// The failure view shows in place of the list.
			assertTrue(AppRun.idleUntil(() -> wall.findViewById(R.id.id_fail).getVisibility() == View.VISIBLE, 10000));
		} finally {
			// Restored before the tap, so the retry reaches the real server.
			System.setProperty("app.server", address);
		}
		AppRun.click(wall, R.id.id_fail);
		assertTrue(AppRun.idleUntil(() -> "重试10i".equals(firstTitle(wall)), 10000));
		// After a successful retry the loading view is hidden.
		assertEquals(View.GONE, wall.findViewById(R.id.id_loading_layout).getVisibility());
	}

	/** Opens the scope list under the title and picks an entry. */
	static void chooseScope(AlbumWallActivity wall, int entry) {
		// Tapping the title opens the scope popup, taken below as the newest popup the application
		// recorded.
		AppRun.click(wall, R.id.mTitleLayout);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView scopes = (ListView) pop.getContentView().findViewById(R.id.mListView);
		// entry is the position in the popup's scope list.
		scopes.performItemClick(null, entry, entry);
	}

	/** The title of the wall's first album row. */
	static String firstTitle(AlbumWallActivity wall) {
		RecyclerView list = (RecyclerView) wall.findViewById(R.id.mRecycleView);
		// Position 0 is the refresh header, so the first album is at 1; the holder is null until
		// that row is laid out.
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
		// A null answer lets idleUntil keep polling instead of throwing.
		return row == null ? null : ((TextView) row.itemView.findViewById(R.id.mTitleText)).getText().toString();
	}

	/** Types a comment into the screen's comment box and sends it. */
	static void send(Activity screen, String text) {
		// Tapping the screen's comment field opens a popup with its own field and send button.
		AppRun.click(screen, R.id.mEditText);
		PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((TextView) box.getContentView().findViewById(R.id.mEditText)).setText(text);
		// The text is typed into the popup's field, not the screen's, before sending.
		box.getContentView().findViewById(R.id.mSendBtn).performClick();
	}

	static AlbumWallActivity openWall(String mobile) throws Exception {
		CaiHongMainActivity main = AppRun.login(mobile, "secret");
		GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
		// Album answers are held so the wall's first load stays pending while the list is checked.
		AlbumRoutes.holdAlbums(true);
		try {
			grid.performItemClick(null, 4, 4);
			AlbumWallActivity wall = AppRun.followTo(main, AlbumWallActivity.class, 10000);
			// The list shows (its refresh header first) before the server answers, as on a phone.
			assertTrue(AppRun.idleUntil(() -> ((ViewGroup) wall.findViewById(R.id.mRecycleView)).getChildCount() > 0, 5000));
			return wall;
		} finally {
			// Released even if the checks fail, so later requests to the album routes are not
			// held.
			AlbumRoutes.holdAlbums(false);
		}
	}

	/** A small picture kept on the server; its address. */
	static String picture() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 8 by 8 RGB image, written as PNG into memory.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		// The address under which the server now serves those bytes.
		return AlbumRoutes.addFile(out.toByteArray());
	}

	static View withText(View view, String text) {
		// Exact match of the whole text; the first match in depth-first order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View parentWithId(View view, int id) {
		// The view itself counts; callers pass a view from inside a row with that id, since the
		// climb has no stop short of the root.
		while (view.getId() != id) {
			view = (View) view.getParent();
		}
		return view;
	}

	static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		// Any TextView counts, buttons and edit fields included, since both are TextView
		// subclasses.
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are visited in order, so texts come out top to bottom within each
				// group.
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}
}
