/*
 * Tests MyCameraInfoListActivity, reached from the My tab, against cameras added to the stub
 * server for the logged-in user. myCameras opens the screen, and list waits for the expected
 * number of rows, so each test starts from a loaded list; operation then drives the long-press
 * menu. Checks cover the row texts, playback of the camera's RtmpUrl, renaming and deleting as
 * seen on both the server row and the adapter, and the toasts that stop a tap on a stopped or
 * offline camera.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.MyTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import stubserver.CameraRoutes;

/** My cameras, from the My tab: listed by owner, renamed or deleted by a long press, played by a tap. */
@RunWith(RobolectricTestRunner.class)
public class MyCamerasTest {

	static MyCameraInfoListActivity myCameras(CaiHongMainActivity main) throws Exception {
		MyTabTest.myTab(main).findViewById(R.id.ll_my_camera).performClick();
		return AppRun.followTo(main, MyCameraInfoListActivity.class, 5000);
	}

	static ListView list(MyCameraInfoListActivity screen, int rows) throws InterruptedException {
		ListView cameras = screen.findViewById(R.id.camera_listview);
		// Rows arrive from the server after launch, so this waits for the count to equal rows and
		// fails if it doesn't within 5000 ms.
		assertTrue(AppRun.idleUntil(() -> cameras.getAdapter().getCount() == rows, 5000));
		return cameras;
	}

	@Test
	public void myCamerasAreListedAndATapPlaysOne() throws Exception {
		CaiHongMainActivity main = AppRun.login("13915000001", "secret1");
		// The owner is the logged-in user's id as a string, so the camera is listed as theirs; the
		// last flag true gives an online camera, while the camera added with false in the last
		// test is refused as offline.
		JsonObject camera = CameraRoutes.addCamera(AppRun.server(), "personal", "" + CameraRun.userId("13915000001"),
				"private", null, "客厅", true);
		// Set before the tap that plays; PlayerTest shows that network(false) makes the player ask
		// about mobile data first.
		CameraRun.network(true);

		MyCameraInfoListActivity screen = myCameras(main);
		ListView cameras = list(screen, 1);
		// getView with no view to reuse builds a fresh row, whose texts show the camera name and
		// its online status.
		View row = cameras.getAdapter().getView(0, null, cameras);
		assertEquals("客厅", ((TextView) row.findViewById(R.id.tv_cameradescr)).getText().toString());
		assertEquals(screen.getString(R.string.camera_status_online),
				((TextView) row.findViewById(R.id.tv_camera_status)).getText().toString());

		cameras.performItemClick(null, 0, 0);
		VideoViewPlayingActivity player = AppRun.followTo(screen, VideoViewPlayingActivity.class, 5000);
		assertEquals(camera.get("RtmpUrl").getAsString(), CameraRun.playing(player));
	}

	@Test
	public void aLongPressRenamesOrDeletesTheCamera() throws Exception {
		CaiHongMainActivity main = AppRun.login("13915000002", "secret1");
		AppServer server = AppRun.server();
		JsonObject camera = CameraRoutes.addCamera(server, "personal", "" + CameraRun.userId("13915000002"), "private",
				null, "客厅", true);
		MyCameraInfoListActivity screen = myCameras(main);
		ListView cameras = list(screen, 1);

		operation(cameras, 0);
		Dialog rename = ShadowDialog.getLatestDialog();
		TextView name = rename.findViewById(R.id.et_input_name);
		assertEquals("客厅", name.getText().toString());
		// An empty name is not sent.
		name.setText("");
		rename.findViewById(R.id.tv_modify_sure).performClick();
		assertTrue(AppRun.toastShows(screen.getString(R.string.content_is_null), 1000));
		name.setText("卧室");
		rename.findViewById(R.id.tv_modify_sure).performClick();
		assertTrue(AppRun.toastShows("修改相机名称成功！", 5000));
		// The JsonObject from addCamera is read after the rename, and it shows the server's
		// change; the adapter's item carries the new name as well.
		assertEquals("卧室", camera.get("camera_name").getAsString());
		assertEquals("卧室", ((CameraListAdapter) cameras.getAdapter()).getItem(0).desc);

		// Deleting shows its toast, empties the adapter and removes the server row, so find
		// returns null.
		operation(cameras, 1);
		assertTrue(AppRun.toastShows("删除相机成功！", 5000));
		assertEquals(0, cameras.getAdapter().getCount());
		assertNull(server.find("cameras", "camera_id", camera.get("camera_id").getAsString()));
	}

	/** Long-presses the first row and picks the operation (0 rename, 1 delete). */
	private static void operation(ListView cameras, int which) throws InterruptedException {
		// The listener is called directly for position 0 with no view, so operation always acts on
		// the first row, and which only chooses the menu item.
		cameras.getOnItemLongClickListener().onItemLongClick(cameras, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(which);
		// The condition never holds, so the call just lets pending work run for 50 ms; its result
		// is ignored, and callers then wait for the toast themselves.
		AppRun.idleUntil(() -> false, 50);
	}

	@Test
	public void aTapPlaysOnlyAnAvailableOnlineCamera() throws Exception {
		CaiHongMainActivity main = AppRun.login("13915000003", "secret1");
		AppServer server = AppRun.server();
		String owner = "" + CameraRun.userId("13915000003");
		// setCameraState with false then true marks the first camera stopped, so its tap gives
		// camera_live_hasstoped; the second camera is added with the last flag false, so its tap
		// gives camera_status_2.
		CameraRoutes.setCameraState(server, CameraRoutes.addCamera(server, "personal", owner, "private", null, "停用", true)
				.get("camera_id").getAsString(), false, true);
		CameraRoutes.addCamera(server, "personal", owner, "private", null, "离线", false);
		MyCameraInfoListActivity screen = myCameras(main);
		ListView cameras = list(screen, 2);

		String[] messages = { screen.getString(R.string.camera_live_hasstoped), screen.getString(R.string.camera_status_2) };
		for (int i = 0; i < 2; i++) {
			CameraListAdapter adapter = (CameraListAdapter) cameras.getAdapter();
			// Row order isn't fixed, so the row is chosen by the first item's name: if item 0 is
			// the camera wanted this round, tap 0, otherwise 1.
			int row = adapter.getItem(0).desc.equals(i == 0 ? "停用" : "离线") ? 0 : 1;
			cameras.performItemClick(null, row, 0);
			assertTrue(AppRun.toastShows(messages[i], 1000));
			// A refused tap must start no screen.
			assertNull(AppRun.nextStarted(200));
		}
	}
}
