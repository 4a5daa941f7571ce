/*
 * Robolectric tests of the school bus map, built on data seeded into the stub server. Schools,
 * buses, stations for morning or afternoon and the bus position are seeded through KidRoutes and
 * MapRoutes. parentAt then logs in a parent with an approved kid at each school and restarts the
 * app, and MapRun opens the bus screen from the main tab. buses, pick and stations read the
 * screen: the bus list, a click on one bus, and the titles of the station markers. The tests check
 * which route is drawn, how the bus marker follows the position polled from the server, and the
 * school chooser and map key failure.
 */
package com.syvitia.android.buslocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.kindgarten.MapRun;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import stubserver.KidRoutes;
import stubserver.MapRoutes;

/** Where the school bus is: the kid's school's buses, the route of this half of the day, the bus's place. */
@RunWith(RobolectricTestRunner.class)
public class MapBusTest {

	/** The user, logged in with a kid at each school (accepted), on the main screen of the app's next start. */
	static CaiHongMainActivity parentAt(String mobile, long... schoolIds) throws Exception {
		// Every school's kid belongs to this one user, so a parent passed two school ids sees two
		// schools.
		AppRun.login(mobile, "secret1");
		String userId = AppRun.server().find("users", "mobile", mobile).get("user_id").getAsString();
		for (long schoolId : schoolIds) {
			// Each school gets a fresh class, and the kid is registered into it.
			long classId = KidRoutes.addClass(AppRun.server(), schoolId, "大一班").get("clase_id").getAsLong();
			// The kid's name includes the school id, so each school's kid has a different name.
			long kidId = AppRun.post("api/v1609/kids/kid", "user_id=" + userId + "&name=kid" + schoolId + "&role=mother")
					.get("kid_id").getAsLong();
			AppRun.post("api/v1609/kids/school/register", "user_id=" + userId + "&kid_id=" + kidId + "&class_id=" + classId);
			// Approval stands for the school accepting the registration; only an accepted kid
			// links the parent to the school.
			KidRoutes.approve(AppRun.server(), kidId);
		}
		// The app is started again from the splash screen so that the main screen loads with the
		// new kids.
		CaiHongMainActivity main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		return main;
	}

	/** "am" before noon, else "pm", as the phone's clock says. */
	static String halfOfTheDay() {
		// Calendar.AM is 0, so 09:00 in the default time zone gives "am" and 13:00 gives "pm". The
		// tests seed the route under this same value, so the route they seed is the one for the
		// current half of the day.
		return new GregorianCalendar().get(Calendar.AM_PM) == 0 ? "am" : "pm";
	}

	/** The bus screen's list of buses, once it shows the number of them. */
	static ListView buses(Activity bus, int count) throws InterruptedException {
		// The screen adds the ListView as the only child of this holder.
		LinearLayout holder = bus.findViewById(R.id.ll_list_bus);
		// The wait ends only when exactly one list is present and it holds count rows; a count of
		// 0 checks that no bus is listed.
		assertTrue(AppRun.idleUntil(() -> holder.getChildCount() == 1
				&& ((ListView) holder.getChildAt(0)).getCount() == count, 10000));
		return (ListView) holder.getChildAt(0);
	}

	/** The user picks the bus at the position in the list. */
	static void pick(ListView list, int position) {
		// A fresh row view is built from the adapter, and the position doubles as the item id,
		// just as a tap on the row would pass them.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The titles of the map's markers at the places of the stations, in the order the map has them. */
	static List<String> stations(AMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : MapRun.markers(map)) {
			// Only markers drawn with the station image count, so the bus marker and any other
			// markers are left out of the titles.
			if (MapRun.shows(marker, R.drawable.bus_map_location_img_1)) {
				titles.add(marker.getTitle());
			}
		}
		return titles;
	}

