/*
 * Checks both ways the app hands a home network's name and password to a camera, with WiFi scan
 * results and connection info faked through Robolectric shadows. The hotspot path starts from the
 * camera operation screen and waits for the app to enable a network. It then fakes the phone
 * joining EIPC plus a connectivity broadcast, and reads the UDP packet the app sends to a local
 * socket on port 1200. The QR path decodes the shown bitmap with ZXing and compares the text.
 * Further tests check the password length rule, the refusal of an SSID with a space, and listing
 * when already on the hotspot.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.camera.add.CamOperateActivity;
import com.syvitia.android.camera.setting.qrcode.WIFIListSelectActivity;
import com.syvitia.android.camera.setting.qrcode.WIFIQRCodeShowActivity;
import com.syvitia.android.camera.setting.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.camera.setting.wifi.SettingWIFIActivity;
import com.syvitia.android.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A camera's WiFi: sent through the camera's hotspot (EIPC) as a UDP packet, or shown as a QR code.
 * No user logs in: the setup needs none, and the main screen's map would rename the shared scan
 * results, which a phone hands out as copies.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

	/**
	 * The Robolectric application's WifiManager. Its shadow holds the scan results and connection
	 * info the app reads.
	 */
	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** The networks around: the camera's hotspot and the home network. */
	static void networksAround() {
		// Three results: the open EIPC hotspot, and two WPA2 networks whose names differ only by a
		// space, so tests can pick the one the app refuses or accepts.
		shadowOf(wifi()).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("EIPC", "00:00:00:00:00:01", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("Home Net", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
	}

	/** Taps the row of the network and returns the password dialog, if one shows. */
	static Dialog choose(ListView list, String ssid) {
		// Every row whose SSID matches is clicked, not only the first. The returned dialog is the
		// latest one shown, which may be an older dialog if this click opened none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ScanResult) list.getAdapter().getItem(i)).SSID.equals(ssid)) {
				list.performItemClick(null, i, i);
			}
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theChosenNetworkIsSentThroughTheHotspot() throws Exception {
		AppRun.server();
		networksAround();
		// The previous value is kept so the finally block can restore it, or clear it if it was
		// unset.
		String host = System.getProperty("app.udp.host");
		System.setProperty("app.udp.host", "127.0.0.1");
		// The app's UDP host points at loopback, where this socket listens on port 1200 as the
		// camera. The 5 s timeout makes receive throw rather than hang if no packet comes.
		try (DatagramSocket camera = new DatagramSocket(1200, InetAddress.getByName("127.0.0.1"))) {
			camera.setSoTimeout(5000);
			CamOperateActivity operate = AppRun.launch(CamOperateActivity.class);
			AppRun.click(operate, R.id.operate_item_1);
			AppRun.click(operate, R.id.setting_item_1);
			SettingWIFIActivity setting = AppRun.followTo(operate, SettingWIFIActivity.class, 5000);

			// The app finds the hotspot and joins it; the phone then reports being on EIPC.
			assertTrue(AppRun.idleUntil(() -> shadowOf(wifi()).getLastEnabledNetwork() != null, 10000));
			WifiInfo joined = ShadowWifiInfo.newInstance();
			shadowOf(joined).setSSID("EIPC");
			shadowOf(wifi()).setConnectionInfo(joined);
			CameraRun.network(true);
			// The faked connection info reaches the app only through this broadcast, which makes
			// it check the SSID again and show the success tip.
			setting.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
			TextView tips = setting.findViewById(R.id.tv_wifi_tip);
			assertTrue(AppRun.idleUntil(() -> "设置EIPC网络成功！".equals(tips.getText().toString()), 5000));

			ListView list = setting.findViewById(R.id.lv_wifi_list);
			Dialog password = choose(list, "HomeNet");
			assertEquals("HomeNet", ((TextView) password.findViewById(R.id.tv_notice)).getText().toString());
			((TextView) password.findViewById(R.id.et_pwd)).setText("1234567");
			// The seven-character password just set leaves confirm disabled; the eight-character
			// one below enables it.
			assertFalse(password.findViewById(R.id.tv_confirm).isEnabled());
			((TextView) password.findViewById(R.id.et_pwd)).setText("12345678");
			password.findViewById(R.id.tv_confirm).performClick();

			DatagramPacket packet = new DatagramPacket(new byte[256], 256);
			camera.receive(packet);
			// Expected payload: the literal prefix, then "00", then SSID and password with no
			// separator. For example, "HomeNet" plus "12345678" gives "HomeNet12345678".
			assertEquals("NJQY070800" + "00" + "HomeNet12345678",
					new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			// The screen is left through its back button while the socket is still open;
			// try-with-resources closes the socket afterwards.
			AppRun.click(setting, R.id.back);
			AppRun.leave(setting);
		} finally {
			if (host == null) {
				System.clearProperty("app.udp.host");
			} else {
				System.setProperty("app.udp.host", host);
			}
		}
	}

	@Test
	public void theChosenNetworkIsShownAsAQrCode() throws Exception {
		AppRun.server();
		networksAround();
		CamOperateActivity operate = AppRun.launch(CamOperateActivity.class);
		AppRun.click(operate, R.id.operate_item_1);
		AppRun.click(operate, R.id.setting_item_2);
		WIFIQRCodeStartActivity start = AppRun.followTo(operate, WIFIQRCodeStartActivity.class, 5000);
		AppRun.click(start, R.id.btn_wifiqrcode_next);
		WIFIListSelectActivity select = AppRun.followTo(start, WIFIListSelectActivity.class, 5000);

		Dialog password = choose(select.findViewById(R.id.lv_wifi), "HomeNet");
		((TextView) password.findViewById(R.id.et_pwd)).setText("12345678");
		password.findViewById(R.id.tv_confirm).performClick();
		WIFIQRCodeShowActivity show = AppRun.followTo(select, WIFIQRCodeShowActivity.class, 5000);

		// The expected text embeds whatever class id the account manager holds, since no user logs
		// in here.
		String classId = String.valueOf(AppContext.getInstance().mAccountManager.getClassId());
		Bitmap code = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.iv_wifi_qrcode)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels feed ZXing's luminance source. HybridBinarizer and QRCodeReader
		// turn them back into the encoded text, and decode throws if no code is found.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// Format: the prefix, the class id's length as two digits, "00", SSID plus password, then
		// the class id. A class id "7" gives "01" and ends the text with "7".
		assertEquals("NJQY0708" + String.format("%02d", classId.length()) + "00" + "HomeNet12345678" + classId, read);
	}

	@Test
	public void aPasswordOutsideEightToSixtyThreeCharactersOrANameWithASpaceIsRefused() throws Exception {
		AppRun.server();
		networksAround();
		WIFIListSelectActivity select = AppRun.launch(WIFIListSelectActivity.class);
		ListView list = select.findViewById(R.id.lv_wifi);

		// "Home Net" contains a space, so the dialog shows the special-character warning instead
		// of the network name.
		Dialog warning = choose(list, "Home Net");
		assertEquals(select.getString(R.string.wifi_spec_char_warning),
				((TextView) warning.findViewById(R.id.tv_notice)).getText().toString());

		Dialog password = choose(list, "HomeNet");
		TextView entry = password.findViewById(R.id.et_pwd);
		// Lengths 7, 8, 63 and 64 paired with the expected confirm state: only 8 and 63 are
		// accepted. The assertion message names the failing length.
		String[] passwords = { "1234567", "12345678", repeat(63), repeat(64) };
		boolean[] accepted = { false, true, true, false };
		for (int i = 0; i < passwords.length; i++) {
			entry.setText(passwords[i]);
			assertEquals(passwords[i].length() + " characters", accepted[i], password.findViewById(R.id.tv_confirm).isEnabled());
		}
	}

	@Test
	public void onTheHotspotAlreadyTheNetworksAroundAreListed() throws Exception {
		AppRun.server();
		networksAround();
		// The connection info reads EIPC before the screen starts, so the list appears without any
		// join step or broadcast.
		WifiInfo joined = ShadowWifiInfo.newInstance();
		shadowOf(joined).setSSID("EIPC");
		shadowOf(wifi()).setConnectionInfo(joined);
		SettingWIFIActivity setting = AppRun.launch(SettingWIFIActivity.class);
		ListView list = setting.findViewById(R.id.lv_wifi_list);
		Dialog password = choose(list, "HomeNet");
		assertEquals("HomeNet", ((TextView) password.findViewById(R.id.tv_notice)).getText().toString());
		AppRun.click(setting, R.id.back);
		AppRun.leave(setting);
	}

	/**
	 * A string of the given length made of 'a', used for the password length boundaries.
	 */
	private static String repeat(int length) {
		char[] text = new char[length];
		Arrays.fill(text, 'a');
		return new String(text);
	}
}
