/*
 * Checks the About screen reached from the My tab: its version text, that the web site row opens
 * the in-app web screen on the very address it shows, and that the phone row starts a call.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.ui.AboutUsActivity;
import com.syvitia.android.web.WeiDianWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, opened from the My tab: the version, the web site and the phone number. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionOpensWebSiteAndDials() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000041", "secret1");
		MyTabTest.myTab(main).findViewById(R.id.ll_about_us).performClick();
		AboutUsActivity about = (AboutUsActivity) AppRun.follow(main, 2000);
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		// The shown site text is the expected URL, so the check holds for whatever address the
		// screen displays.
		String site = ((TextView) about.findViewById(R.id.tv_us_web)).getText().toString();
		AppRun.click(about, R.id.tv_us_web);
		WeiDianWebActivity web = (WeiDianWebActivity) AppRun.follow(about, 1000);
		assertEquals(site, shadowOf((WebView) web.findViewById(R.id.wv_weidian)).getLastLoadedUrl());

		// The About screen is clicked again after the web screen launched, since it still exists
		// in the test.
		AppRun.click(about, R.id.tv_us_phone);
		Intent call = AppRun.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}
}