	@Test
	public void theSchoolsBusesTheRouteOfThisHalfOfTheDayAndWhereTheBusIsEvery15s() throws Exception {
		long schoolId = KidRoutes.addSchool(AppRun.server(), "校车幼儿园", false).get("school_id").getAsLong();
		MapRoutes.addBus(AppRun.server(), schoolId, "沪A1401", "王师傅");
		// other names the opposite half of the day, whose route must not be drawn.
		String now = halfOfTheDay(), other = now.equals("am") ? "pm" : "am";
		MapRoutes.addStation(AppRun.server(), "沪A1401", now, 1, "一站", 121.40, 31.20);
		MapRoutes.addStation(AppRun.server(), "沪A1401", now, 2, "二站", 121.41, 31.21);
		MapRoutes.addStation(AppRun.server(), "沪A1401", other, 1, "别站", 121.30, 31.10);
		// Positions are seeded as longitude then latitude, while MapRun.markersAt below takes
		// latitude first.
		MapRoutes.setBusPosition(AppRun.server(), "沪A1401", 121.405, 31.205, "半路上", "13914009999");
		MapRun.allowLocation();
		Activity bus = MapRun.openFromTab(parentAt("13914000031", schoolId), 0, R.id.gv_school_content, 1);
		assertTrue(bus instanceof MapBusActivity);
		// The toast confirms that the map service accepted the key.
		assertTrue(AppRun.toastShows(bus.getString(R.string.map_setting_get_success), 10000));

		// The school's bus is picked: its route of this half of the day, and the bus where it is.
		pick(buses(bus, 1), 0);
		assertEquals("沪A1401", ((TextView) bus.findViewById(R.id.tv_bus_num)).getText().toString());
		AMap map = MapRun.map(bus, R.id.map);
		assertTrue(AppRun.idleUntil(() -> MapRun.markersAt(map, 31.205, 121.405).size() == 1, 10000));
		// Only this half's two stations show; the station seeded under the other half does not.
		assertTrue(AppRun.idleUntil(() -> stations(map).equals(Arrays.asList("一站", "二站")), 10000));
		Marker there = MapRun.markersAt(map, 31.205, 121.405).get(0);
		assertEquals("沪A1401", there.getTitle());
		// The snippet is the place text, a newline, then the driver's phone.
		assertTrue(there.getSnippet().startsWith("半路上\n") && there.getSnippet().endsWith("13914009999"));
		assertTrue(there.isInfoWindowShown());

		// The bus moves on; within 15 s the map shows it there.
		MapRoutes.setBusPosition(AppRun.server(), "沪A1401", 121.409, 31.209, "快到了", "13914009999");
		// 17 s leaves a margin over the 15 s interval between position requests.
		assertTrue(AppRun.idleUntil(() -> MapRun.markersAt(map, 31.209, 121.409).size() == 1, 17000));
		assertEquals("快到了", MapRun.markersAt(map, 31.209, 121.409).get(0).getSnippet().split("\n")[0]);

		// Leaving the screen ends the asking.
		AppRun.click(bus, R.id.map_bus_back);
		AppRun.leave(bus);
	}

	@Test
	public void routesAreInStationOrderAndAnotherBusReplacesTheRoute() throws Exception {
		long schoolId = KidRoutes.addSchool(AppRun.server(), "路线幼儿园", false).get("school_id").getAsLong();
		MapRoutes.addBus(AppRun.server(), schoolId, "沪B1401", "李师傅");
		MapRoutes.addBus(AppRun.server(), schoolId, "沪C1401", "赵师傅");
		String now = halfOfTheDay();
		// Stations are seeded out of order, and station 4 is placed at (0, 0), the case of a
		// station with no place.
		MapRoutes.addStation(AppRun.server(), "沪B1401", now, 3, "三站", 121.43, 31.23);
		MapRoutes.addStation(AppRun.server(), "沪B1401", now, 1, "一站", 121.41, 31.21);
		MapRoutes.addStation(AppRun.server(), "沪B1401", now, 4, "未定", 0, 0);
		MapRoutes.addStation(AppRun.server(), "沪B1401", now, 2, "二站", 121.42, 31.22);
		MapRun.allowLocation();
		Activity bus = MapRun.openFromTab(parentAt("13914000032", schoolId), 0, R.id.gv_school_content, 1);
		ListView list = buses(bus, 2);
		AMap map = MapRun.map(bus, R.id.map);

		// By station number; a station with no place is left out.
		pick(list, 0);
		assertTrue(AppRun.idleUntil(() -> stations(map).equals(Arrays.asList("一站", "二站", "三站")), 10000));

		// The other bus has no route yet: the first one's goes, and the user is told.
		pick(list, 1);
		// The failure text depends on the half of the day, so the string is picked the same way as
		// the route.
		String fail = bus.getString(now.equals("am") ? R.string.label_route_am_fail : R.string.label_route_pm_fail);
		assertTrue(AppRun.toastShows(fail, 10000));
		// The route drawn for the first bus is cleared once the second bus turns out to have none.
		assertEquals(0, stations(map).size());
		AppRun.click(bus, R.id.map_bus_back);
		AppRun.leave(bus);
	}

