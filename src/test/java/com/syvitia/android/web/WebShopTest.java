/*
 * Drives the app under Robolectric against a local test server and checks which web pages and
 * screens open. Two tests log in with their own mobile numbers, switch the tab host to its third
 * tab and click an item in that tab's grid. Each then takes the activity the click started through
 * AppRun.follow and reads the URL its WebView last loaded from the Robolectric shadow. The
 * expected URLs are built from the test server's port, so they match whatever port the server
 * gets. The second test first adds a post on the server so the channel list has a row to open; the
 * third launches the store message screen directly and checks only its title and back button.
 */
package com.syvitia.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.StoreMessageActivity;
import com.syvitia.android.publicchannel.PublicChannelActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AlbumRoutes;
import stubserver.ChannelRoutes;

/** The web shop pages: the shop from the Find tab, and the store message screen. */
@RunWith(RobolectricTestRunner.class)
public class WebShopTest {

	@Test
	public void findTabOpensTheShopPage() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000081", "secret1");
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(2).performClick();
		// The condition is never true, so this lets the app run for the whole timeout of 100
		// before the grid is read.
		AppRun.idleUntil(() -> false, 100);
		// FragmentTabHost tags each tab's fragment with the tab's tag, so the current tag finds
		// the fragment the Find tab is showing.
		GridView grid = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView()
				.findViewById(R.id.gv_find_content);
		// Position 1 is the second grid item, the one expected to open the shop.
		grid.performItemClick(null, 1, 1);
		// The started activity is cast to the web screen, so a click that opened any other screen
		// fails here with a ClassCastException.
		WeiDianWebActivity shop = (WeiDianWebActivity) AppRun.follow(main, 1000);
		assertEquals("http://127.0.0.1:" + AppRun.server().port() + "/shop",
				shadowOf((WebView) shop.findViewById(R.id.wv_weidian)).getLastLoadedUrl());
		AppRun.click(shop, R.id.back);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void publicChannelPostOpensItsPageUnderItsTitle() throws Exception {
		CaiHongMainActivity main = AppRun.login("13906000082", "secret1");
		// The id is looked up on the server by the same mobile number used to log in, so the new
		// post belongs to the user who is logged in.
		long userId = AppRun.server().find("users", "mobile", "13906000082").get("user_id").getAsLong();
		// A post with a picture opens its page from its content.
		String id = ChannelRoutes.addBlog(AppRun.server(), userId, "春游", "去公园", System.currentTimeMillis() / 1000, 0,
				false, AlbumRoutes.addFile(new byte[] { 1 })).get("id").getAsString();
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(2).performClick();
		AppRun.idleUntil(() -> false, 100);
		((GridView) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView()
				.findViewById(R.id.gv_find_content)).performItemClick(null, 0, 0);
		PublicChannelActivity channel = (PublicChannelActivity) AppRun.follow(main, 1000);
		ListView list = ((PullToRefreshListView) channel.findViewById(R.id.lv_publicchannel_list)).getRefreshableView();
		// The list fills from the server in the background, so this waits up to 5000 for rows. The
		// adapter's count includes the list's header views, which is why it must exceed one.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
		// Asking the adapter for the view at getHeaderViewsCount() skips the headers and builds
		// the first post row, which can then be clicked without the list laying it out.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.blog_content).performClick();
		WeiDianWebActivity page = (WeiDianWebActivity) AppRun.follow(channel, 1000);
		// The title must be the same text that was given to addBlog for this post.
		assertEquals("春游", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
		// The page URL carries the id that addBlog returned, so it proves the page belongs to this
		// post.
		assertEquals("http://127.0.0.1:" + AppRun.server().port() + "/PublicChannel/v1/blogs/" + id + "/webview",
				shadowOf((WebView) page.findViewById(R.id.wv_weidian)).getLastLoadedUrl());
	}

	@Test
	public void storeMessageShowsAndGoesBack() throws Exception {
		// The result is not used; the call is made only for its effect, before the activity is
		// launched.
		AppRun.server();
		StoreMessageActivity store = AppRun.launch(new Intent(RuntimeEnvironment.getApplication(), StoreMessageActivity.class));
		assertEquals("店铺消息", ((TextView) store.findViewById(R.id.tv_title_name)).getText().toString());
		AppRun.click(store, R.id.back);
		assertTrue(store.isFinishing());
	}
}
