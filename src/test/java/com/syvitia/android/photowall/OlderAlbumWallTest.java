package com.syvitia.android.photowall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AlbumRoutes;
import stubserver.AppServer;

/** The older photo wall, which the start opens for an album push. */
@RunWith(RobolectricTestRunner.class)
public class OlderAlbumWallTest {

	@Test
	public void albumPushOpensTheWallAndAPhotoIsCommented() throws Exception {
		AppServer server = AppRun.server();
		JsonObject album = AlbumRoutes.addAlbum(server, "clase", "王老师", "郊游10e", "去郊外", AlbumWallTest.picture());
		long media = album.getAsJsonArray("data").get(0).getAsJsonObject().get("g_media_id").getAsLong();
		AlbumRoutes.addDiscussion(server, album.get("g_album_id").getAsLong(), media, "李妈妈", "真好10e");
		AppRun.login("13910000005", "secret");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		push.putExtra("activity", "album");
		AlbumWallActivity wall = AppRun.followTo(AppRun.launch(push), AlbumWallActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> AlbumWallTest.withText(wall.getWindow().getDecorView(), "郊游10e") != null, 10000));

		View row = (View) AlbumWallTest.withText(wall.getWindow().getDecorView(), "郊游10e").getParent();
		((GridView) row.findViewById(R.id.gv_album_medias)).performItemClick(null, 0, 0);
		AlbumCommentActivity comments = AppRun.followTo(wall, AlbumCommentActivity.class, 10000);
		assertTrue(AppRun.idleUntil(() -> AlbumWallTest.texts(comments.getWindow().getDecorView()).contains("真好10e"), 10000));
		AppRun.type(comments, R.id.et_sendmessage, "我也喜欢10e");
		AppRun.click(comments, R.id.btn_send);
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.lv_content)).getRefreshableView();
		assertTrue(AppRun.idleUntil(() -> {
			list.setSelection(list.getCount() - 1);
			return AlbumWallTest.texts(list).contains("我也喜欢10e");
		}, 10000));
		assertEquals("2条评论", ((TextView) row.findViewById(R.id.tv_album_discussions)).getText().toString());
	}
}
