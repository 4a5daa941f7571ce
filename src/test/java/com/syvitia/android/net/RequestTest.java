/*
 * Checks the shared request layer from two sides. The first test registers a catch-all sigprobe
 * route on the stub server and sends through NetManager and HomeNetManager. It recomputes each
 * KS-Sig with HMAC-SHA1 over the request path plus its sorted, percent-encoded params. The second
 * test scans the app's sources with a regex for every send call, feeds a success answer for each
 * url key and action to the response listeners, and requires that some listener broadcast is
 * heard. The last test points the app elsewhere and expects the network-error toast.
 */
package com.syvitia.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.home.R;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.ResetPasswordActivity;
import com.syvitia.android.main.ui.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.AppServer;

/**
 * The shared request layer: the KS-Sig every request carries, and the url keys by which the
 * listeners hand an answer back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

	/**
	 * Holds the requests the sigprobe route caught, in arrival order. A copy-on-write list lets
	 * received() remove entries while it iterates, whichever thread the route runs on.
	 */
	private static final List<AppServer.Request> PROBED = new CopyOnWriteArrayList<AppServer.Request>();
	private static boolean probing;

	/**
	 * The static flag keeps the route from being added twice when several tests call this. The
	 * route's pattern takes the path with or without either version prefix, so both managers'
	 * requests land here.
	 */
	private static synchronized AppServer probe() throws Exception {
		AppServer server = AppRun.server();
		if (!probing) {
			server.on("*", "(api/1604/)?(api/v1609/)?sigprobe.*", request -> {
				PROBED.add(request);
				return AppServer.ok("");
			});
			probing = true;
		}
		return server;
	}

	/**
	 * The digest is Base64-encoded without line breaks, so it equals the header's sig part once
	 * that part is URL-decoded.
	 */
	private static String hmacSha1(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	/** The request the server got on the path, after the app sent it. */
	private static AppServer.Request received(String method, String path) throws Exception {
		// A one-element array is used because the lambda can only assign through an effectively
		// final reference. A matched request is removed, so a later call for the same method and
		// path waits for a new request instead of returning the old one.
		AppServer.Request[] found = new AppServer.Request[1];
		AppRun.idleUntil(() -> {
			for (AppServer.Request request : PROBED) {
				if (request.method.equals(method) && request.path.equals(path)) {
					found[0] = request;
					PROBED.remove(request);
					return true;
				}
			}
			return false;
		}, 10000);
		if (found[0] == null) {
			throw new AssertionError("no " + method + " " + path);
		}
		return found[0];
	}

	/** Checks the KS-Sig: "d=<device>,c=<package>,[u=<user>,]sig=<HMAC-SHA1 of signed by token, Base64, encoded>". */
	private static void assertSigned(AppServer.Request request, String device, Integer user, String signed, String token)
			throws Exception {
		String header = request.headers.get("ks-sig");
		// The u= part appears only when a user id is given; with null the header goes straight
		// from c= to sig=.
		String head = "d=" + device + ",c=" + RuntimeEnvironment.getApplication().getPackageName() + ","
				+ (user != null ? "u=" + user + "," : "") + "sig=";
		assertTrue(header, header.startsWith(head));
		// The sig is URL-encoded in the header, so it is decoded before it is compared with the
		// HMAC computed here.
		assertEquals(hmacSha1(signed, token), URLDecoder.decode(header.substring(head.length()), "UTF-8"));
	}

	@Test
	public void requestsAreSignedWithTheUsersTokenOverTheirPathAndSortedParams() throws Exception {
		AppServer server = probe();
		AppRun.login("13934000201", "secret1");
		JsonObject user = server.find("users", "mobile", "13934000201");
		String token = user.get("token").getAsString();
		String device = user.get("device_id").getAsString();
		int uid = user.get("user_id").getAsInt();
		// A TreeMap iterates in key order, which is why the expected query lists kid_id before
		// name. The name is percent-encoded as UTF-8, with the space as %20 rather than a plus
		// sign.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("name", "小 明");
		params.put("kid_id", "7");
		String query = "kid_id=7&name=%E5%B0%8F%20%E6%98%8E";

		// NetManager puts its api/1604/ before the path; the params are signed as a query, GET or POST.
		AppContext.getInstance().mNetManager.sendGetRequest("sigprobe", params);
		AppServer.Request get = received("GET", "api/1604/sigprobe");
		assertEquals("小 明", get.param("name"));
		assertSigned(get, device, uid, "api/1604/sigprobe?" + query, token);
		AppContext.getInstance().mNetManager.sendPostRequest("sigprobe", params);
		AppServer.Request post = received("POST", "api/1604/sigprobe");
		assertEquals("7", post.param("kid_id"));
		assertSigned(post, device, uid, "api/1604/sigprobe?" + query, token);

		// HomeNetManager's paths carry their own version, and a path after the key is signed too.
		AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/sigprobe", "/9/reply", params, 1);
		assertSigned(received("POST", "api/v1609/sigprobe/9/reply"), device, uid, "api/v1609/sigprobe/9/reply?" + query,
				token);
		// The delete carries no params, so the signed string is the bare path with no question
		// mark. The key's trailing slash and the id join into one path segment.
		AppContext.getInstance().mHomeNetManager.sendDeleteRequest("api/v1609/sigprobe/", "12", 52);
		assertSigned(received("DELETE", "api/v1609/sigprobe/12"), device, uid, "api/v1609/sigprobe/12", token);
		// An account not stored yet (registration) signs with the user and token it was given.
		AppContext.getInstance().mHomeNetManager.sendPostRequest("api/v1609/sigprobe", params, 4321, "new-token");
		assertSigned(received("POST", "api/v1609/sigprobe"), device, 4321, "api/v1609/sigprobe?" + query, "new-token");
	}

	/**
	 * Captures the method name, the literal url key and the remaining arguments up to the closing
	 * parenthesis and semicolon. Calls whose key is not a string literal are not matched.
	 */
	private static final Pattern SEND = Pattern.compile("m(?:Home)?NetManager\\s*\\.\\s*(sendGetRequest|sendPostRequest|"
			+ "nSendGetRequest|sendDeleteRequest|sendPostJsonRequest|sendPutJsonRequest)\\s*\\(\\s*\"([^\"]*)\"([^;]*?)\\)\\s*;");

	private static String read(Path path) {
		try {
			return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The last argument as the sub action: an int literal, a Config constant or an int constant of the file, else none (-1). */
	private static int action(String args, String source) throws ReflectiveOperationException {
		// Group 3 starts with the comma after the key. A call that passes only the key therefore
		// gives an empty last argument, which matches none of the cases below and ends as -1.
		String last = args.substring(args.lastIndexOf(',') + 1).trim();
		if (last.matches("-?\\d+")) {
			return Integer.parseInt(last);
		}
		// For example, Config.A.B loads the nested class Config$A by reflection and reads its
		// static int field B.
		if (last.matches("Config\\.\\w+\\.\\w+")) {
			String[] names = last.split("\\.");
			return Class.forName("com.syvitia.android.Config$" + names[1]).getField(names[2]).getInt(null);
		}
		// Otherwise looks for a static final int of that name declared in the same source file. A
		// constant from any other class yields -1.
		Matcher constant = Pattern.compile("static\\s+final\\s+int\\s+" + Pattern.quote(last) + "\\s*=\\s*(-?\\d+)\\s*;")
				.matcher(source);
		return constant.find() ? Integer.parseInt(constant.group(1)) : -1;
	}

	@Test
	public void everyUrlKeyTheScreensSendIsOneTheirListenersAnswer() throws Exception {
		Path sources = Paths.get(System.getProperty("user.dir"), "src", "main", "java");
		// Every request the app's code sends through the shared managers with a listener: key, action, JSON or not.
		Set<String> sent = new LinkedHashSet<String>();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(sources)) {
			files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path file : files) {
			String source = read(file);
			Matcher call = SEND.matcher(source);
			while (call.find()) {
				boolean json = call.group(1).endsWith("JsonRequest");
				// Each entry reads like "text 5 key". Because this is a set, the same kind, action
				// and key sent from several places is tried only once.
				sent.add((json ? "json " : "text ") + action(call.group(3), source) + " " + call.group(2));
			}
		}
		// The lower bound on the count makes the test fail if the regex stops matching the app's
		// calls, rather than passing with nothing to check.
		assertTrue(sent.toString(), sent.size() >= 35);

		// Whatever the listeners broadcast is heard here.
		Set<String> actions = new LinkedHashSet<String>();
		// The action names come from the string literals passed to sendBroadcast in the three
		// listener sources. An action added to a listener is therefore listened for here without
		// editing the test.
		for (String listener : new String[] { "CustomResponseListener", "CustomErrorListener", "CustomJsonResponseListener" }) {
			Matcher broadcast = Pattern.compile("sendBroadcast\\(\\s*\"([^\"]+)\"")
					.matcher(read(sources.resolve("com/syvitia/android/net/" + listener + ".java")));
			while (broadcast.find()) {
				actions.add(broadcast.group(1));
			}
		}
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		List<String> heard = new CopyOnWriteArrayList<String>();
		DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
		BroadcastReceiver receiver = broadcast.getReceiver((action, id, bundle) -> heard.add(action));
		broadcast.registerReceiver(receiver, filter);

		List<String> unanswered = new ArrayList<String>();
		for (String request : sent) {
			// Splitting with a limit of 3 keeps a key that contains a space whole.
			String[] parts = request.split(" ", 3);
			int action = Integer.parseInt(parts[1]);
			heard.clear();
			String answer = "{\"code\":0,\"message\":\"ok\"}";
			if (parts[0].equals("json")) {
				new CustomJsonResponseListener(parts[2], action).onResponse(new JSONObject(answer));
			} else {
				new CustomResponseListener(parts[2], action).onResponse(answer);
			}
			// heard is cleared before each answer, so only a broadcast caused by this answer
			// counts. Three seconds without one marks the request as unanswered.
			if (!AppRun.idleUntil(() -> !heard.isEmpty(), 3000)) {
				unanswered.add(request);
			}
		}
		broadcast.unregisterReceiver(receiver);
		assertEquals("requests whose answer no screen hears", new ArrayList<String>(), unanswered);
	}

	@Test
	public void failedCodeRequestReachesTheResetPasswordScreen() throws Exception {
		CaiHongMainActivity main = AppRun.login("13934000202", "secret1");
		SettingActivity setting = AppRun.launch(new Intent(main, SettingActivity.class));
		AppRun.click(setting, R.id.rl_reset_password);
		ResetPasswordActivity reset = AppRun.followTo(setting, ResetPasswordActivity.class, 5000);
		String server = System.getProperty("app.server");
		// The test swaps the app.server property so the code request cannot reach the stub server.
		// The finally block restores it even when the toast never shows, so later tests are not
		// pointed away.
		System.setProperty("app.server", "http://127.0.0.1:1");
		try {
			AppRun.click(reset, R.id.bt_get_code);
			assertTrue(AppRun.toastShows(RuntimeEnvironment.getApplication().getString(R.string.tips_network_error), 10000));
		} finally {
			System.setProperty("app.server", server);
		}
	}
}
