/*
 * Drives the school video screen against the stub server to check what tapping a class camera does
 * when the parent has no viewing time. One test expects the recharge popup. After the stub server
 * grants paid time, it expects the player to start with the camera's url. The other test uses a
 * school built with schoolWithClass(true) and expects an alert dialog, with no popup and no
 * started screen. Both tests build the school and find the camera rows through SchoolVideoTest
 * helpers.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.AppServer;
import stubserver.CameraRoutes;

/** The viewing-time check before a class camera plays: expired offers recharge, or the school. */
@RunWith(RobolectricTestRunner.class)
public class ViewingTimeTest {

	/**
	 * The newest popup window Robolectric recorded for the application. It is null until one has
	 * been shown, so callers check for null before calling isShowing.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void withNoTimeATapOffersRechargeAndWithPaidTimeItPlays() throws Exception {
		// schoolWithClass returns the school id at [0] and the class id at [1]. False is the case
		// that leads to the recharge prompt rather than the school alert.
		long[] school = SchoolVideoTest.schoolWithClass(false);
		AppServer server = AppRun.server();
		JsonObject camera = CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		SchoolVideoActivity video = SchoolVideoTest.schoolVideo(CameraRun.parentInClass("13915000401", school[1]));
		ListView cameras = SchoolVideoTest.cameras(video, 1);
		CameraRun.network(true);

		SchoolVideoTest.tap(cameras, "教室");
		assertTrue(AppRun.idleUntil(() -> popup() != null && popup().isShowing(), 5000));
		assertEquals("您的直播服务时间已到期，是否前去充值？",
				((TextView) popup().getContentView().findViewById(R.id.id_content)).getText().toString());
		// A 100 ms wait proves no screen starts before the user confirms; the pay screen must come
		// only from sureBtn.
		assertNull(AppRun.nextStarted(100));
		popup().getContentView().findViewById(R.id.sureBtn).performClick();
		PayMoneySelecyActivity pay = AppRun.followTo(video, PayMoneySelecyActivity.class, 5000);

		// The test's own call gives paid time; back from recharging, the tap plays.
		CameraRoutes.givePaidTime(server, CameraRun.userId("13915000401"), 30);
		// Finishing the pay screen and going back resumes the video screen, so the same cameras
		// list can be tapped again.
		pay.finish();
		AppRun.back(pay, video);
		SchoolVideoTest.tap(cameras, "教室");
		VideoViewPlayingActivity player = AppRun.followTo(video, VideoViewPlayingActivity.class, 5000);
		// Playback is judged by comparing the url the stub server stored on the camera with what
		// CameraRun reports the player is playing.
		assertTrue(AppRun.idleUntil(() -> camera.get("url").getAsString().equals(CameraRun.playing(player)), 5000));
	}

	@Test
	public void withNoTimeWhereTheSchoolPaysATapSaysContactTheSchool() throws Exception {
		long[] school = SchoolVideoTest.schoolWithClass(true);
		CameraRoutes.addClassCamera(AppRun.server(), school[0], school[1], "教室", true, true, true);
		SchoolVideoActivity video = SchoolVideoTest.schoolVideo(CameraRun.parentInClass("13915000402", school[1]));
		ListView cameras = SchoolVideoTest.cameras(video, 1);

		SchoolVideoTest.tap(cameras, "教室");
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "对不起，您的直播服务已到期，请联系学校代理进行充值！".equals(String.valueOf(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
		// The school case must neither raise the recharge popup nor start any screen.
		assertTrue(popup() == null || !popup().isShowing());
		assertNull(AppRun.nextStarted(100));
	}
}
