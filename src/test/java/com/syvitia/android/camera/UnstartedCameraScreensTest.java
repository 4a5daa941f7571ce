/*
 * Starts camera screens straight from their intents and checks that each works. The classing
 * camera list offers a recharge before it plays full screen, the camera info list and the seller
 * camera list play their cameras, and the setting type list opens the WiFi setups and the add
 * screen. Class cameras play their url field and other cameras their RtmpUrl. Server rows come
 * from CameraRoutes, ChannelRoutes and SchoolVideoTest.schoolWithClass, and tapRow clicks a row
 * found by its visible text.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.add.CamSettingTypeListActivity;
import com.syvitia.android.camera.add.QYCamMessageActivity;
import com.syvitia.android.camera.setting.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.camera.setting.wifi.SettingWIFIActivity;
import com.syvitia.android.home.R;
import com.syvitia.android.pay.PayMoneySelecyActivity;
import com.syvitia.android.school.classing.ClassingCameraActivity;
import com.syvitia.android.school.classing.VideoFullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.AppServer;
import stubserver.CameraRoutes;
import stubserver.ChannelRoutes;

/** Camera screens the app declares but does not start from its own screens: they work when started with their intents. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedCameraScreensTest {

	/** Taps the row showing the text. */
	static void tapRow(Activity screen, String text) {
		// Finds the TextView with the text anywhere on the screen, then climbs its parents to the
		// view with id mRootView and clicks that one.
		View row = CameraRun.find(screen.getWindow().getDecorView(), TextView.class, text);
		while (row.getId() != R.id.mRootView) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	@Test
	public void classingCamerasOfferRechargeThenPlayFullScreen() throws Exception {
		long[] school = SchoolVideoTest.schoolWithClass(false);
		AppServer server = AppRun.server();
		JsonObject camera = CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		JsonObject yard = CameraRoutes.addCamera(server, "school", "" + school[0], "class", "" + school[1], "操场", true);
		CameraRun.parentInClass("13915000601", school[1]);
		ClassingCameraActivity classing;
		// The list's pull header exists once the list has drawn itself, which on a phone comes before
		// any answer from the network: the server (whose rows are read under its lock) holds its
		// answers until then, as Robolectric runs answers between the steps of a screen's start.
		synchronized (server) {
			classing = AppRun.launch(ClassingCameraActivity.class);
			// Idling 100 ms while still holding the lock lets the screen draw; answers come only
			// after the block ends.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Both rows are found by their text, not by adapter position.
		assertTrue(AppRun.idleUntil(() -> CameraRun.find(classing.getWindow().getDecorView(), TextView.class, "操场") != null
				&& CameraRun.find(classing.getWindow().getDecorView(), TextView.class, "教室") != null, 5000));

		tapRow(classing, "教室");
		// There is no viewing time yet, so tapping the class camera brings up the popup from
		// ViewingTimeTest, and its sureBtn leads to PayMoneySelecyActivity.
		assertTrue(AppRun.idleUntil(() -> ViewingTimeTest.popup() != null && ViewingTimeTest.popup().isShowing(), 5000));
		ViewingTimeTest.popup().getContentView().findViewById(R.id.sureBtn).performClick();
		PayMoneySelecyActivity pay = AppRun.followTo(classing, PayMoneySelecyActivity.class, 5000);
		// The time is granted on the server while the pay screen is open, so the check made on
		// return finds it; status is a private field read by reflection.
		CameraRoutes.givePaidTime(server, CameraRun.userId("13915000601"), 30);
		pay.finish();
		AppRun.back(pay, classing);
		// Back from recharging, the screen checks the viewing time again.
		assertTrue(AppRun.idleUntil(() -> ReflectionHelpers.<Boolean>getField(classing, "status"), 5000));

		tapRow(classing, "教室");
		VideoFullScreenActivity full = AppRun.followTo(classing, VideoFullScreenActivity.class, 5000);
		// The class camera plays its url; the yard camera, added through addCamera, plays its
		// RtmpUrl.
		assertTrue(AppRun.idleUntil(() -> camera.get("url").getAsString().equals(CameraRun.playing(full)), 5000));
		full.finish();
		AppRun.back(full, classing);
		tapRow(classing, "操场");
		VideoFullScreenActivity yardFull = AppRun.followTo(classing, VideoFullScreenActivity.class, 5000);
		assertTrue(AppRun.idleUntil(() -> yard.get("RtmpUrl").getAsString().equals(CameraRun.playing(yardFull)), 5000));
	}

	@Test
	public void cameraInfoListPlaysAClassCameraWithViewingTime() throws Exception {
		long[] school = SchoolVideoTest.schoolWithClass(false);
		AppServer server = AppRun.server();
		JsonObject camera = CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		CameraRun.parentInClass("13915000602", school[1]);
		// With paid time and network(true), the tap plays without a popup or a question.
		CameraRoutes.givePaidTime(server, CameraRun.userId("13915000602"), 30);
		CameraRun.network(true);
		CameraInfoListActvity list = AppRun.launch(CameraInfoListActvity.class);
		ListView cameras = list.findViewById(R.id.camera_listview);
		assertTrue(AppRun.idleUntil(() -> cameras.getAdapter().getCount() == 1, 5000));

		cameras.performItemClick(null, 0, 0);
		VideoViewPlayingActivity player = AppRun.followTo(list, VideoViewPlayingActivity.class, 5000);
		assertTrue(AppRun.idleUntil(() -> camera.get("url").getAsString().equals(CameraRun.playing(player)), 5000));
	}

	@Test
	public void sellerCamerasListTheShopsPublicCameras() throws Exception {
		AppRun.login("13915000603", "secret1");
		AppServer server = AppRun.server();
		// The seller is added for this user with the status pass_verify, and its id owns both
		// cameras below.
		String seller = ChannelRoutes.addSeller(server, CameraRun.userId("13915000603"), "小店", "", 0, 0, "pass_verify")
				.get("id").getAsString();
		JsonObject shop = CameraRoutes.addCamera(server, "seller", seller, "public", null, "店内", true);
		CameraRoutes.addCamera(server, "seller", seller, "private", null, "仓库", true);
		CameraRun.network(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerCameraInfoListActivity.class);
		intent.putExtra("blog_seller_id", seller);
		SellerCameraInfoListActivity list = AppRun.launch(intent);
		ListView cameras = list.findViewById(R.id.camera_listview);
		// Only the public camera is listed, so there is one row, named 店内; the private one is left
		// out.
		assertTrue(AppRun.idleUntil(() -> cameras.getAdapter().getCount() == 1, 5000));
		assertEquals("店内", ((CameraListAdapter) cameras.getAdapter()).getItem(0).desc);

		cameras.performItemClick(null, 0, 0);
		VideoViewPlayingActivity player = AppRun.followTo(list, VideoViewPlayingActivity.class, 5000);
		assertEquals(shop.get("RtmpUrl").getAsString(), CameraRun.playing(player));
	}

	@Test
	public void camSettingTypesOpenTheWifiSetupsAndTheAddScreen() throws Exception {
		AppRun.server();
		// items and screens pair by index: each item's click must start the screen at the same
		// index.
		int[] items = { R.id.cam_item_1, R.id.cam_item_2 };
		Class<?>[] screens = { SettingWIFIActivity.class, WIFIQRCodeStartActivity.class };
		CamSettingTypeListActivity types = AppRun.launch(CamSettingTypeListActivity.class);
		for (int i = 0; i < items.length; i++) {
			AppRun.click(types, items[i]);
			assertEquals(screens[i].getName(), AppRun.nextStarted(1000).getComponent().getClassName());
		}
		// The add item starts QYCamMessageActivity and finishes the type list.
		AppRun.click(types, R.id.add_filter);
		assertEquals(QYCamMessageActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
		assertTrue(types.isFinishing());
	}
}
