/*
 * Drives a PullToRefreshListView under Robolectric with made-up finger drags and records each
 * refresh callback, in order, in the shared refreshed list. list() builds an activity that holds
 * forty rows and registers a two-method listener that writes "down" or "up". settle() moves
 * main-looper time forward and draws the window so that movement can finish, and drag() replays
 * one gesture. pullDown() and pullUp() first bring the list to the matching end. The tests then
 * compare the whole recorded sequence with what each Mode and the refreshing state should allow,
 * so every helper has to run after list() has set window.
 */
package com.syvitia.android.pulltolistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvitia.android.pulltolistview.PullToRefreshBase.Mode;
import com.syvitia.android.ui.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The pull-to-refresh list the screens page with: which pull refreshes in which mode, and when again. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/**
	 * Listeners append here in call order, so the assertions compare whole sequences; JUnit makes
	 * a new test instance per method, so each test starts with an empty list.
	 */
	private final List<String> refreshed = new ArrayList<String>();
	/**
	 * The decor view of the activity list() built; settle() draws nothing while this is still
	 * null.
	 */
	private View window;

	/** A screen showing a pulled list of forty rows, its refreshes written down. */
	private PullToRefreshListView list() {
		// setup() takes the activity through create, start, resume and visible, so the pull view
		// gets a real window to be laid out in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no attribute set the view keeps its built-in defaults, including the mode the first
		// test exercises.
		PullToRefreshListView pull = new PullToRefreshListView(activity, null);
		List<String> rows = new ArrayList<String>();
		// Forty rows make the top and bottom ends of the list far apart, so a pull at one end is
		// never also a pull at the other.
		for (int i = 0; i < 40; i++) {
			rows.add("行" + i);
		}
		pull.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// The two-method listener tells the ends apart, so each recorded word shows which pull
		// fired.
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				refreshed.add("down");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				refreshed.add("up");
			}
		});
		activity.setContentView(pull);
		// Kept so that settle() can draw the whole window, header included, on every step.
		window = activity.getWindow().getDecorView();
		settle();
		return pull;
	}

	/** Time goes by with the window drawn, as Android draws it, so a list or header still moving gets there. */
	private void settle() {
		// Each pass idles the main looper for 20 ms and then draws the decor view into a throwaway
		// ARGB bitmap, because scroll and header movement advance as frames are drawn; 15 passes
		// give 300 ms in all.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (window != null) {
				// Math.max(1, ...) guards against a zero width or height before the first layout,
				// which Bitmap.createBitmap rejects.
				window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
						Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** The finger goes down at y, moves by dy in twenty steps, as a finger's samples come, and lets go. */
	private void drag(PullToRefreshListView pull, int y, int dy) {
		// Every event in one gesture shares this down time, as MotionEvent expects.
		long down = SystemClock.uptimeMillis();
		// Index 0 is the down, 1 to 20 are moves and 21 is the up, which makes 22 events 10 ms
		// apart.
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Integer maths multiplies before dividing: for dy 400, step 5 is at y+100 and steps
			// 20 and 21 are at y+400; for dy 40, each step adds 2 px; x stays at the view's
			// middle.
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, pull.getWidth() / 2f,
					y + dy * Math.min(i, 20) / 20, 0);
			pull.dispatchTouchEvent(event);
			// obtain() takes events from a shared pool, so each one is given back once it has been
			// dispatched.
			event.recycle();
		}
		settle();
	}

	private void pullDown(PullToRefreshListView pull, int by) {
		// The first row goes to the top, so the drag begins with the list at its upper end.
		pull.getRefreshableView().setSelection(0);
		settle();
		// The finger goes down 10 px below the view's top; the tests use 40 as a short pull and
		// 400 as a full one.
		drag(pull, 10, by);
	}

	private void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle();
		// Selecting the last row may leave part of it hidden, so the list is scrolled on by its
		// own height before the finger drags up 400 px from 10 px above the view's bottom.
		list.scrollListBy(list.getHeight());
		settle();
		drag(pull, pull.getHeight() - 10, -400);
	}

	@Test
	public void byDefaultOnlyAFullPullDownRefreshesAndOnlyOnceUntilComplete() throws Exception {
		PullToRefreshListView pull = list();
		pullUp(pull);
		pullDown(pull, 40);
		assertEquals(new ArrayList<String>(), refreshed);

		pullDown(pull, 400);
		assertEquals(List.of("down"), refreshed);
		// While the refresh runs, another pull starts none.
		drag(pull, 10, 400);
		assertEquals(List.of("down"), refreshed);
		pull.onRefreshComplete();
		// Lets the header go back before the next pull, so the third pull starts from rest.
		settle();
		pullDown(pull, 400);
		assertEquals(List.of("down", "down"), refreshed);
	}

	@Test
	public void eachModeRefreshesFromItsOwnEnds() throws Exception {
		PullToRefreshListView pull = list();
		pull.setMode(Mode.PULL_FROM_END);
		pullDown(pull, 400);
		pullUp(pull);
		assertEquals(List.of("up"), refreshed);
		pull.onRefreshComplete();

		pull.setMode(Mode.BOTH);
		// The view is given time to lay out again for the new mode before the next drag.
		settle();
		pullUp(pull);
		pull.onRefreshComplete();
		pullDown(pull, 400);
		pull.onRefreshComplete();
		assertEquals(List.of("up", "up", "down"), refreshed);

		pull.setMode(Mode.DISABLED);
		settle();
		pullDown(pull, 400);
		pullUp(pull);
		// Still three: neither pull added an entry while the mode was DISABLED.
		assertEquals(3, refreshed.size());

		// A one-method listener hears a refresh from either end.
		pull.setMode(Mode.BOTH);
		settle();
		// This replaces the two-method listener, so later entries are only "any".
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				refreshed.add("any");
			}
		});
		pullUp(pull);
		pull.onRefreshComplete();
		pullDown(pull, 400);
		assertEquals(List.of("up", "up", "down", "any", "any"), refreshed);
	}
}
