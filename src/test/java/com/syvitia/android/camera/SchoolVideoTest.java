/*
 * Tests SchoolVideoActivity, opened from the first item of the school tab's grid, whose two tab
 * pages list the class's cameras and its teachers' live classes. The static helpers, also used by
 * the other camera tests, set up a school and class on the stub server, open the screen, switch
 * pages, wait for a given row count and tap a camera by name. The tests check which cameras are
 * listed, that a tap made just before leaving opens nothing, and which toast and status each
 * camera or live-class state gives instead of playing.
 */
package com.syvitia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;
import stubserver.CameraRoutes;
import stubserver.KidRoutes;

/** School video, the School tab's first item: the class's cameras and its teachers' live classes. */
@RunWith(RobolectricTestRunner.class)
public class SchoolVideoTest {

	/** A school (paying for the live service or not) with one class; returns {school id, class id}. */
	static long[] schoolWithClass(boolean schoolCharge) throws Exception {
		AppServer server = AppRun.server();
		long schoolId = KidRoutes.addSchool(server, "彩虹幼儿园", schoolCharge).get("school_id").getAsLong();
		return new long[] { schoolId, KidRoutes.addClass(server, schoolId, "小一班").get("clase_id").getAsLong() };
	}

	static SchoolVideoActivity schoolVideo(CaiHongMainActivity main) throws Exception {
		GridView items = main.findViewById(R.id.gv_school_content);
		// Position 0 of the school grid is the school video item; followTo returns the screen it
		// starts.
		items.performItemClick(null, 0, 0);
		return AppRun.followTo(main, SchoolVideoActivity.class, 5000);
	}

	/** The tab's page (0 cameras, 1 teachers' live classes). */
	static View tab(SchoolVideoActivity video, int index) throws InterruptedException {
		FragmentTabHost tabs = video.findViewById(R.id.tabhost);
		// The tab host swaps pages through a fragment transaction that runs later, so the 50 ms
		// idle lets it finish before the current tab's fragment is looked up by its tag.
		tabs.setCurrentTab(index);
		AppRun.idleUntil(() -> false, 50);
		Fragment page = video.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		return page.getView();
	}

	static ListView cameras(SchoolVideoActivity video, int rows) throws InterruptedException {
		ListView list = tab(video, 0).findViewById(R.id.lv_camera_live);
		// Waits for exactly rows cameras and fails after 5000 ms.
		assertTrue(AppRun.idleUntil(() -> list.getAdapter().getCount() == rows, 5000));
		return list;
	}

