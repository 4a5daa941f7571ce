/*
 * Drives the app's screens under Robolectric the way the framework would. launch builds an
 * activity, resumes it and records its controller in CONTROLLERS. follow takes the next intent the
 * app started, makes the current screen leave, and then reuses a running instance or launches a
 * new one. CONTROLLERS, in launch order, is the back stack for leave, back and reuse, so screens
 * must come up through these helpers. The main looper is idled after each step.
 */
package com.syvitia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.LoginActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.utils.UIUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.AppServer;

/** Runs the app's screens under Robolectric the way Android would: started activities are followed. */
public class AppRun {

	public static AppServer server() throws Exception {
		return AppServer.start();
	}

	/** Sends a form to the server as a client would; returns the answer's data. */
	public static JsonObject post(String path, String form) throws Exception {
		// The form must already be URL-encoded. It goes to the local server's port under the path,
		// and the answer's data object is returned, or null when it has none.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server().port() + "/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
				.build();
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
	}

	/**
	 * Runs the main looper, its clock going with real time, until the condition holds or the time is
	 * up; returns the condition.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		// Each pass advances the looper clock 20 ms and sleeps 20 ms of real time, so network
		// threads progress while posted work runs. As a do-while, it tries the condition at least
		// once, even when millis is 0.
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
		// The class comes from the intent's component, so the intent must be explicit; an implicit
		// one has no component and fails here.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, parceled(intent)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Recorded after setup, so the map's order is launch order, which reuse reads as the stack
		// from bottom to top.
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/**
	 * The map is insertion-ordered and static, so it spans tests. An entry leaves only when leave
	 * destroys a finishing screen or reuse clears it.
	 */
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new LinkedHashMap<Activity, ActivityController<?>>();

