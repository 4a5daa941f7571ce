/*
 * Walks seller certification through the app and checks what the stub server stores. The first
 * test goes from the My tab's certification row to the tips and the form, and fills both text
 * steps. It adds an identity photo through the camera and album screens, handing each finished
 * screen's result back to its caller by hand. After submitting, it verifies the server's seller
 * record and the uploaded image bytes. The second test seeds a seller and reviews it as refused
 * and then passed, reading the result screen and the row after restarting from the splash screen.
 * The third checks the toast for each empty field and for a missing photo.
 */
package com.syvitia.android.certification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.MyTabTest;
import com.syvitia.android.main.ui.CameraActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.publicchannel.PublishTest;
import com.syvitia.android.ui.LocalPhotosActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import stubserver.ChannelRoutes;

/** Seller certification from the My tab: the tips, the three steps of the form, the state the server holds. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The My tab's certification row, once the server's state shows on it. */
	static View certificationRow(CaiHongMainActivity main, String state) throws Exception {
		// Waits up to 5 s for the state label to equal the expected text before returning the
		// clickable row, because the label fills in only after the app's request is answered.
		View my = MyTabTest.myTab(main);
		assertTrue(AppRun.idleUntil(() -> state.equals(((TextView) my.findViewById(R.id.certification_result)).getText()
				.toString()), 5000));
		return my.findViewById(R.id.ll_into_public);
	}

	/** The screen started for a result finishes; its caller gets the result. */
	static void giveBack(Activity caller, Intent started, Activity callee) throws InterruptedException {
		assertTrue(callee.isFinishing());
		// Robolectric does not pass results between activities here, so the callee must already be
		// finishing. Its result code and intent are delivered to the caller by hand, keyed by the
		// intent that started it.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		// Idles for 50 ms with a condition that never holds, so the caller handles the result
		// before the next step; the false return is ignored.
		AppRun.idleUntil(() -> false, 50);
	}

	/** Fills in the first two steps and goes on to the third. */
	static void fillIn(CertificationMessageActivity form, String name, String identity, String store, String address,
			String introduction) {
		// Step one takes name and identity. The first next button moves to step two, whose store
		// fields are typed before the second next reaches the photo step. Empty strings stay
		// empty, so the form's checks run on submit.
		AppRun.type(form, R.id.et_certification_user_name, name);
		AppRun.type(form, R.id.et_certification_user_identity_num, identity);
		AppRun.click(form, R.id.btn_message_next);
		AppRun.type(form, R.id.et_certification_store_name, store);
		AppRun.type(form, R.id.et_certification_store_address, address);
		AppRun.type(form, R.id.et_certification_store_introduce, introduction);
		AppRun.click(form, R.id.btn_message_next);
	}

	@Test
	public void sellerAppliesFromTheMyTabWithTheStorePlaceAndIdentityPhoto() throws Exception {
		// The album later expects exactly one photo, and photo.get(0)'s bytes are compared with
		// the upload.
		List<File> photo = PublishTest.gallery(50);
		// Registers the place with the stub server; the location assertion below expects exactly
		// these coordinates as "116.46,39.91".
		ChannelRoutes.addPlace(AppRun.server(), "北京市朝阳区建国路1号", 116.46, 39.91);
		CaiHongMainActivity main = AppRun.login("13913001101", "secret1");
		certificationRow(main, "未入驻").performClick();
		CertificationTipsActivity tips = (CertificationTipsActivity) AppRun.follow(main, 1000);
		AppRun.click(tips, R.id.btn_apply_certification);
		CertificationMessageActivity form = (CertificationMessageActivity) AppRun.follow(tips, 1000);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_input_user_message).getVisibility());
		fillIn(form, "王芳", "110101199001011234", "芳芳童装", "北京市朝阳区建国路1号", "童装和玩具");
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_certification_iamge).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_message_post).getVisibility());

		// The identity photo: the grid's add cell opens the camera, and the camera its album.
		GridView pictures = form.findViewById(R.id.gv_certification_image);
		// Position 0 is the empty grid's add cell. The screen it starts is read with nextStarted
		// and launched by hand.
		pictures.performItemClick(null, 0, 0);
		Intent toCamera = AppRun.nextStarted(1000);
		CameraActivity camera = AppRun.launch(toCamera);
		AppRun.click(camera, R.id.camera_goto_localalbum);
		Intent toAlbum = AppRun.nextStarted(1000);
		LocalPhotosActivity album = AppRun.launch(toAlbum);
		GridView grid = album.findViewById(R.id.gv_local_photos);
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1, 5000));
		grid.performItemClick(null, 0, 0);
		AppRun.click(album, R.id.sure);
		// Results go back innermost first, album to camera and then camera to form, so the form
		// receives the photo the camera got.
		giveBack(camera, toAlbum, album);
		giveBack(form, toCamera, camera);
		// Two cells: the chosen photo plus the add cell.
		assertEquals(2, pictures.getAdapter().getCount());

		AppRun.click(form, R.id.btn_message_post);
		assertTrue(AppRun.toastShows("提交认证信息成功！", 10000));
		assertTrue(form.isFinishing());
		assertTrue(tips.isFinishing());
		// The seller record is read straight from the stub server's users collection, including
		// its field named discription.
		JsonObject seller = AppRun.server().find("users", "mobile", "13913001101").getAsJsonObject("seller");
		assertEquals("王芳", seller.get("realname").getAsString());
		assertEquals("110101199001011234", seller.get("identity_num").getAsString());
		assertEquals("芳芳童装", seller.get("nickname").getAsString());
		assertEquals("童装和玩具", seller.get("discription").getAsString());
		assertEquals("116.46,39.91", seller.get("location").getAsString());
		assertEquals("to_verify", seller.get("verify_status").getAsString());
		String scan = seller.getAsJsonArray("scan_images").get(0).getAsString();
		// The stored image url is fetched with the JDK HttpClient and must return exactly the
		// gallery file's bytes.
		assertArrayEquals(Files.readAllBytes(photo.get(0).toPath()), HttpClient.newHttpClient()
				.send(HttpRequest.newBuilder(URI.create(scan)).build(), HttpResponse.BodyHandlers.ofByteArray()).body());

		// The My tab shows the application as the server holds it.
		main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		certificationRow(main, "待入驻").performClick();
		CertificationResultActivity result = (CertificationResultActivity) AppRun.follow(main, 1000);
		assertEquals("待审核..", text(result, R.id.tv_title_name));
		assertEquals("芳芳童装", text(result, R.id.tv_store_name));
		// A pending application offers no reapply, so that button is invisible.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_message_reapply).getVisibility());
	}

	@Test
	public void aRefusedApplicationShowsItsReasonAndIsMadeAgain() throws Exception {
		CaiHongMainActivity main = AppRun.login("13913001201", "secret1");
		long me = AppRun.server().find("users", "mobile", "13913001201").get("user_id").getAsLong();
		// The seller is seeded as to_verify and then reviewed as failed with a reason, which the
		// result screen shows.
		ChannelRoutes.addSeller(AppRun.server(), me, "小店", "北京", 116.4, 39.9, "to_verify");
		ChannelRoutes.review(AppRun.server(), me, "verify_failed", "照片不清楚");
		certificationRow(main, "入驻失败").performClick();
		CertificationResultActivity result = (CertificationResultActivity) AppRun.follow(main, 1000);
		assertEquals("审核失败", text(result, R.id.tv_title_name));
		assertEquals("照片不清楚", text(result, R.id.tv_certification_reject_reason));
		AppRun.click(result, R.id.btn_message_reapply);
		// Reapplying starts the tips screen and finishes the result screen.
		assertEquals(CertificationTipsActivity.class.getName(), AppRun.nextStarted(1000).getComponent().getClassName());
		assertTrue(result.isFinishing());

		// Once passed, the row says so.
		ChannelRoutes.review(AppRun.server(), me, "pass_verify", null);
		// Restarts from splash again so the row reflects the passed review.
		main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		certificationRow(main, "已入驻");
	}

	@Test
	public void missingFieldsAndPhotoAreRefusedByTheScreen() throws Exception {
		AppRun.login("13913001301", "secret1");
		String[] fields = { "王芳", "110101199001011234", "芳芳童装", "北京市朝阳区建国路1号", "童装和玩具" };
		String[] told = { "请输入用户姓名！", "请输入用户身份证号！", "请输入商户的名称！", "请输入商户的地址！", "请输入商户的简介！" };
		// Each pass launches a fresh form and empties one field; the toast must be that field's
		// message in told, with told[missing] as the assertion message.
		for (int missing = 0; missing < fields.length; missing++) {
			CertificationMessageActivity form = AppRun.launch(CertificationMessageActivity.class);
			String[] given = fields.clone();
			given[missing] = "";
			fillIn(form, given[0], given[1], given[2], given[3], given[4]);
			AppRun.click(form, R.id.btn_message_post);
			assertTrue(told[missing], AppRun.toastShows(told[missing], 1000));
		}
		// All filled in but no photo.
		CertificationMessageActivity form = AppRun.launch(CertificationMessageActivity.class);
		fillIn(form, fields[0], fields[1], fields[2], fields[3], fields[4]);
		AppRun.click(form, R.id.btn_message_post);
		// With every field filled but no photo, the form stays open and the server's user gets no
		// seller object.
		assertTrue(AppRun.toastShows("请添加图片！", 5000));
		assertFalse(form.isFinishing());
		assertFalse(AppRun.server().find("users", "mobile", "13913001301").has("seller"));
	}
}