	/** Taps the camera with the description. */
	static void tap(ListView list, String desc) {
		// Searches the adapter in order and clicks the first camera whose desc equals the text,
		// passing its position as the id too; if none matches, the test fails.
		CameraListAdapter adapter = (CameraListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (desc.equals(adapter.getItem(i).desc)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no camera " + desc);
	}

	@Test
	public void listsTheClassCamerasAndTheTeachersLiveClasses() throws Exception {
		long[] school = schoolWithClass(false);
		AppServer server = AppRun.server();
		CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		// Besides the class camera, one school camera is added for this class and one for class
		// 999999; only the first two belong to the parent's class, so the list must settle at 2.
		CameraRoutes.addCamera(server, "school", "" + school[0], "class", "" + school[1], "操场", true);
		CameraRoutes.addCamera(server, "school", "" + school[0], "class", "999999", "别班", true);
		JsonObject live = CameraRoutes.addTeacherLive(server, school[0], 77, "王老师", "手工课", "online", school[1]);
		CaiHongMainActivity main = CameraRun.parentInClass("13915000301", school[1]);

		SchoolVideoActivity video = schoolVideo(main);
		ListView cameras = cameras(video, 2);
		CameraListAdapter adapter = (CameraListAdapter) cameras.getAdapter();
		// The order of the two rows is not fixed, so each name is accepted at either position.
		assertTrue(adapter.getItem(0).desc.equals("教室") || adapter.getItem(1).desc.equals("教室"));
		assertTrue(adapter.getItem(0).desc.equals("操场") || adapter.getItem(1).desc.equals("操场"));

		View teachers = tab(video, 1);
		PullToRefreshListView lives = teachers.findViewById(R.id.lv_teacher_live);
		ListView rows = lives.getRefreshableView();
		// The live list's count includes one row before the live classes, so a single added live
		// class makes it 2, and that class sits at position 1.
		assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getCount() == 2, 5000));
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("手工课", ((TextView) row.findViewById(R.id.tv_live_title)).getText().toString());
		// A live class added with the status online shows 直播中 as its status text.
		assertEquals("直播中", ((TextView) row.findViewById(R.id.iv_live_status)).getText().toString());
		assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_live_teacher)).getText().toString());

		// network(true) before the tap, so the live class plays without the mobile-data question.
		CameraRun.network(true);
		rows.performItemClick(row, 1, 0);
		VideoViewPlayingActivity player = AppRun.followTo(video, VideoViewPlayingActivity.class, 5000);
		// The player plays the live class's rtmp_url.
		assertEquals(live.get("rtmp_url").getAsString(), CameraRun.playing(player));
	}

	/** The user taps a camera and leaves before the server says it may play: nothing opens. */
	@Test
	public void aCameraTappedJustBeforeLeavingOpensNothing() throws Exception {
		long[] school = schoolWithClass(false);
		AppServer server = AppRun.server();
		CameraRoutes.addClassCamera(server, school[0], school[1], "教室", true, true, true);
		CaiHongMainActivity main = CameraRun.parentInClass("13915000304", school[1]);
		CameraRoutes.givePaidTime(server, CameraRun.userId("13915000304"), 30);
		SchoolVideoActivity video = schoolVideo(main);
		ListView cameras = cameras(video, 1);
		tap(cameras, "教室");
		// The tap's request is already out; the screen finishes and is left at once, and after a
		// full second of idling, the late answer must have started no screen.
		video.finish();
		AppRun.leave(video);
		AppRun.idleUntil(() -> false, 1000);
		assertNull(AppRun.nextStarted(100));
	}

	@Test
	public void aTeachersLiveClassPlaysOnlyWhileOnline() throws Exception {
		long[] school = schoolWithClass(false);
		AppServer server = AppRun.server();
		String[] states = { "ready", "offline", "expired" };
		for (String state : states) {
			// Each live class uses its state as both its title and its status, so a row's title
			// says which message to expect.
			CameraRoutes.addTeacherLive(server, school[0], 77, "王老师", state, state, school[1]);
		}
		SchoolVideoActivity video = schoolVideo(CameraRun.parentInClass("13915000302", school[1]));
		ListView rows = ((PullToRefreshListView) tab(video, 1).findViewById(R.id.lv_teacher_live)).getRefreshableView();
		// Three live classes plus the leading row make 4.
		assertTrue(AppRun.idleUntil(() -> rows.getAdapter().getCount() == 4, 5000));

		String[] messages = { "直播开始时间还未到，请稍等！", "直播处于离线状态！", "直播已过期！" };
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			String name = ((TextView) row.findViewById(R.id.tv_live_title)).getText().toString();
			rows.performItemClick(row, i, 0);
			// The message is picked by the title's place in states, so row order doesn't matter;
			// the title is also the failure message.
			assertTrue(name, AppRun.toastShows(messages[java.util.Arrays.asList(states).indexOf(name)], 1000));
			assertNull(AppRun.nextStarted(100));
		}
	}

	@Test
	public void aClassCameraThatIsStoppedSwitchedOffOrOfflineDoesNotPlay() throws Exception {
		long[] school = schoolWithClass(false);
		AppServer server = AppRun.server();
		// The three flags of addClassCamera separate the cases: the last false gives a stopped
		// camera whose row still shows online, the first false a powered-off one, and the second
		// false an offline one, matched by index in messages and states below.
		CameraRoutes.addClassCamera(server, school[0], school[1], "停用", true, true, false);
		CameraRoutes.addClassCamera(server, school[0], school[1], "关机", false, true, true);
		CameraRoutes.addClassCamera(server, school[0], school[1], "离线", true, false, true);
		SchoolVideoActivity video = schoolVideo(CameraRun.parentInClass("13915000303", school[1]));
		ListView cameras = cameras(video, 3);

		String[] names = { "停用", "关机", "离线" };
		int[] messages = { R.string.camera_live_hasstoped, R.string.camera_status_1, R.string.camera_status_2 };
		int[] states = { R.string.camera_status_online, R.string.camera_status_poweroff, R.string.camera_status_offline };
		for (int i = 0; i < names.length; i++) {
			tap(cameras, names[i]);
			assertTrue(names[i], AppRun.toastShows(video.getString(messages[i]), 1000));
			// A refused tap starts no screen, and the row's status text is then read from a fresh
			// view of that camera.
			assertNull(AppRun.nextStarted(100));
			CameraListAdapter adapter = (CameraListAdapter) cameras.getAdapter();
			for (int row = 0; row < adapter.getCount(); row++) {
				if (adapter.getItem(row).desc.equals(names[i])) {
					View view = adapter.getView(row, null, cameras);
					assertEquals(video.getString(states[i]), ((TextView) view.findViewById(R.id.tv_camera_status)).getText().toString());
				}
			}
		}
	}
}
