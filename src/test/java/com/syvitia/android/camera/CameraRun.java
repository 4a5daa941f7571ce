/*
 * Helpers shared by the camera tests, all working through Robolectric shadows or the stub server.
 * They fake a connected WiFi or mobile network and report which stream a player screen's VideoView
 * was given. parentInClass seeds a user with a kid approved into a class, restarts the app and
 * waits until the account holds the kid. find is the depth-first view search that playing uses.
 */
package com.syvitia.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import stubserver.KidRoutes;

/** What the camera tests share: the phone's network, the parent of a kid in a class, the played stream. */
class CameraRun {

	/** The phone is on WiFi (true) or on mobile data (false). */
	static void network(boolean wifi) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is reported as connected and available, with subtype 0; only the type
		// differs between WiFi and mobile data.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The stream the player screen plays, or null. */
	static String playing(Activity player) {
		VideoView video = find(player.getWindow().getDecorView(), VideoView.class, null);
		// The shadow returns the path that setVideoPath recorded; null is returned when the screen
		// has no VideoView.
		return video == null ? null : ((ShadowVideoView) Shadow.extract(video)).getVideoPath();
	}

	/** The first view of the type (with the text, for a text view) under the view, or null. */
	static <T extends View> T find(View view, Class<T> type, String text) {
		// The text is compared only when one is given, and then against the view's TextView text.
		if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
			return type.cast(view);
		}
		// Children are searched in order and depth first, so the first match in a pre-order walk
		// wins; the loop never runs for a view that is not a ViewGroup.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user's id on the server. */
	static long userId(String mobile) throws Exception {
		return AppRun.server().find("users", "mobile", mobile).get("user_id").getAsLong();
	}

	/**
	 * A user logs in, adds a kid that the class accepts, and starts the app again (which then knows
	 * the kid's class); the main screen is returned.
	 */
	static CaiHongMainActivity parentInClass(String mobile, long classId) throws Exception {
		AppRun.login(mobile, "secret1");
		String userId = String.valueOf(userId(mobile));
		long kidId = post("api/v1609/kids/kid", "user_id=" + userId + "&name=kid&role=mother").get("kid_id").getAsLong();
		post("api/v1609/kids/school/register", "user_id=" + userId + "&kid_id=" + kidId + "&class_id=" + classId);
		KidRoutes.approve(AppRun.server(), kidId);
		// The app is started again from the splash screen so that the main screen loads the kid's
		// class.
		CaiHongMainActivity main = AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		// The main screen fetches the profile with the kid.
		if (!AppRun.idleUntil(() -> {
			Account account = AppContext.getInstance().mAccountManager.getAccount();
			return account != null && account.kids.size() > 0;
		}, 5000)) {
			throw new AssertionError("the kid did not come");
		}
		return main;
	}

	/** Sends a form to the server as a client would; returns the answer's data. */
	private static JsonObject post(String path, String form) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + AppRun.server().port() + "/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
				.build();
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		// Only the data object of the reply is returned; the rest of the reply is dropped.
		return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
	}
}
