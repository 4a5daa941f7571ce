/*
 * Drives the kindergarten map screen through Robolectric the way a user would. Each test stores
 * kindergartens on the stub server, opens the screen from the Find tab and reports a GPS fix. It
 * then checks the list rows, the map markers and the card against what was stored. The helpers
 * here read rows and work the search box. MapRun reports the location and reads and taps markers,
 * and AppRun logs in, waits and hands back started intents. Kindergartens are added as longitude
 * then latitude, but every lookup takes latitude first, so 121.505, 31.199 when added is 31.199,
 * 121.505 when looked up.
 */
package com.syvitia.android.kindgarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.kindergartenmap.KinderGartenMapActivity;
import com.syvitia.android.kindgarten.kindergartenmap.KindergartenDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.MapRoutes;

/**
 * Kindergartens near the user on the map: the first fix, keyword search, the marker's and the row's
 * card. The server keeps the kindergartens of every test, so each test has its own town and names.
 */
@RunWith(RobolectricTestRunner.class)
public class KindergartenMapTest {

	/**
	 * Reads the text of the view with the id under the given view; a view of another type fails
	 * the test with a ClassCastException.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The name on the list's row for the kindergarten at the index. */
	static String name(RecyclerView list, int index) {
		// The adapter holds two rows that are not kindergartens, as the search checks of 1 + 2
		// show, and kindergartens start at adapter position 1. So index 0 needs a count of at
		// least 3 and reads position 1. With two kindergartens (count 4), index 1 reads position
		// 2. A list that is too short gives null instead of failing, so idleUntil can poll this
		// until the rows arrive.
		return list.getAdapter().getItemCount() < index + 3 ? null
				: text(MapRun.row(list, index + 1), R.id.id_kindergarten_name);
	}

