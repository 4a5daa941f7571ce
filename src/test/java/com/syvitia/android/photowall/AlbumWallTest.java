package com.syvitia.android.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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
		assertTrue(AppRun.idleUntil(() -> texts(wall.findViewById(R.id.mRecycleView)).contains("春游10a"), 10000));
	}

	@Test
	public void albumCommentShowsAndTheWallCountFollows() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = AlbumRoutes.addAlbum(server, "clase", "王老师", "运动会10b", "", picture(), picture());
		AlbumRoutes.addDiscussion(server, album.get("g_album_id").getAsLong(), 0, "李妈妈", "真棒10b");
		AlbumWallActivity wall = openWall("13910000002");
		assertTrue(AppRun.idleUntil(() -> withText(wall.getWindow().getDecorView(), "运动会10b") != null, 10000));
		parentWithId(withText(wall.getWindow().getDecorView(), "运动会10b"), R.id.mRootView).performClick();
		AlbumDetialActivity detail = AppRun.followTo(wall, AlbumDetialActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("真棒10b"), 10000));

		send(detail, "拍得好10b");
		assertTrue(AppRun.idleUntil(() -> texts(detail.getWindow().getDecorView()).contains("拍得好10b"), 10000));
		AppRun.click(detail, R.id.mBackBtn);
		AppRun.back(detail, wall);
		View row = parentWithId(withText(wall.getWindow().getDecorView(), "运动会10b"), R.id.mRootView);
		assertEquals("2条评论", ((TextView) row.findViewById(R.id.mArgumentCountText)).getText().toString());
	}

	/** Types a comment into the screen's comment box and sends it. */
	static void send(Activity screen, String text) {
		AppRun.click(screen, R.id.mEditText);
		PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((TextView) box.getContentView().findViewById(R.id.mEditText)).setText(text);
		box.getContentView().findViewById(R.id.mSendBtn).performClick();
	}

	static AlbumWallActivity openWall(String mobile) throws Exception {
		CaiHongMainActivity main = AppRun.login(mobile, "secret");
		GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
		AlbumRoutes.holdAlbums(true);
		try {
			grid.performItemClick(null, 4, 4);
			AlbumWallActivity wall = AppRun.followTo(main, AlbumWallActivity.class, 10000);
			// The list shows (its refresh header first) before the server answers, as on a phone.
			assertTrue(AppRun.idleUntil(() -> ((ViewGroup) wall.findViewById(R.id.mRecycleView)).getChildCount() > 0, 5000));
			return wall;
		} finally {
			AlbumRoutes.holdAlbums(false);
		}
	}

	/** A small picture kept on the server; its address. */
	static String picture() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
		return AlbumRoutes.addFile(out.toByteArray());
	}

	static View withText(View view, String text) {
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
		while (view.getId() != id) {
			view = (View) view.getParent();
		}
		return view;
	}

	static List<String> texts(View view) {
		List<String> all = new ArrayList<String>();
		if (view instanceof TextView) {
			all.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return all;
	}
}
