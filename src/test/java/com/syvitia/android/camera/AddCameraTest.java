/*
 * Robolectric tests of adding a camera through the stub server. addScreen walks from My cameras
 * through the type and operation screens to the add screen. There the id is typed, or is filled in
 * from a QR code that frame draws into a fake camera preview. The tests check that the id is
 * trimmed, that a blank or repeated id is refused, and that a seller can add a public camera owned
 * by the shop, reading the server's cameras table each time.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.add.CamOperateActivity;
import com.syvitia.android.camera.add.CamTypeListActivity;
import com.syvitia.android.camera.add.QYCamMessageActivity;
import com.syvitia.android.camera.add.scanqrcode.ScanQRCodeActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.AppServer;
import stubserver.ChannelRoutes;

/** Adding a camera from My cameras: by its typed id or by its scanned QR code. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	/** From My cameras to the add screen, through the type and operation screens. */
	static QYCamMessageActivity addScreen(MyCameraInfoListActivity list) throws Exception {
		// The choices cam_item_1 and operate_item_2 are the path that leads to
		// QYCamMessageActivity; each step waits up to 5 s for the next screen.
		AppRun.click(list, R.id.add_filter);
		CamTypeListActivity types = AppRun.followTo(list, CamTypeListActivity.class, 5000);
		AppRun.click(types, R.id.cam_item_1);
		CamOperateActivity operate = AppRun.followTo(types, CamOperateActivity.class, 5000);
		AppRun.click(operate, R.id.operate_item_2);
		return AppRun.followTo(operate, QYCamMessageActivity.class, 5000);
	}

	@Test
	public void aTypedCameraIsAddedAndShowsInTheList() throws Exception {
		CaiHongMainActivity main = AppRun.login("13915000101", "secret1");
		MyCameraInfoListActivity list = MyCamerasTest.myCameras(main);
		QYCamMessageActivity add = addScreen(list);

		// The id is typed with spaces on both sides; the stored id below must be trimmed.
		AppRun.type(add, R.id.ed_cam_id, " QY1510101 ");
		AppRun.type(add, R.id.ed_cam_desc, "门口");
		AppRun.click(add, R.id.bt_add_qycam_msg);
		assertTrue(AppRun.toastShows("添加相机成功！", 5000));

		AppRun.click(add, R.id.back);
		// Back on My cameras, the list is expected to hold exactly the new camera.
		AppRun.back(add, list);
		ListView cameras = MyCamerasTest.list(list, 1);
		CameraListAdapter adapter = (CameraListAdapter) cameras.getAdapter();
		assertEquals("QY1510101", adapter.getItem(0).device_id);
		assertEquals("门口", adapter.getItem(0).desc);
	}

	@Test
	public void aScannedCodeGivesTheId() throws Exception {
		AppRun.login("13915000102", "secret1");
		QYCamMessageActivity add = AppRun.launch(QYCamMessageActivity.class);
		AppRun.click(add, R.id.iv_scan_qrcode);
		ScanQRCodeActivity scan = AppRun.followTo(add, ScanQRCodeActivity.class, 1000);

		// The camera's preview shows the code on the camera's label.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		// The frame is built at the preview size the camera reports, so its byte length matches
		// what the scanner expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame("QY1510102", size.width, size.height));
		assertTrue(AppRun.idleUntil(scan::isFinishing, 5000));
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		// Robolectric does not pass a finished activity's result on by itself, so it is handed to
		// the add screen as onActivityResult would receive it.
		shadowOf(add).receiveResult(scan.getIntent(), Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		AppRun.back(scan, add);
		assertEquals("QY1510102", ((android.widget.TextView) add.findViewById(R.id.ed_cam_id)).getText().toString());

		AppRun.click(add, R.id.bt_add_qycam_msg);
		assertTrue(AppRun.toastShows("添加相机成功！", 5000));
		JsonObject camera1 = AppRun.server().find("cameras", "camera_id", "QY1510102");
		// The owner id is compared as text, since the table's value is read as a string.
		assertEquals(String.valueOf(CameraRun.userId("13915000102")), camera1.get("owner_id").getAsString());
	}

	/** An NV21 preview frame showing the QR code of the text on white. */
	static byte[] frame(String text, int width, int height) throws Exception {
		// The requested side of the code is half the frame height; the writer's actual matrix size
		// is read back from the BitMatrix below.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
		// NV21 holds width*height luma bytes followed by width*height/2 interleaved chroma bytes;
		// a 640x480 frame is 460800 bytes, of which 307200 are luma.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 0xff makes the whole picture white.
		Arrays.fill(frame, (byte) 0xff);
		// Chroma 0x80 is the neutral value, so the frame has no colour cast.
		Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
		// The code is centred; with a 640x480 frame and a 240-wide matrix, left is 200 and top is
		// 120.
		int left = (width - code.getWidth()) / 2;
		int top = (height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module sets that pixel's luma to 0, black.
					frame[(top + y) * width + left + x] = 0;
				}
			}
		}
		return frame;
	}

	@Test
	public void anEmptyOrTakenIdIsRefusedAndASellerAddsTheShopsCamera() throws Exception {
		AppRun.login("13915000103", "secret1");
		AppServer server = AppRun.server();
		long userId = CameraRun.userId("13915000103");
		// The user becomes a verified seller only on the server; the app learns of it after
		// restarting below.
		ChannelRoutes.addSeller(server, userId, "小店", "", 0, 0, "pass_verify");
		AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		// The main screen fetches the profile, now a seller's.
		assertTrue(AppRun.idleUntil(() -> AppContext.getInstance().mAccountManager.getAPPAccount().gettype().contains("seller")
				&& AppContext.getInstance().mAccountManager.getSeller() != null, 5000));
		QYCamMessageActivity add = AppRun.launch(QYCamMessageActivity.class);
		// The row count is taken first, so refused adds can be shown to store nothing.
		int cameras = server.table("cameras").size();

		AppRun.type(add, R.id.ed_cam_id, "  ");
		AppRun.click(add, R.id.bt_add_qycam_msg);
		assertTrue(AppRun.toastShows("请输入正确的相机ID！", 1000));
		assertEquals(cameras, server.table("cameras").size());

		Spinner owner = add.findViewById(R.id.sp_classid);
		// A seller gets two owner choices, and index 1 adds the camera for the shop, as the
		// owner_type check confirms.
		assertEquals(2, owner.getCount());
		owner.setSelection(1);
		AppRun.type(add, R.id.ed_cam_id, "QY1510103");
		AppRun.click(add, R.id.bt_add_qycam_msg);
		assertTrue(AppRun.toastShows("添加相机成功！", 5000));
		JsonObject camera = server.find("cameras", "camera_id", "QY1510103");
		assertNotNull(camera);
		assertEquals("seller", camera.get("owner_type").getAsString());
		assertEquals("public", camera.get("public_level").getAsString());

		// The same id is sent again and refused, and the count grows by one only.
		AppRun.click(add, R.id.bt_add_qycam_msg);
		assertTrue(AppRun.toastShows("该相机已被添加", 5000));
		assertEquals(cameras + 1, server.table("cameras").size());

		// My cameras lists the shop's public cameras too.
		MyCameraInfoListActivity list = AppRun.launch(MyCameraInfoListActivity.class);
		assertEquals("QY1510103", ((CameraListAdapter) MyCamerasTest.list(list, 1).getAdapter()).getItem(0).device_id);
	}
}
