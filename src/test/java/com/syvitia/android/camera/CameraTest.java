package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.ui.SendAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import stubserver.AppServer;

/** The in-app camera: shots go where the screen that opened it (its camera_tag) wants them. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void untaggedShotsArePublishedAsAnAlbum() throws Exception {
		AppServer server = AppRun.server();
		AppRun.login("13910000006", "secret");
		CameraActivity camera = camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
		shoot(camera, "1/30");
		shoot(camera, "2/30");
		AppRun.click(camera, R.id.camera_save);
		SendAlbumActivity send = AppRun.followTo(camera, SendAlbumActivity.class, 10000);
		AppRun.type(send, R.id.et_album_describe, "我拍的10f");
		AppRun.click(send, R.id.tv_send_album);
		assertTrue(AppRun.toastShows(send.getString(R.string.send_album_success), 10000));
		JsonObject album = server.find("albums", "text", "我拍的10f");
		assertTrue(album.get("published").getAsBoolean());
		assertEquals(2, album.getAsJsonArray("data").size());
		// The camera closes with it.
		assertTrue(camera.isFinishing());
	}

	/** The phone's back camera, as Robolectric's camera shadow gives it, behind the screen's surface. */
	static CameraActivity camera(Intent intent) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraActivity camera = AppRun.launch(intent);
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
		}
		return camera;
	}

	/** Takes a picture; waits until the count shows it. */
	static void shoot(Activity camera, String count) throws Exception {
		AppRun.click(camera, R.id.capture);
		assertTrue(AppRun.idleUntil(() -> count.equals(((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText().toString()), 10000));
	}
}
