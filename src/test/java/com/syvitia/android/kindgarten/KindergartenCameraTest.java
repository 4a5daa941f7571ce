/*
 * Robolectric tests cover a kindergarten's cameras screen, reached through the map and the details
 * screen with the phone on Wi-Fi. Cameras are seeded through CameraRoutes with a visibility and an
 * online flag. The tests check which cameras are listed, which one the player loads and whether it
 * starts, and how the row buttons change when another camera is chosen. open, player and text are
 * the shared helpers for reaching the screen and reading its views.
 */
package com.syvitia.android.kindgarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.kindergartenmap.KindergartenCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.CameraRoutes;
import stubserver.MapRoutes;

/** A kindergarten's public cameras, opened from its details. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenCameraTest {

	/**
	 * The VideoView is the first child of the holder inside the standard player view; tests read
	 * its shadow for the path and the play state.
	 */
	static VideoView player(Activity cameras) {
		View standard = cameras.findViewById(R.id.mVideoStander);
		return (VideoView) ((android.view.ViewGroup) standard.findViewById(R.id.mVideoHolder)).getChildAt(0);
	}

	/**
	 * Reads the text of one view inside the row at the given position, as MapRun.row returns it.
	 */
	static String text(RecyclerView list, int position, int id) {
		return ((TextView) MapRun.row(list, position).findViewById(id)).getText().toString();
	}

	/** The cameras screen of the nearest kindergarten, from its details; the phone is on Wi-Fi. */
	static Activity open(String mobile, double latitude, double longitude, String name) throws Exception {
		// The active network is set before the details open, so every later step runs with a
		// connected Wi-Fi network.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity detail = KindergartenDetailTest.open(mobile, latitude, longitude, name);
		// The camera button must be visible here; the details test shows it hidden for a school
		// with no cameras.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_open_camare_btn).getVisibility());
		AppRun.click(detail, R.id.id_open_camare_btn);
		// The click does not launch the cameras screen itself; the started intent is checked for
		// its class and then launched.
		Intent intent = AppRun.nextStarted(1000);
		assertEquals(KindergartenCameraActivity.class.getName(), intent.getComponent().getClassName());
		return AppRun.launch(intent);
	}

	@Test
	public void itsPublicCamerasAreListedAndTheFirstOnlineOnePlays() throws Exception {
		JsonObject school = MapRoutes.addKindergarten(AppRun.server(), "晨星幼儿园", "湘江路1号", "", 112.9, 28.2);
		String id = school.get("school_id").getAsString();
		// Of three cameras, two are public and one has visibility "school"; only the two public
		// ones must be listed, in the order added.
		JsonObject gate = CameraRoutes.addCamera(AppRun.server(), "school", id, "public", null, "大门", true);
		CameraRoutes.addCamera(AppRun.server(), "school", id, "public", null, "操场", false);
		CameraRoutes.addCamera(AppRun.server(), "school", id, "school", null, "教室", true);
		Activity cameras = open("13914000021", 28.2, 112.9, "晨星幼儿园");

		RecyclerView list = cameras.findViewById(R.id.id_recycle_view);
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
		assertEquals("大门", text(list, 0, R.id.id_camera_address));
		assertEquals("操场", text(list, 1, R.id.id_camera_address));
		// The first row is online, so it plays at once, its button says it is playing, and the
		// player's path is that camera's RtmpUrl.
		assertEquals("正在播放", text(list, 0, R.id.id_open_now_btn));
		ShadowVideoView video = shadowOf(player(cameras));
		assertEquals(gate.get("RtmpUrl").getAsString(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void anotherOnlineCameraTakesThePlayerAnOfflineOneIsRefused() throws Exception {
		JsonObject school = MapRoutes.addKindergarten(AppRun.server(), "白鹭幼儿园", "鼓浪路1号", "", 118.1, 24.5);
		String id = school.get("school_id").getAsString();
		JsonObject hall = CameraRoutes.addCamera(AppRun.server(), "school", id, "public", null, "大厅", false);
		JsonObject yard = CameraRoutes.addCamera(AppRun.server(), "school", id, "public", null, "院子", true);
		CameraRoutes.addCamera(AppRun.server(), "school", id, "public", null, "食堂", false);
		Activity cameras = open("13914000022", 24.5, 118.1, "白鹭幼儿园");
		RecyclerView list = cameras.findViewById(R.id.id_recycle_view);
		// All three cameras are public, so all three rows are listed.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 3, 10000));

		// The first one is offline: shown, not played.
		ShadowVideoView video = shadowOf(player(cameras));
		assertEquals(hall.get("RtmpUrl").getAsString(), video.getVideoPath());
		// The first camera is offline: the player takes its path but must not be in the START
		// state.
		assertTrue(video.getCurrentVideoState() != ShadowVideoView.START);

		// Choosing the online second camera moves the player to its path and starts it. It also
		// swaps the labels: row 1 now says playing and row 0 goes back to watch now.
		MapRun.row(list, 1).findViewById(R.id.id_open_now_btn).performClick();
		assertEquals(yard.get("RtmpUrl").getAsString(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals("正在播放", text(list, 1, R.id.id_open_now_btn));
		assertEquals("立即观看", text(list, 0, R.id.id_open_now_btn));

		MapRun.row(list, 2).findViewById(R.id.id_open_now_btn).performClick();
		// The third camera is offline, so a toast refuses it and the player and row labels stay on
		// the second camera.
		assertTrue(AppRun.toastShows("相机处于离线状态，暂时无法播放", 1000));
		assertEquals(yard.get("RtmpUrl").getAsString(), video.getVideoPath());
		assertEquals("正在播放", text(list, 1, R.id.id_open_now_btn));
	}
}