	/** The user types the keyword in the search box and presses Enter. */
	static void search(Activity map, String keyword) {
		// Clicking, focusing and setting the shadow's current focus all come before typing, so the
		// keystrokes and the Enter below reach the search box; only the down event of Enter is
		// sent.
		View box = map.findViewById(R.id.id_search_edit);
		box.performClick();
		box.requestFocus();
		// Robolectric's activity keeps its own focus, which Android takes from the window
		shadowOf(map).setCurrentFocus(box);
		AppRun.type(map, R.id.id_search_edit, keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The map screen from the Find tab after the GPS fix at the place, once the nearest kindergarten is listed. */
	static Activity openAt(String mobile, double latitude, double longitude, String nearest) throws Exception {
		// Location must be allowed, and the SDK's kept fix forgotten, before the screen opens and
		// starts its location client.
		MapRun.allowLocation();
		// Tab 2 of the main screen, then entry 2 of its grid, opens the map screen.
		Activity map = MapRun.openFromTab(AppRun.login(mobile, "secret1"), 2, R.id.gv_find_content, 2);
		assertTrue(map instanceof KinderGartenMapActivity);
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		// The fix is reported only after the list view is found; the wait ends once the given name
		// reads on the first kindergarten row, or fails when idleUntil gives up.
		MapRun.gpsFix(latitude, longitude);
		assertTrue(AppRun.idleUntil(() -> nearest.equals(name(list, 0)), 10000));
		return map;
	}

	@Test
	public void nearbyOnTheFirstFixThenSearchAndTheCardCalls() throws Exception {
		// From the fix at 31.2, 121.5 below, sunny lies about 0.001 and 0.005 away in latitude and
		// longitude and rainbow about 0.01 and 0.02, so sunny must head the list.
		MapRoutes.addKindergarten(AppRun.server(), "阳光幼儿园", "浦东路1号", "021-1234", 121.505, 31.199);
		MapRoutes.addKindergarten(AppRun.server(), "彩虹幼儿园", "浦东路9号", "", 121.52, 31.21);
		// The first fix asks for the kindergartens near it: rows nearest first, a marker each.
		Activity map = openAt("13914000001", 31.2, 121.5, "阳光幼儿园");
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		AMap amap = MapRun.map(map, R.id.id_map_view);
		assertEquals("彩虹幼儿园", name(list, 1));
		// Markers are found by the stored position; sunny's must show the plain school icon, since
		// nothing is chosen yet.
		Marker sunny = MapRun.markersAt(amap, 31.199, 121.505).get(0);
		assertTrue(MapRun.shows(sunny, R.drawable.ie_icon_school_position));
		assertEquals(1, MapRun.markersAt(amap, 31.21, 121.52).size());

		// Its marker shows its card; the call button calls its number.
		MapRun.tap(map, R.id.id_map_view, sunny);
		assertEquals("阳光幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		assertEquals("浦东路1号", text(map.getWindow().getDecorView(), R.id.id_kindergarten_address));
		AppRun.click(map, R.id.id_kindergarten_phone);
		// The phone button must start an ACTION_CALL intent carrying the number stored for that
		// kindergarten.
		Intent call = AppRun.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-1234", call.getDataString());

		// A keyword and Enter: only the kindergartens it names.
		search(map, "彩虹");
		// A count of 1 + 2 is the single match plus the two rows that are not kindergartens,
		// counted as name counts them.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 1 + 2, 10000));
		View rainbow = MapRun.row(list, 1);
		assertEquals("彩虹幼儿园", text(rainbow, R.id.id_kindergarten_name));

		// Its row opens its details; going back to the map from there shows its card, with no call button.
		rainbow.findViewById(R.id.id_content_view).performClick();
		Intent details = AppRun.nextStarted(1000);
		assertEquals(KindergartenDetailActivity.class.getName(), details.getComponent().getClassName());
		Activity detail = AppRun.launch(details);
		AppRun.click(detail, R.id.id_map_btn);
		assertTrue(detail.isFinishing());
		// The detail screen finished on its map button; its result code is handed to the map
		// through the map's shadow, with null data, as a return to the map would deliver it.
		shadowOf(map).receiveResult(details, shadowOf(detail).getResultCode(), null);
		assertEquals("彩虹幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		assertEquals(View.GONE, map.findViewById(R.id.id_kindergarten_phone).getVisibility());
	}

	@Test
	public void listIsNearestFirstFromTheLastFixAndATappedMarkerAloneIsChosen() throws Exception {
		MapRoutes.addKindergarten(AppRun.server(), "东园幼儿园", "东路1号", "021-1", 113.3, 23.1);
		MapRoutes.addKindergarten(AppRun.server(), "西园幼儿园", "西路1号", "021-2", 113.1, 23.1);
		Activity map = openAt("13914000002", 23.1, 113.29, "东园幼儿园");
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		AMap amap = MapRun.map(map, R.id.id_map_view);

		// The user has gone west: a later fix asks nothing, the next search orders from there.
		AppRun.idleUntil(() -> false, 2500);
		// The idleUntil calls around this fix have a condition that never holds, so they just let
		// 2500 and then 1000 pass before and after it.
		MapRun.gpsFix(23.1, 113.11);
		AppRun.idleUntil(() -> false, 1000);
		// The second fix at 113.11 is far west of both, yet the east one still reads first, so
		// that fix made no new request.
		assertEquals("东园幼儿园", name(list, 0));
		// The keyword is part of both names, so both come back; from the last fix at 113.11 the
		// west one at 113.1 is 0.01 away and the east one at 113.3 is 0.19, so the west one now
		// heads the list.
		search(map, "园幼儿园");
		assertTrue(AppRun.idleUntil(() -> "西园幼儿园".equals(name(list, 0)), 10000));
		assertEquals("东园幼儿园", name(list, 1));

		// A tapped marker alone is drawn chosen, its kindergarten on the card.
		MapRun.tap(map, R.id.id_map_view, MapRun.markersAt(amap, 23.1, 113.3).get(0));
		assertEquals("东园幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		// Only the tapped marker gets the blue icon while the other keeps the plain one; tapping
		// the other swaps them.
		assertTrue(MapRun.shows(MapRun.markersAt(amap, 23.1, 113.3).get(0), R.drawable.ie_icon_school_position_blue));
		assertTrue(MapRun.shows(MapRun.markersAt(amap, 23.1, 113.1).get(0), R.drawable.ie_icon_school_position));
		MapRun.tap(map, R.id.id_map_view, MapRun.markersAt(amap, 23.1, 113.1).get(0));
		assertEquals("西园幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		assertTrue(MapRun.shows(MapRun.markersAt(amap, 23.1, 113.3).get(0), R.drawable.ie_icon_school_position));
		assertTrue(MapRun.shows(MapRun.markersAt(amap, 23.1, 113.1).get(0), R.drawable.ie_icon_school_position_blue));

		// Back closes the card first, none chosen, then the screen.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back keeps the screen open and returns the chosen marker to the plain icon;
		// only the second finishes the screen.
		assertTrue(!map.isFinishing());
		assertTrue(MapRun.shows(MapRun.markersAt(amap, 23.1, 113.1).get(0), R.drawable.ie_icon_school_position));
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(map.isFinishing());
	}

	@Test
	public void aSearchLeavesOnlyTheMarkersOfWhatItFound() throws Exception {
		// Both are at longitude 104.06 and 0.02 of latitude apart, with the fix on the southern
		// one.
		MapRoutes.addKindergarten(AppRun.server(), "南苑幼儿园", "南路1号", "", 104.06, 30.57);
		MapRoutes.addKindergarten(AppRun.server(), "北苑幼儿园", "北路1号", "", 104.06, 30.59);
		Activity map = openAt("13914000003", 30.57, 104.06, "南苑幼儿园");
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		AMap amap = MapRun.map(map, R.id.id_map_view);

		search(map, "北苑");
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 1 + 2, 10000));
		// After the search only the northern position has a marker; the southern one, listed
		// before, has none.
		assertEquals(1, MapRun.markersAt(amap, 30.59, 104.06).size());
		assertEquals(0, MapRun.markersAt(amap, 30.57, 104.06).size());

		// Nothing found: told so, no list and no markers.
		search(map, "没有这个苑");
		// A keyword that matches nothing shows the toast and hides the whole list, and the earlier
		// search's marker is removed too.
		assertTrue(AppRun.toastShows("未搜索到该幼儿园", 10000));
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, MapRun.markersAt(amap, 30.59, 104.06).size());
	}

	@Test
	public void aFirstSearchThatFailsShowsTheRetryView() throws Exception {
		MapRoutes.addKindergarten(AppRun.server(), "河西幼儿园", "河西路1号", "", 118.76, 32.04);
		MapRun.allowLocation();
		Activity map = MapRun.openFromTab(AppRun.login("13914000004", "secret1"), 2, R.id.gv_find_content, 2);
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		// The server address comes from a system property. A loopback port with nothing listening
		// makes the first request fail. The screen is already open by now, so this relies on the
		// app reading the property when it sends each request.
		String address = System.getProperty("app.server");
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			MapRun.gpsFix(32.04, 118.76);
			// The failure leaves the spinner gone while its layout stays visible with the fail
			// view in it.
			assertTrue(AppRun.idleUntil(() -> map.findViewById(R.id.id_loading).getVisibility() == View.GONE, 10000));
			assertEquals(View.VISIBLE, map.findViewById(R.id.id_loading_layout).getVisibility());
			assertEquals(View.VISIBLE, map.findViewById(R.id.id_fail).getVisibility());
		} finally {
			// Restored in finally so the retry below and later tests reach the stub server again,
			// even when an assertion fails.
			System.setProperty("app.server", address);
		}
		// Clicking the fail view retries; with the address restored, the layout hides and the
		// kindergarten is listed.
		AppRun.click(map, R.id.id_fail);
		assertTrue(AppRun.idleUntil(() -> map.findViewById(R.id.id_loading_layout).getVisibility() == View.GONE, 10000));
		assertEquals("河西幼儿园", name(list, 0));
	}
}