	/**
	 * The intent as another screen gets it on Android: written to a Parcel and read back, so its
	 * extras are copies, not the sender's objects.
	 */
	private static Intent parceled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}


	/** As Android does when another screen comes up: this one pauses and stops, or goes if finished. */
	public static void leave(Activity activity) {
		ActivityController<?> controller = CONTROLLERS.get(activity);
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop();
			// A finished screen is destroyed and dropped. Any other screen stays stopped, so back
			// or reuse can bring it forward.
			if (activity.isFinishing()) {
				controller.destroy();
				CONTROLLERS.remove(activity);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * As Android does when a screen goes: it is destroyed, and the screen under it comes back, first
	 * getting the result the gone one set, if it set one, then the focus; the screen under it is
	 * returned.
	 */
	public static <T extends Activity> T back(Activity gone, T under) {
		leave(gone);
		// under must have come up through these helpers, or it has no controller and this throws.
		ActivityController<?> controller = CONTROLLERS.get(under).restart();
		Intent result = shadowOf(gone).getResultIntent();
		// A result goes only when the gone screen set a code other than RESULT_CANCELED or set
		// data; finish without setResult delivers nothing. The result comes before resume, just as
		// onActivityResult precedes onResume.
		if (shadowOf(gone).getResultCode() != Activity.RESULT_CANCELED || result != null) {
			shadowOf(under).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(),
					result == null ? null : parceled(result));
		}
		controller.resume().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return under;
	}

	public static <T extends Activity> T launch(Class<T> type) throws ClassNotFoundException {
		return launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the app started, or null when it started none within the time. */
	public static Intent nextStarted(long millis) throws InterruptedException {
		// The one-slot array carries the polled intent out of the lambda. Each poll consumes the
		// intent it returns, so every started intent is followed once.
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				millis);
		return next[0];
	}

	/** Follows the activity the app starts next, if it starts one within the time. */
	public static Activity follow(Activity current, long millis) throws Exception {
		Intent next = nextStarted(millis);
		if (next == null) {
			return current;
		}
		leave(current);
		Activity running = reuse(next);
		return running != null ? running : launch(next);
	}

	/**
	 * As Android does with FLAG_ACTIVITY_SINGLE_TOP / CLEAR_TOP or a singleTop / singleTask screen: the
	 * screen's running instance (for single top: the top one) gets the intent with onNewIntent and comes
	 * back, the screens above it go (clear top); a standard screen cleared to is made anew (null returned).
	 */
	private static Activity reuse(Intent intent) throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		List<Activity> running = new ArrayList<Activity>();
		for (Activity activity : CONTROLLERS.keySet()) {
			// Only live screens of this test's Application count, since the static map may still
			// hold activities from earlier tests.
			if (!activity.isFinishing() && !activity.isDestroyed()
					&& activity.getApplication() == RuntimeEnvironment.getApplication()) {
				running.add(activity);
			}
		}
		int at = running.size() - 1;
		// Scans from the top down, so at is the newest matching instance, or -1 when none runs.
		while (at >= 0 && !running.get(at).getClass().getName().equals(intent.getComponent().getClassName())) {
			at--;
		}
		// Reuse needs a match plus either clear top, or single top with the match on top. Example:
		// with a stack of Main then Setting and SINGLE_TOP for Main, at is 0, not the top, so the
		// result is null and a new Main launches.
		if (at < 0 || !(clearTop || singleTop && at == running.size() - 1)) {
			return null;
		}
		// Screens above the match are finished and destroyed; without single top the match goes
		// too. Example: Main, A, B cleared to Main with single top keeps Main and removes A and B.
		for (Activity gone : running.subList(singleTop ? at + 1 : at, running.size())) {
			gone.finish();
			CONTROLLERS.remove(gone).destroy();
		}
		Activity target = running.get(at);
		// A standard screen that was cleared to was just destroyed, so null makes follow launch a
		// fresh one.
		if (!singleTop) {
			return null;
		}
		// The kept instance gets onNewIntent, then restarts and resumes. When it was on top, leave
		// in follow had already stopped it.
		CONTROLLERS.get(target).newIntent(intent).restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		return target;
	}

	/** Follows started activities until the given screen shows; fails when it does not. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T followTo(Activity current, Class<T> screen, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Each follow gets only the time left, so millis bounds the whole chain of screens, not
		// each step.
		while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
			current = follow(current, end - System.currentTimeMillis());
		}
		if (!screen.isInstance(current)) {
			throw new AssertionError(screen.getSimpleName() + " did not show; " + current.getClass().getSimpleName() + " did");
		}
		return (T) current;
	}

	/** Taps the view with the id, as a user would. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for a toast with the text; returns whether it showed. */
	public static boolean toastShows(String text, long millis) throws InterruptedException {
		// Only the latest toast is compared. If an earlier step's toast had the same text and
		// nothing newer showed, this is true at once.
		return idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), millis);
	}

	/**
	 * A user the server knows logs in from the app's start (SplashActivity, LoginActivity) and
	 * lands on the main screen, which is returned once it has stored the profile it asks for: it
	 * stores it by rewriting the account, and a request signed meanwhile would go without the user.
	 */
	public static CaiHongMainActivity login(String mobile, String password) throws Exception {
		// The app sends the password's SHA-1, so the server keeps that.
		AccountRoutes.addUser(server(), mobile, UIUtils.sha1Hash(password), "家长" + mobile.substring(7));
		// The listener is registered before launching, so the main screen's profile broadcast
		// cannot arrive unheard.
		List<Bundle> profile = listen("profile");
		Activity login = followTo(launch(SplashActivity.class), LoginActivity.class, 10000);
		type(login, R.id.et_login_phone, mobile);
		type(login, R.id.et_login_password, password);
		click(login, R.id.bt_login_login);
		CaiHongMainActivity main = followTo(login, CaiHongMainActivity.class, 10000);
		// The wait's result is not checked: after 10 s the main screen is returned even without a
		// profile broadcast.
		idleUntil(() -> !profile.isEmpty(), 10000);
		return main;
	}

	/** The bundles of the app's broadcasts of this action from now on, as they come. */
	public static List<Bundle> listen(String action) {
		final List<Bundle> bundles = new ArrayList<Bundle>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				bundles.add(intent.getBundleExtra("data_broadcast_bundle"));
			}
		}, new IntentFilter(action));
		return bundles;
	}

	/** Writes the activity's window as it shows to a PNG file. */
	public static void picture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		// A window that was never laid out has width 0. It is then measured and laid out at 480 by
		// 800 so the bitmap has a size.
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
