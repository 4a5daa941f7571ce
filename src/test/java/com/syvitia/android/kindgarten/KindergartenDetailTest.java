/*
 * Robolectric tests cover a kindergarten's details screen, opened from the nearest row of the map
 * screen. The first test fills every field and checks the picture pages and the header that swaps
 * as the page scrolls. It also checks the intents for navigation, calling, sharing and the
 * website. The second test leaves fields unset and checks the placeholders and the hidden parts.
 * Fields are set on the school row from MapRoutes before open is called.
 */
package com.syvitia.android.kindgarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.kindergartenmap.KindergartenWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import stubserver.AlbumRoutes;
import stubserver.MapRoutes;

/** A kindergarten's details, opened from its row on the map. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenDetailTest {

	/** A picture on the server; returns its address. */
	static String picture() {
		// A 30 by 20 bitmap is compressed to PNG at quality 100 and stored through AlbumRoutes.
		// The returned address is what the school's images array holds.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return AlbumRoutes.addFile(png.toByteArray());
	}

	/** The details of the nearest kindergarten, from its row on the map screen opened at the place. */
	static Activity open(String mobile, double latitude, double longitude, String name) throws Exception {
		Activity map = KindergartenMapTest.openAt(mobile, latitude, longitude, name);
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		// Row 1 of the map list is clicked, and its content view starts the details; the started
		// intent is then launched by hand.
		MapRun.row(list, 1).findViewById(R.id.id_content_view).performClick();
		return AppRun.launch(AppRun.nextStarted(1000));
	}

	@Test
	public void picturesScrollingHeaderNavigateCallShareAndWebsite() throws Exception {
		JsonObject school = MapRoutes.addKindergarten(AppRun.server(), "启明幼儿园", "江汉路1号", "027-8888", 114.3, 30.6);
		JsonArray images = new JsonArray();
		images.add(picture());
		images.add(picture());
		// The fields are added to the school row before open, so the screen gets two pictures, a
		// website and a long introduction.
		school.add("images", images);
		school.addProperty("website", "http://127.0.0.1:1/qiming");
		// Sixty lines give the page enough height for the scroll to 600 further down.
		school.addProperty("introduction", "启明幼儿园创办于1990年。\n".repeat(60));
		// The phone has the AMap app to navigate with.
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// Installing a package with this name is what sends navigation to the app; without it, the
		// second test gets a download page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
		Activity detail = open("13914000011", 30.6, 114.3, "启明幼儿园");

		// Its pictures, one page each, loaded (a picture that fails shows the error picture).
		ViewPager pages = (ViewPager) ((ViewGroup) detail.findViewById(R.id.id_flow_view)).getChildAt(0);
		// The pager is the first child of the flow view, and two images give two pages.
		assertEquals(2, pages.getAdapter().getCount());
		// Both pages must hold Glide bitmaps, which shows that both pictures loaded rather than
		// the error picture.
		assertTrue(AppRun.idleUntil(() -> pages.getChildCount() == 2
				&& ((ImageView) pages.getChildAt(0)).getDrawable() instanceof GlideBitmapDrawable
				&& ((ImageView) pages.getChildAt(1)).getDrawable() instanceof GlideBitmapDrawable, 10000));

		// Scrolled down, the top header with its name comes in place of the one on the pictures.
		ScrollView page = detail.findViewById(R.id.id_scroll_view);
		// At 600 the top header shows fully opaque and the header on the pictures hides; back at 0
		// the two swap again.
		page.scrollTo(0, 600);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_header_layout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.id_header_inside_layout).getVisibility());
		assertEquals(1f, detail.findViewById(R.id.id_header_layout).getAlpha(), 0);
		page.scrollTo(0, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.id_header_layout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_header_inside_layout).getVisibility());

		// Navigate: the AMap app is asked to go to the kindergarten.
		AppRun.click(detail, R.id.id_go_here_btn);
		Intent navigate = AppRun.nextStarted(1000);
		assertEquals("com.autonavi.minimap", navigate.getPackage());
		// The data string carries the seeded coordinates, latitude 30.6 and longitude 114.3.
		assertTrue(navigate.getDataString().contains("lat=30.6") && navigate.getDataString().contains("lon=114.3"));

		AppRun.click(detail, R.id.id_kindergarten_phone);
		Intent call = AppRun.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent dials the seeded number as a tel: uri.
		assertEquals("tel:027-8888", call.getDataString());

		AppRun.click(detail, R.id.id_share_inside_btn);
		// The share attempt must end in the cancelled toast.
		assertTrue(AppRun.toastShows("已取消分享", 5000));

		AppRun.click(detail, R.id.id_kindergarten_web);
		Intent site = AppRun.nextStarted(1000);
		assertEquals(KindergartenWebActivity.class.getName(), site.getComponent().getClassName());
		Activity web = AppRun.launch(site);
		// Only the URL the web view last loaded is checked, not what it shows.
		assertEquals("http://127.0.0.1:1/qiming", shadowOf((WebView) web.findViewById(R.id.id_web_view)).getLastLoadedUrl());
	}

	@Test
	public void unsetFieldsSayNotSetAndEmptyTabsSayNothing() throws Exception {
		// The empty phone argument leaves the number unset, and enrollment and expense are added
		// so the enrolment tab has text.
		JsonObject school = MapRoutes.addKindergarten(AppRun.server(), "小树幼儿园", "长江路2号", "", 117.2, 31.8);
		school.addProperty("enrollment", "秋季招生");
		school.addProperty("expense", "每月800元");
		Activity detail = open("13914000012", 31.8, 117.2, "小树幼儿园");

		// No number, no site, no ownership, no cameras, no pictures.
		assertEquals("暂未设置", text(detail, R.id.id_kindergarten_phone));
		assertEquals("暂未设置", text(detail, R.id.id_kindergarten_web));
		AppRun.click(detail, R.id.id_kindergarten_web);
		// With no site, clicking the website text starts nothing.
		assertEquals(null, AppRun.nextStarted(300));
		assertEquals(View.GONE, detail.findViewById(R.id.id_kindergarten_proprety).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.id_open_camare_btn).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.id_need_manage).getVisibility());
		ViewPager pages = (ViewPager) ((ViewGroup) detail.findViewById(R.id.id_flow_view)).getChildAt(0);
		// Even with no pictures, the pager has one page.
		assertEquals(1, pages.getAdapter().getCount());

		// The introduction tab shows first: empty, it says there is nothing; the enrolment tab has both texts.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_nothing).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.id_kindergarten_introduce).getVisibility());
		AppRun.click(detail, R.id.id_recruit_student_btn);
		assertEquals(View.GONE, detail.findViewById(R.id.id_nothing).getVisibility());
		// The enrolment text is enrollment followed by expense with no separator: 秋季招生 and 每月800元
		// give the asserted string.
		assertEquals("秋季招生每月800元", text(detail, R.id.id_kindergarten_recruit_student));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.id_kindergarten_recruit_student).getVisibility());

		// With no AMap app, navigating offers to get it.
		AppRun.click(detail, R.id.id_go_here_btn);
		// Without the navigation app installed, the started intent opens a wap.amap.com page
		// instead.
		assertTrue(AppRun.nextStarted(1000).getDataString().startsWith("http://wap.amap.com"));
	}

	/**
	 * Reads a TextView's text by id, used here for the not-set placeholders and the enrolment
	 * text.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
