package com.syvitia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Runs the app's screens under Robolectric the way Android would: started activities are followed. */
public class AppRun {

	public static AppServer server() throws Exception {
		return AppServer.start();
	}

	/**
	 * Runs the main looper, its clock going with real time, until the condition holds or the time is
	 * up; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Creates, starts, resumes and shows an activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	public static <T extends Activity> T launch(Class<T> type) throws ClassNotFoundException {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app started, or null when it started none within the time. */
	public static Intent nextStarted(long millis) throws InterruptedException {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		return next[0];
	}

	/** Follows the activity the app starts next, if it starts one within the time. */
	public static Activity follow(Activity current, long millis) throws Exception {
		Intent next = nextStarted(millis);
		return next == null ? current : launch(next);
	}

	/** Writes the activity's window as it shows to a PNG file. */
	public static void picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
