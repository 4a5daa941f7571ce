/*
 * Opens a notice with three pictures from the list and reads the HTML its web view loaded, fetched
 * again from the server's URL. It finds the image taps the page wires to the "chjy" JavaScript
 * interface and calls that interface for the second picture, as the page would. The image browser
 * that opens must show 2/3 on page 1, follow the pager to 3/3, and save the shown picture into
 * MediaStore's external images. picture() uploads a generated PNG, and page() finds the web view
 * in the view tree.
 */
package com.syvitia.android.shoolnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.widget.HTML5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubserver.AlbumRoutes;
import stubserver.AppServer;
import stubserver.NoticeRoutes;

/** Reading one notice: its page, and the pictures tapped in it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDetailTest {

	/**
	 * Encodes an all-black PNG, width by 20, and registers it with AlbumRoutes; the returned
	 * string is what addNotice takes as a picture, and the different widths keep the three files
	 * apart.
	 */
	static String picture(int width) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		return AlbumRoutes.addFile(png.toByteArray());
	}

	/**
	 * Depth-first search in child order that returns the first HTML5WebView, or null if the tree
	 * has none.
	 */
	static HTML5WebView page(View view) {
		if (view instanceof HTML5WebView) {
			return (HTML5WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				HTML5WebView found = page(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void pictureTappedInThePageOpensTheBrowserWhichSavesIt() throws Exception {
		AppServer server = AppRun.server();
		String[] pictures = { picture(30), picture(40), picture(50) };
		long id = NoticeRoutes.addNotice(server, "王老师", "手工作品", "孩子们的手工", pictures).get("g_message_id").getAsLong();
		ActivityController<NotifyActivity> list = NoticeRun.openNotices(AppRun.login("13908000201", "secret1"));
		NotifyAdapter notices = NoticeRun.notices(list.get());
		assertTrue(AppRun.idleUntil(() -> NoticeRun.indexOf(notices, id) >= 0, 10000));
		ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.lv_notify)).getRefreshableView();
		// The ListView position is the adapter index plus one, because the pull list puts a header
		// row ahead of the adapter's items.
		rows.performItemClick(NoticeRun.row(list.get(), id), NoticeRun.indexOf(notices, id) + 1, 0);
		Intent open = AppRun.nextStarted(5000);
		// The list is paused and stopped, as Android does when the detail screen covers it.
		list.pause().stop();
		NotifyDetailActivity detail = AppRun.launch(open);

		// The page the web view loads, as the server gives it; its second picture is tapped.
		WebView web = page(detail.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		// The web view must have loaded the URL that the listed notice carries.
		assertEquals(notices.getItem(NoticeRun.indexOf(notices, id)).getUrl(), url);
		String html;
		// The page is fetched again over HTTP from that URL, so the taps come from the server's
		// HTML itself.
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> taps = new ArrayList<String>();
		// Captures the single-quoted argument of each chjy.onClickImg('...') call in page order;
		// three are expected, one per picture.
		Matcher tap = Pattern.compile("chjy\\.onClickImg\\('([^']*)'\\)").matcher(html);
		while (tap.find()) {
			taps.add(tap.group(1));
		}
		assertEquals(3, taps.size());
		((NotifyDetailActivity.WebInterface) shadowOf(web).getJavascriptInterface("chjy")).onClickImg(taps.get(1));

		// Tapping the second of three opens the browser at "2/3" with pager item 1, because pager
		// items count from zero; moving to item 2 makes the title "3/3".
		NotifyImgBrowerActivity browser = AppRun.followTo(detail, NotifyImgBrowerActivity.class, 5000);
		TextView title = (TextView) browser.findViewById(R.id.title_name);
		ViewPager pager = (ViewPager) browser.findViewById(R.id.album_viewpager);
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());

		// Download must show the saved toast and write its first insert to the external images
		// URI.
		AppRun.click(browser, R.id.btn_download);
		assertTrue(AppRun.toastShows("图片已保存", 10000));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(browser.getContentResolver())
				.getInsertStatements().get(0).getUri());
	}
}
