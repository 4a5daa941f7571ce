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

/** Kindergartens near the user on the map: the first fix, keyword search, the marker's and the row's card. */
@RunWith(RobolectricTestRunner.class)
public class KindergartenMapTest {

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The user types the keyword in the search box and presses Enter. */
	static void search(Activity map, String keyword) {
		View box = map.findViewById(R.id.id_search_edit);
		box.performClick();
		box.requestFocus();
		// Robolectric's activity keeps its own focus, which Android takes from the window
		shadowOf(map).setCurrentFocus(box);
		AppRun.type(map, R.id.id_search_edit, keyword);
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void nearbyOnTheFirstFixThenSearchAndTheCardCalls() throws Exception {
		MapRoutes.addKindergarten(AppRun.server(), "阳光幼儿园", "浦东路1号", "021-1234", 121.505, 31.199);
		MapRoutes.addKindergarten(AppRun.server(), "彩虹幼儿园", "浦东路9号", "", 121.52, 31.21);
		MapRun.allowLocation();
		Activity map = MapRun.openFromTab(AppRun.login("13914000001", "secret1"), 2, R.id.gv_find_content, 2);
		assertTrue(map instanceof KinderGartenMapActivity);
		RecyclerView list = map.findViewById(R.id.id_myrecycle_view);
		AMap amap = MapRun.map(map, R.id.id_map_view);

		// The first fix asks for the kindergartens near it: rows nearest first, a marker each.
		MapRun.gpsFix(31.2, 121.5);
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getItemCount() == 2 + 2, 10000));
		assertEquals("阳光幼儿园", text(MapRun.row(list, 1), R.id.id_kindergarten_name));
		assertEquals("彩虹幼儿园", text(MapRun.row(list, 2), R.id.id_kindergarten_name));
		Marker sunny = MapRun.markersAt(amap, 31.199, 121.505).get(0);
		assertTrue(MapRun.shows(sunny, R.drawable.ie_icon_school_position));
		assertEquals(1, MapRun.markersAt(amap, 31.21, 121.52).size());

		// Its marker shows its card; the call button calls its number.
		MapRun.tap(map, R.id.id_map_view, sunny);
		assertEquals("阳光幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		assertEquals("浦东路1号", text(map.getWindow().getDecorView(), R.id.id_kindergarten_address));
		AppRun.click(map, R.id.id_kindergarten_phone);
		Intent call = AppRun.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-1234", call.getDataString());

		// A keyword and Enter: only the kindergartens it names.
		search(map, "彩虹");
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
		shadowOf(map).receiveResult(details, shadowOf(detail).getResultCode(), null);
		assertEquals("彩虹幼儿园", text(map.getWindow().getDecorView(), R.id.id_kindergarten_name));
		assertEquals(View.GONE, map.findViewById(R.id.id_kindergarten_phone).getVisibility());
	}
}
