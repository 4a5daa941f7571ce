/*
 * Drives CameraActivity under Robolectric and checks where its shots end up, which the intent's
 * camera_tag and available_count extras decide. Untagged shots go on to SendAlbumActivity and
 * become a published album on the stub server. The certification and homework tags hand file paths
 * back as the activity result, and the public channel tag opens PublishContentActivity. The video
 * and album buttons lead to the recorder and the local photo picker. Every camera test launches
 * through camera(), which registers a back camera before launch and then reports the preview
 * surface as created, and takes pictures through shoot(), which waits for the counter text; the
 * last two tests start MyLocalPhotosActivity directly, with photos put in place through
 * PhonePictures.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.PhonePictures;
import com.syvitia.android.db.common.Image;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.publicchannel.ExtraData;
import com.syvitia.android.publicchannel.PublishContentActivity;
import com.syvitia.android.ui.LocalPhotosActivity;
import com.syvitia.android.ui.MediaRecorderActivity;
import com.syvitia.android.ui.MyLocalPhotosActivity;
import com.syvitia.android.ui.SendAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/** The in-app camera: shots go where the screen that opened it (its camera_tag) wants them. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void untaggedShotsArePublishedAsAnAlbum() throws Exception {
		AppServer server = AppRun.server();
		AppRun.login("13910000006", "secret");
		CameraActivity camera = camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
		// The counter reads taken/limit; with no available_count extra the limit shown is 30, so
		// the first shot must turn it into 1/30 before the next click.
		shoot(camera, "1/30");
		shoot(camera, "2/30");
		// Two shots and a save move on to SendAlbumActivity; the 10000 passed to followTo is the
		// time allowed for it to start.
		AppRun.click(camera, R.id.camera_save);
		SendAlbumActivity send = AppRun.followTo(camera, SendAlbumActivity.class, 10000);
		AppRun.type(send, R.id.et_album_describe, "我拍的10f");
		AppRun.click(send, R.id.tv_send_album);
		// Success is judged twice: by the toast text, then by the album the stub server stored
		// under the typed description, which must be published and hold one data entry per shot, 2
		// here.
		assertTrue(AppRun.toastShows(send.getString(R.string.send_album_success), 10000));
		JsonObject album = server.find("albums", "text", "我拍的10f");
		assertTrue(album.get("published").getAsBoolean());
		assertEquals(2, album.getAsJsonArray("data").size());
		// The camera closes with it.
		assertTrue(camera.isFinishing());
	}

	@Test
	public void homeworkAndCertificationGetTheShotsBack() throws Exception {
		AppRun.login("13910000007", "secret");
		// Certification (SendMessage's picture cell): one picture, back as soon as it is taken.
		Intent certification = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		certification.putExtra("camera_tag", "CertificationMessageActivity");
		certification.putExtra("available_count", 1);
		CameraActivity camera = camera(certification);
		// With a limit of 1 the save and video buttons are hidden, so the shot itself is the only
		// way out: reaching 1/1 finishes the activity without any save click.
		assertEquals(View.GONE, camera.findViewById(R.id.camera_save).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.video_button).getVisibility());
		shoot(camera, "1/1");
		assertShotsReturned(camera, 1);

		// Homework (SolutionHomeWorkActivity): up to three; saving earlier gives what was taken.
		Intent homework = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		homework.putExtra("camera_tag", "PostHomeWorkActivity");
		homework.putExtra("available_count", 3);
		camera = camera(homework);
		shoot(camera, "1/3");
		shoot(camera, "2/3");
		// Two of three taken does not end the screen; only the save click returns the two paths.
		assertFalse(camera.isFinishing());
		AppRun.click(camera, R.id.camera_save);
		assertShotsReturned(camera, 2);
	}

	@Test
	public void publicChannelShotsOpenThePublishScreen() throws Exception {
		AppRun.login("13910000008", "secret");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
		intent.putExtra("camera_tag", "publicchannel_photo");
		intent.putExtra("available_count", 9);
		CameraActivity camera = camera(intent);
		shoot(camera, "1/9");
		AppRun.click(camera, R.id.camera_save);
		// Only the started intent is checked, not a running PublishContentActivity; its ExtraData
		// must be of type image with one path for the one shot.
		Intent publish = AppRun.nextStarted(5000);
		assertEquals(PublishContentActivity.class.getName(), publish.getComponent().getClassName());
		ExtraData data = (ExtraData) publish.getSerializableExtra("publicchannel_content");
		assertEquals("image", data.getType());
		assertEquals(1, data.getImagePaths().size());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void videoButtonLeavesTheShotsForTheRecorder() throws Exception {
		AppRun.login("13910000009", "secret");
		CameraActivity camera = camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
		shoot(camera, "1/30");
		// Clicking video with a shot already taken does not switch straight away; the dialog must
		// be answered with the positive button before MediaRecorderActivity starts and the camera
		// finishes.
		AppRun.click(camera, R.id.video_button);
		// The shots are not saved: the user is asked first.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MediaRecorderActivity recorder = AppRun.followTo(camera, MediaRecorderActivity.class, 5000);
		assertTrue(camera.isFinishing());
		// Two clicks on the record button are what bring up SendAlbumActivity, carrying a video
		// path that ends in .mp4.
		AppRun.click(recorder, R.id.iv_record);
		AppRun.click(recorder, R.id.iv_record);
		Intent send = AppRun.nextStarted(5000);
		assertEquals(SendAlbumActivity.class.getName(), send.getComponent().getClassName());
		assertTrue(send.getStringExtra("album_media_video_path").endsWith(".mp4"));
	}

	@Test
	public void albumButtonAddsPickedLocalPhotos() throws Exception {
		AppRun.login("13910000010", "secret");
		// An empty file is enough here, since the picker only has to list it; PhonePictures.show
		// hands its path on, so the grid should end up with exactly one item.
		File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera/a10.jpg");
		local.getParentFile().mkdirs();
		local.createNewFile();
		PhonePictures.show(local.getAbsolutePath());

		CameraActivity camera = camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
		shoot(camera, "1/30");
		AppRun.click(camera, R.id.camera_goto_localalbum);
		LocalPhotosActivity picker = AppRun.followTo(camera, LocalPhotosActivity.class, 5000);
		GridView grid = (GridView) picker.findViewById(R.id.gv_local_photos);
		// The grid's adapter is filled after launch, so the wait checks both that it exists and
		// that it holds the one photo.
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		grid.performItemClick(null, 0, 0);
		AppRun.click(picker, R.id.sure);
		// Back on the camera, the counter adds the picked photo to the shot: one taken plus one
		// picked gives 2/30.
		AppRun.back(picker, camera);
		assertEquals("2/30", ((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText().toString());
	}

	@Test
	public void chatPhotoIsPickedResized() throws Exception {
		AppRun.login("13910000011", "secret");
		File local = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera/b10.png");
		local.getParentFile().mkdirs();
		// Unlike the album test, this writes a real 40 by 30 PNG, since the result checked below
		// carries the picture's width.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", local);
		PhonePictures.show(local.getAbsolutePath());
		// As the group chat's photo button opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocalPhotosActivity.class);
		intent.putStringArrayListExtra("camera_already_has_photo", new ArrayList<String>());
		MyLocalPhotosActivity picker = AppRun.launch(intent);
		GridView grid = (GridView) picker.findViewById(R.id.gv_local_photos);
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		grid.performItemClick(null, 0, 0);
		AppRun.click(picker, R.id.sure);
		assertTrue(AppRun.idleUntil(picker::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The pick comes back as RESULT_OK with a serialized Image under the key image; its local
		// file must exist and its width must stay 40.
		Image image = (Image) shadowOf(picker).getResultIntent().getSerializableExtra("image");
		assertTrue(new File(image.getLocalpath()).exists());
		assertEquals(40, image.getWidth().intValue());
	}

	/** A phone without photos: the picker opens with no photos and one folder, all photos, empty. */
	@Test
	public void pickerOnAPhoneWithoutPhotosOpensEmpty() throws Exception {
		AppRun.login("13910000019", "secret");
		// Called with no paths, so the phone shows no pictures at all.
		PhonePictures.show();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLocalPhotosActivity.class);
		intent.putStringArrayListExtra("camera_already_has_photo", new ArrayList<String>());
		MyLocalPhotosActivity picker = AppRun.launch(intent);
		GridView grid = (GridView) picker.findViewById(R.id.gv_local_photos);
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null, 5000));
		assertEquals(0, grid.getAdapter().getCount());
		ListView folders = (ListView) picker.findViewById(R.id.lv_local_photo_dir);
		// Even with no pictures, the folder list holds one row.
		assertEquals(1, folders.getAdapter().getCount());
	}

	static void assertShotsReturned(CameraActivity camera, int count) {
		// The camera must already be finishing with RESULT_OK; the paths come back as a string
		// list under sendnotice_insert_pics, exactly count long, each naming a file that exists.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		List<String> shots = shadowOf(camera).getResultIntent().getStringArrayListExtra("sendnotice_insert_pics");
		assertEquals(count, shots.size());
		for (String shot : shots) {
			assertTrue(new File(shot).exists());
		}
	}

	/** The phone's back camera, as Robolectric's camera shadow gives it, behind the screen's surface. */
	static CameraActivity camera(Intent intent) throws Exception {
		// Camera 0 is registered as back-facing before the launch, so the camera info is already
		// there when the activity starts.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraActivity camera = AppRun.launch(intent);
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceview);
		// Robolectric's fake surface holder never reports a surface on its own, so each callback
		// the activity added to it is told by hand that the surface exists; without this the
		// activity would never get its surfaceCreated call.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
		}
		return camera;
	}

	/** Takes a picture; waits until the count shows it. */
	static void shoot(Activity camera, String count) throws Exception {
		AppRun.click(camera, R.id.capture);
		// count is the whole counter text, such as 2/30, so a shoot call returns only once that
		// shot is counted, and the next shot starts from a settled screen; a counter that never
		// reaches it fails the assertion after 10000 ms.
		assertTrue(AppRun.idleUntil(() -> count.equals(((TextView) camera.findViewById(R.id.camera_leftpiccount)).getText().toString()), 10000));
	}
}
