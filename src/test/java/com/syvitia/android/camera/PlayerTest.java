/*
 * Tests VideoViewPlayingActivity for a class camera. Opened from school video after
 * CameraRun.network(false), the player asks before playing; once the settings screen's
 * iv_download_video switch is clicked, it plays at once. askShows finds the mobile-data question
 * without failing when it is absent, so one helper serves both cases. The second test launches the
 * player directly with a hand-built CameraInfo and checks that it closes with a toast when the
 * server gives no stream or no network is active.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SettingActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;
import stubserver.CameraRoutes;

/** The player: a class camera's stream comes from the server; on mobile data it plays only as the setting allows. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	static AlertDialog askShows() throws InterruptedException {
		String ask = RuntimeEnvironment.getApplication().getString(R.string.tips_use_mobile_net_live);
		// The wait's result is ignored; the dialog is checked again below, so an absent question
		// returns null instead of failing, which the second play relies on.
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ask.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 1000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && ask.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
	}

	@Test
	public void onMobileDataItAsksUnlessTheSettingAllows() throws Exception {
		// The school pays nothing for the service, so the parent is given 30 of paid viewing time;
		// without it the server gives no stream, as the second test shows.
		long[] school = SchoolVideoTest.schoolWithClass(false);
		AppServer server = AppRun.server();
		JsonObject camera = CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		CaiHongMainActivity main = CameraRun.parentInClass("13915000501", school[1]);
		CameraRoutes.givePaidTime(server, CameraRun.userId("13915000501"), 30);
		CameraRun.network(false);
		SchoolVideoActivity video = SchoolVideoTest.schoolVideo(main);
		ListView cameras = SchoolVideoTest.cameras(video, 1);

		SchoolVideoTest.tap(cameras, "教室");
		VideoViewPlayingActivity player = AppRun.followTo(video, VideoViewPlayingActivity.class, 5000);
		AlertDialog ask = askShows();
		// While the question is open nothing plays; only the positive answer starts the camera's
		// url.
		assertNull(CameraRun.playing(player));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRun.idleUntil(() -> camera.get("url").getAsString().equals(CameraRun.playing(player)), 5000));
		player.finish();
		AppRun.back(player, video);

		// The user allows video on mobile data in the settings: the next tap plays at once.
		AppRun.leave(video);
		SettingActivity setting = AppRun.launch(SettingActivity.class);
		AppRun.click(setting, R.id.iv_download_video);
		setting.finish();
		AppRun.back(setting, video);
		SchoolVideoTest.tap(cameras, "教室");
		VideoViewPlayingActivity again = AppRun.followTo(video, VideoViewPlayingActivity.class, 5000);
		assertTrue(AppRun.idleUntil(() -> camera.get("url").getAsString().equals(CameraRun.playing(again)), 5000));
		assertNull(askShows());
	}

	@Test
	public void withoutAStreamOrANetworkThePlayerSaysSoAndCloses() throws Exception {
		long[] school = SchoolVideoTest.schoolWithClass(false);
		JsonObject row = CameraRoutes.addClassCamera(AppRun.server(), school[0], school[1], "教室", true, true, true);
		CameraRun.parentInClass("13915000502", school[1]);
		// The player is started without any list: a CameraInfo carrying just the camera id and
		// cam_type, with input_tag set to cameralive.
		CameraInfo camera = new CameraInfo();
		camera.camera_id = row.get("camera_id").getAsInt();
		camera.cam_type = "xd";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayingActivity.class);
		intent.putExtra("input_tag", "cameralive");
		intent.putExtra("camerainfo", camera);

		// No viewing time: the server gives no stream.
		CameraRun.network(true);
		VideoViewPlayingActivity player = AppRun.launch(intent);
		assertTrue(AppRun.toastShows(player.getString(R.string.camera_videourl_loaderr), 5000));
		assertTrue(player.isFinishing());
		assertNull(CameraRun.playing(player));

		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same intent launched again gives tips_no_network and
		// finishes.
		shadowOf(manager).setActiveNetworkInfo(null);
		VideoViewPlayingActivity offline = AppRun.launch(intent);
		assertTrue(AppRun.toastShows(offline.getString(R.string.tips_no_network), 1000));
		assertTrue(offline.isFinishing());
	}
}
