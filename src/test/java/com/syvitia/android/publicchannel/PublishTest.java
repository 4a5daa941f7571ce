/*
 * Covers publishing to the public channel, from the channel's publish button through the kind of
 * post, picking pictures or recording a video, to the content screen, and checks what lands on the
 * server. png and gallery make real PNG files for the phone's photo picker, and fetch reads an
 * uploaded file back from the server so its bytes can be compared. For users who are not certified
 * sellers, tipLeadsTo checks the dialog the publish button shows and where its OK leads. The
 * seller's verify status in ChannelRoutes decides which of these paths a tap takes.
 */
package com.syvitia.android.publicchannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.PhonePictures;
import com.syvitia.android.certification.CertificationResultActivity;
import com.syvitia.android.certification.CertificationTipsActivity;
import com.syvitia.android.db.account.Seller;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.ui.LocalPhotosActivity;
import com.syvitia.android.ui.MediaRecorderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import stubserver.ChannelRoutes;

/** Publishing on the public channel: a certified seller only, with pictures or a video. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	/** A PNG picture of the width. */
	public static byte[] png(int width) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The bitmap is width × 20 px and blank, and PNG is lossless, so a decoded copy reports
		// exactly the requested width.
		Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** Puts pictures of these widths on the phone; returns their files. */
	public static List<File> gallery(int... widths) throws Exception {
		List<File> files = new ArrayList<File>();
		List<String> paths = new ArrayList<String>();
		// Files go under the app's cache directory in DCIM/Camera, named by width. Two equal
		// widths share one file name, so the later write replaces the earlier file.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
		dir.mkdirs();
		for (int width : widths) {
			File file = new File(dir, "p" + width + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(png(width));
			}
			files.add(file);
			paths.add(file.getAbsolutePath());
		}
		// Registers the paths with PhonePictures; the publish test then waits for the picker grid
		// to list two pictures.
		PhonePictures.show(paths.toArray(new String[0]));
		return files;
	}

	/** The bytes the server gives at the address. */
	static byte[] fetch(String address) throws Exception {
		// Issues a GET with the JDK HttpClient and returns the raw body, without checking the
		// status code.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(address)).build(),
				HttpResponse.BodyHandlers.ofByteArray()).body();
	}

	/** The publish button of the channel: the seller profile is asked for, then the way on shows. */
	static void tapPublish(PublicChannelActivity channel) {
		AppRun.click(channel, R.id.ib_setting);
	}

	static long userId(String mobile) throws Exception {
		return AppRun.server().find("users", "mobile", mobile).get("user_id").getAsLong();
	}

	@Test
	public void certifiedSellerPublishesPicturesAndThePostHeadsTheList() throws Exception {
		List<File> pictures = gallery(30, 40);
		CaiHongMainActivity main = AppRun.login("13913000801", "secret1");
		ChannelRoutes.addSeller(AppRun.server(), userId("13913000801"), "小店", "北京", 116.4, 39.9, "pass_verify");
		PublicChannelActivity channel = PublicChannelTest.open(main);
		tapPublish(channel);
		// The wait is longer than for the other screens because the seller profile is fetched from
		// the server before PublishTypeActivity starts.
		PublishTypeActivity type = (PublishTypeActivity) AppRun.follow(channel, 5000);
		AppRun.click(type, R.id.tv_localimage_entry);
		LocalPhotosActivity photos = (LocalPhotosActivity) AppRun.follow(type, 1000);
		GridView grid = photos.findViewById(R.id.gv_local_photos);
		assertTrue(AppRun.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 5000));
		grid.performItemClick(null, 0, 0);
		// Both pictures are selected before confirming, so the content screen receives two images.
		grid.performItemClick(null, 1, 1);
		AppRun.click(photos, R.id.sure);
		PublishContentActivity content = (PublishContentActivity) AppRun.follow(photos, 1000);
		assertEquals(2, ((GridView) content.findViewById(R.id.gv_publish_images)).getAdapter().getCount());

		// A post needs its title.
		AppRun.click(content, R.id.send);
		assertTrue(AppRun.toastShows("标题不能为空！", 1000));
		AppRun.type(content, R.id.tv_content_title, "新到玩具");
		AppRun.type(content, R.id.tv_content_text, "欢迎选购");
		AppRun.click(content, R.id.send);
		assertTrue(AppRun.toastShows("发布公共频道帖子成功！", 10000));
		assertTrue(content.isFinishing());
		// A successful send closes the content screen, and the channel list reloads with the new
		// post first.
		assertTrue(AppRun.idleUntil(() -> PublicChannelTest.titles(channel).get(0).equals("新到玩具"), 1000));

		JsonObject post = AppRun.server().find("blogs", "title", "新到玩具");
		assertEquals("欢迎选购", post.get("content").getAsString());
		for (int i = 0; i < 2; i++) {
			String address = post.getAsJsonArray("images").get(i).getAsJsonObject().get("address").getAsString();
			// The images are fetched in order and compared byte for byte with the files picked, so
			// upload order and content are both checked.
			assertArrayEquals(Files.readAllBytes(pictures.get(i).toPath()), fetch(address));
		}
	}

	@Test
	public void aVideoPostCarriesThePictureOfItsFirstFrame() throws Exception {
		CaiHongMainActivity main = AppRun.login("13913000901", "secret1");
		ChannelRoutes.addSeller(AppRun.server(), userId("13913000901"), "小店", "北京", 116.4, 39.9, "pass_verify");
		PublicChannelActivity channel = PublicChannelTest.open(main);
		tapPublish(channel);
		PublishTypeActivity type = (PublishTypeActivity) AppRun.follow(channel, 5000);
		AppRun.click(type, R.id.tv_video_entry);
		MediaRecorderActivity recorder = (MediaRecorderActivity) AppRun.follow(type, 1000);
		// The first tap starts recording, and the second tap, after the file is written, stops it.
		AppRun.click(recorder, R.id.iv_record);
		// The camera writes the recording into the folder made for it.
		File folder = Arrays.stream(recorder.getExternalFilesDir(Environment.DIRECTORY_MOVIES).listFiles())
				.max(Comparator.comparing(File::getName)).get();
		// The file only needs to exist with known bytes, which are later compared with the upload.
		byte[] video = { 0, 0, 0, 24, 'f', 't', 'y', 'p' };
		Files.write(new File(folder, "stream.mp4").toPath(), video);
		AppRun.click(recorder, R.id.iv_record);
		PublishContentActivity content = (PublishContentActivity) AppRun.follow(recorder, 1000);
		AppRun.type(content, R.id.tv_content_title, "开业视频");
		AppRun.click(content, R.id.send);
		assertTrue(AppRun.toastShows("发布公共频道帖子成功！", 10000));

		JsonObject sent = AppRun.server().find("blogs", "title", "开业视频").getAsJsonArray("videos").get(0).getAsJsonObject();
		assertArrayEquals(video, fetch(sent.get("address").getAsString()));
		// The thumbnail is uploaded as a separate file, so its address must differ from the
		// video's.
		assertNotEquals(sent.get("address").getAsString(), sent.get("thumbnail").getAsString());
		assertTrue(AppRun.idleUntil(() -> PublicChannelTest.titles(channel).get(0).equals("开业视频"), 1000));
		ImageView thumbnail = PublicChannelTest.rows(channel).get(0).findViewById(R.id.blog_video_img);
		assertTrue(AppRun.idleUntil(() -> PublicChannelTest.width(thumbnail) == 4, 5000));
	}

	/** The dialog the publish button shows; its OK is tapped and the screen it opens is returned. */
	static Intent tipLeadsTo(PublicChannelActivity channel, String tip) throws Exception {
		// Clears the recorded dialogs so the wait below sees this tap's dialog and not one left
		// from an earlier call.
		ShadowAlertDialog.reset();
		tapPublish(channel);
		assertTrue(AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tip, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Returns the next intent that was started after OK, so the caller can check which screen
		// it targets.
		return AppRun.nextStarted(1000);
	}

	@Test
	public void onlyACertifiedSellerMayPublishOthersAreShownTheWayToCertification() throws Exception {
		CaiHongMainActivity main = AppRun.login("13913001001", "secret1");
		long me = userId("13913001001");
		PublicChannelActivity channel = PublicChannelTest.open(main);

		// Not a seller: certification, from its tips.
		Intent next = tipLeadsTo(channel, "通过商家认证后才能发布，现在去认证吗？");
		assertEquals(CertificationTipsActivity.class.getName(), next.getComponent().getClassName());

		// Applied, not yet reviewed: the application as it stands.
		ChannelRoutes.addSeller(AppRun.server(), me, "小店", "北京", 116.4, 39.9, "to_verify");
		next = tipLeadsTo(channel, "您的商家认证正在审核中，通过后才能发布");
		assertEquals(CertificationResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("to_verify", ((Seller) next.getSerializableExtra("certification_message")).getverify_status());

		// Refused: the application with the reason, from where it is made again.
		ChannelRoutes.review(AppRun.server(), me, "verify_failed", "照片不清楚");
		next = tipLeadsTo(channel, "您的商家认证没有通过，请重新申请");
		assertEquals(CertificationResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("照片不清楚", ((Seller) next.getSerializableExtra("certification_message")).getverify_failed_reason());

		// Passed: the kinds of post to publish.
		ChannelRoutes.review(AppRun.server(), me, "pass_verify", null);
		tapPublish(channel);
		// Once the seller passes review, no dialog shows and the publish button goes straight to
		// PublishTypeActivity.
		assertEquals(PublishTypeActivity.class.getName(), AppRun.nextStarted(5000).getComponent().getClassName());
	}
}
