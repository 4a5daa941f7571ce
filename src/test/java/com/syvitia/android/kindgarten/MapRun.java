/*
 * Acts as the phone and the user for the map tests. It resets and enables location, then feeds GPS
 * fixes through Robolectric's LocationManager shadow. It also opens screens from the main tabs and
 * finds, reads and taps AMap markers. Lookups zoom the map out and taps zoom it in, so after any
 * call here the camera is where that call left it, not where the app put it.
 */
package com.syvitia.android.kindgarten;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.syvitia.android.AppRun;
import com.syvitia.android.main.CaiHongMainActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the map tests do as the user and as the phone: the location the phone reports, the map's markers. */
public class MapRun {

	/**
	 * The user allows the app the phone's location, which is switched on with its GPS. The AMap
	 * location SDK (4.7.2) hands a new client the last fix it kept (com.loc.g's static j, taken at
	 * elapsed time k) when that is under 5 s old; Robolectric starts each test's clock again, so a
	 * fix of an earlier test would look new: it is forgotten, as in a new process.
	 */
	public static void allowLocation() throws ReflectiveOperationException {
		// Both fields are static, so reflection reaches them with a null receiver; clearing the
		// fix and zeroing its time leaves nothing for a new client to take.
		Class<?> gps = Class.forName("com.loc.g");
		Field last = gps.getDeclaredField("j");
		last.setAccessible(true);
		last.set(null, null);
		Field lastTime = gps.getDeclaredField("k");
		lastTime.setAccessible(true);
		lastTime.setLong(null, 0);
		// Both location permissions are granted so the app's permission checks pass under
		// Robolectric.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = locationManager();
		// Location and the GPS provider are switched on, so fixes from gpsFix come from an enabled
		// provider.
		shadowOf(manager).setLocationEnabled(true);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The phone's GPS reports where it is (WGS84), as a receiver with satellites in view does. */
	public static void gpsFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setAltitude(12);
		location.setSpeed(0.5f);
		location.setBearing(30);
		// Wall time and elapsed time both come from the running clocks, so the fix reads as fresh
		// whichever one is compared; under Robolectric, SystemClock follows the test's own clock.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		// The satellites extra is the key Android's GPS provider fills in; accuracy, altitude,
		// speed and bearing are set as a real fix carries them.
		extras.putInt("satellites", 8);
		location.setExtras(extras);
		// The shadow hands the location to the listeners registered on the manager.
		shadowOf(locationManager()).simulateLocation(location);
	}

	/** The Find tab's entry at the position is tapped on the main screen; the screen it opens is run. */
	public static Activity openFromTab(CaiHongMainActivity main, int tab, int gridId, int position) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// The 100 wait after the tab click lets the tab's fragment attach, so the grid can be
		// found.
		tabs.getTabWidget().getChildAt(tab).performClick();
		AppRun.idleUntil(() -> false, 100);
		GridView grid = (GridView) main.findViewById(gridId);
		// The position is also passed as the item id; the started intent is then taken from the
		// queue, main is left, and the intent is launched as a new activity.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = AppRun.nextStarted(5000);
		AppRun.leave(main);
		return AppRun.launch(intent);
	}

	public static AMap map(Activity activity, int mapId) {
		return ((MapView) activity.findViewById(mapId)).getMap();
	}

	/** Every marker on the map: the user zooms out until all show. */
	public static List<Marker> markers(AMap map) {
		// getMapScreenMarkers returns only markers within the visible screen, so zoom 3 is set
		// first to bring every test place into view; this moves the camera as a side effect.
		map.moveCamera(CameraUpdateFactory.zoomTo(3));
		return map.getMapScreenMarkers();
	}

	/** The markers at the place, to the metre. */
	public static List<Marker> markersAt(AMap map, double latitude, double longitude) {
		List<Marker> found = new ArrayList<Marker>();
		for (Marker marker : markers(map)) {
			// 1e-5 degrees of latitude is about 1.1 m; 31.199 and 31.2 differ by 0.001, so a
			// marker at one is not found at the other.
			if (Math.abs(marker.getPosition().latitude - latitude) < 1e-5
					&& Math.abs(marker.getPosition().longitude - longitude) < 1e-5) {
				found.add(marker);
			}
		}
		return found;
	}

	/** Whether the marker shows the picture of the drawable. */
	public static boolean shows(Marker marker, int drawable) {
		// Only the first of the marker's icons is compared; sameAs needs equal size, config and
		// pixels, so a scaled icon would not match.
		Bitmap icon = marker.getIcons().get(0).getBitmap();
		Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		return icon.sameAs(picture);
	}

	/** The user moves the map to the marker and taps it. */
	public static void tap(Activity activity, int mapId, Marker marker) throws InterruptedException {
		View view = activity.findViewById(mapId);
		// The camera centres the marker at zoom 17 before the projection is read, and the touches
		// land 5 px above the projected point.
		map(activity, mapId).moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
		Point point = map(activity, mapId).getProjection().toScreenLocation(marker.getPosition());
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 5, 0));
		// the map takes it as a tap once no second tap follows
		AppRun.idleUntil(() -> false, 500);
	}

	/** The list's row at the position, scrolled to as the user would. */
	public static View row(RecyclerView list, int adapterPosition) {
		// Scrolling and then running the main looper for 100 ms lays out the row; if no holder
		// exists at the position after that, reading itemView throws a NullPointerException.
		list.scrollToPosition(adapterPosition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.findViewHolderForAdapterPosition(adapterPosition).itemView;
	}
}