	@Test
	public void aParentOfTwoSchoolsChoosesOneAndAMapKeyRefusedIsTold() throws Exception {
		long first = KidRoutes.addSchool(AppRun.server(), "甲幼儿园", false).get("school_id").getAsLong();
		long second = KidRoutes.addSchool(AppRun.server(), "乙幼儿园", false).get("school_id").getAsLong();
		MapRoutes.addBus(AppRun.server(), first, "沪D1401", "");
		MapRoutes.addBus(AppRun.server(), second, "沪E1401", "");
		MapRun.allowLocation();
		Activity bus = MapRun.openFromTab(parentAt("13914000033", first, second), 0, R.id.gv_school_content, 1);

		// Both schools are offered; the second one's bus is listed.
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing());
		ListView schools = chooser.findViewById(R.id.lv_map_school_list);
		assertEquals(2, schools.getCount());
		assertEquals("乙幼儿园", schools.getAdapter().getItem(1));
		schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 1);
		assertTrue(!chooser.isShowing());
		ListView list = buses(bus, 1);
		assertEquals("沪E1401", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_map_bus_number)).getText().toString());

		// The map service refuses the key: told, the list stays.
		String key = MapRoutes.mapKey;
		MapRoutes.mapKey = "another key";
		try {
			// The choose-school button shows only because the parent has more than one school.
			assertEquals(View.VISIBLE, bus.findViewById(R.id.tv_choose_school).getVisibility());
			AppRun.click(bus, R.id.tv_choose_school);
			ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.lv_map_school_list);
			again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
			assertTrue(AppRun.toastShows(bus.getString(R.string.map_setting_get_fail), 10000));
		} finally {
			MapRoutes.mapKey = key;
		}
		AppRun.click(bus, R.id.map_bus_back);
		AppRun.leave(bus);
	}

	@Test
	public void aSchoolWithoutBusesListsNoneOfTheOtherSchoolsBuses() throws Exception {
		// Only the first school gets a bus; the second has none.
		long first = KidRoutes.addSchool(AppRun.server(), "丙幼儿园", false).get("school_id").getAsLong();
		long second = KidRoutes.addSchool(AppRun.server(), "丁幼儿园", false).get("school_id").getAsLong();
		MapRoutes.addBus(AppRun.server(), first, "沪F1401", "");
		MapRun.allowLocation();
		Activity bus = MapRun.openFromTab(parentAt("13914000034", first, second), 0, R.id.gv_school_content, 1);
		ListView schools = ShadowDialog.getLatestDialog().findViewById(R.id.lv_map_school_list);
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		buses(bus, 1);

		// The other school has no bus: the first school's bus is no longer listed.
		AppRun.click(bus, R.id.tv_choose_school);
		ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.lv_map_school_list);
		again.performItemClick(again.getAdapter().getView(1, null, again), 1, 1);
		// After the switch the list must hold no rows; the first school's bus must not be kept.
		buses(bus, 0);
		AppRun.click(bus, R.id.map_bus_back);
		AppRun.leave(bus);
	}
}
