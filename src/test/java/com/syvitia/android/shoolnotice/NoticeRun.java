/*
 * Shared helpers for the notice tests. They act as the user, by tapping the School grid, a row's
 * reply count or dragging a list, and as Android, by running started services and activities
 * through Robolectric controllers and idling the main looper. The adapters are reached by
 * unwrapping the HeaderViewListAdapter around them, so an adapter index is one less than its
 * ListView position, and row() adds that one back. Helpers return controllers where a test must
 * later pause, stop or restart the screen.
 */
package com.syvitia.android.shoolnotice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppRun;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.ui.adapter.NotifyCommentAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the notice tests do as the user and as Android. */
class NoticeRun {

	/**
	 * The School tab's notices entry on the main screen; the list screen is run here so that a test
	 * can bring it back later (pause and stop it, then restart and resume it).
	 */
	static ActivityController<NotifyActivity> openNotices(CaiHongMainActivity main) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gv_school_content);
		// Position 3, the fourth cell of gv_school_content, is the notices entry; this index has
		// to follow any change in the grid's order.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		// Waits up to ten seconds for the intent the tap started; the main screen is then left so
		// that only the list runs.
		Intent intent = AppRun.nextStarted(10000);
		AppRun.leave(main);
		ActivityController<NotifyActivity> list = Robolectric.buildActivity(NotifyActivity.class, intent).setup();
		// Runs the work the new screen posted, such as its first load, before the controller is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static NotifyAdapter notices(NotifyActivity notify) {
		ListView list = ((PullToRefreshListView) notify.findViewById(R.id.lv_notify)).getRefreshableView();
		// Unwraps the header wrapper; the cast fails if the list's adapter is not a
		// HeaderViewListAdapter.
		return (NotifyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The adapter position of the notice, or -1. */
	static int indexOf(NotifyAdapter adapter, long messageId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getG_message_id() == messageId) {
				return i;
			}
		}
		return -1;
	}

	/** The list row the notice shows in (laid out), or null. */
	static View row(NotifyActivity notify, long messageId) {
		ListView list = ((PullToRefreshListView) notify.findViewById(R.id.lv_notify)).getRefreshableView();
		int index = indexOf(notices(notify), messageId);
		if (index < 0) {
			return null;
		}
		// The plus one skips the header row; after the short settle the row is found among the
		// children relative to the first visible position.
		list.setSelection(index + 1);
		settle();
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	/** Runs the service of this class that the app asked to start last, as Android would. */
	static <T extends Service> T runStarted(Class<T> type) {
		Intent last = null;
		// Drains the whole queue of started-service intents and keeps the last one for this class;
		// intents for other classes are dropped as well, so a later call cannot see them.
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(type.getName())) {
				last = started;
			}
		}
		if (last == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		// The service is created and given one start command with flags 0 and start id 1.
		return Robolectric.buildService(type, last).create().startCommand(0, 1).get();
	}

	/** Taps the notice's reply count in the list, which goes to the background, and runs the comments. */
	static NotifyCommentActivity openComments(ActivityController<NotifyActivity> list, long messageId) throws Exception {
		NotifyAdapter adapter = notices(list.get());
		// Throws rather than returning, so the failure names the notice that never showed.
		if (!AppRun.idleUntil(() -> indexOf(adapter, messageId) >= 0, 10000)) {
			throw new AssertionError("notice " + messageId + " not listed");
		}
		// The tap goes to the reply-count view inside the row, not to the row.
		row(list.get(), messageId).findViewById(R.id.tv_comment).performClick();
		Intent open = AppRun.nextStarted(5000);
		// The list is paused and stopped, as Android does when another screen covers it, and the
		// launched comment screen is returned.
		list.pause().stop();
		return AppRun.launch(open);
	}

	static NotifyCommentAdapter comments(NotifyCommentActivity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_content)).getRefreshableView();
		return (NotifyCommentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The user drags the list up at its end and lets go. */
	static void pullUp(PullToRefreshListView pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		settle();
		// The rest of the last row into sight, as the finger scrolls it.
		list.scrollListBy(list.getHeight());
		settle();
		int[] at = new int[2], listAt = new int[2];
		pull.getLocationInWindow(at);
		list.getLocationInWindow(listAt);
		// The list's bottom in the pull view's own coordinates, less 10 px: with the list at
		// window y 100, the pull at 60 and a height of 500, this gives 40 + 500 - 10 = 530.
		int bottom = listAt[1] - at[1] + list.getHeight() - 10;
		// Five events: a down, moves up by 40, 80 and 400 px, and the up 400 px above where the
		// finger went down.
		int[] ys = { bottom, bottom - 40, bottom - 80, bottom - 400, bottom - 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], pull.getWidth() / 2f, ys[i], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
		// Only work that is already due runs here; callers then wait with idleUntil for the load
		// the pull started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a pull-to-refresh row under the view still shows that it is loading. */
	static boolean loading(View view) {
		if (view instanceof TextView) {
			// isShown checks the view's ancestors too, so a hidden row that still holds the
			// loading text does not count.
			return view.isShown() && "正在加载...".contentEquals(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (loading(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the window lay the views out again. */
	private static void settle() {
		// Unlike the settle in the pull tests, this only idles the looper for 100 ms and draws
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
