/*
 * Starts the app's chat services in tests the way Android would. running keeps one
 * ServiceController per service class name. follow empties Robolectric's queue of started services
 * and sets aside the WebSocketService intents that came from new bindings by the chat screens.
 * start creates a service on first use and registers WebSocketService's binder for later binds. It
 * then delivers onStartCommand with an increasing id and idles the main looper. stopAll destroys
 * every controller in start order and forgets them, so the next start builds fresh instances.
 */
package com.syvitia.android.chatgroup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.syvitia.android.service.ChatRefreshService;
import com.syvitia.android.service.PollService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the chat services the app starts, as Android would: one instance of each, created on its
 * first start, each later start handed to it; a screen that binds WebSocketService gets that
 * instance's binder.
 */
class Services {

	/**
	 * Only these four are started; intents for other services are taken off the queue and dropped.
	 */
	private static final List<String> CHAT_SERVICES = Arrays.asList(WebSocketService.class.getName(),
			SendChatMessageService.class.getName(), PollService.class.getName(), ChatRefreshService.class.getName());

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Insertion order is kept, so stopAll destroys the services in the order they were first
	 * started.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/**
	 * Compared by identity, so each binding connection is counted once across all calls to follow.
	 */
	private final Set<ServiceConnection> bound = Collections.newSetFromMap(new IdentityHashMap<ServiceConnection, Boolean>());
	/**
	 * Shared by all services and increased before use, so the first start id is 1.
	 */
	private int startId;

	/**
	 * Starts the chat services the app asked for since the last call. Robolectric lists a screen's
	 * bindService among the started services too: as many WebSocketService intents as the chat
	 * screens (the ones that bind it) made new bindings are bindings, which only hand over the
	 * running service's binder.
	 */
	void follow() {
		int binds = 0;
		// Only the two chat screens' connections count as bindings of WebSocketService; any new
		// one adds to binds.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			if ((connection instanceof GroupsChatActivity || connection instanceof GroupsChatSessionActivity)
					&& bound.add(connection)) {
				binds++;
			}
		}
		// For example, with one new binding and two WebSocketService intents queued, the first is
		// taken as the binding and only the second reaches onStartCommand.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			if (name.equals(WebSocketService.class.getName()) && binds > 0) {
				binds--;
			} else if (CHAT_SERVICES.contains(name)) {
				start(intent);
			}
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T start(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = running.get(name);
		if (controller == null) {
			try {
				// create runs onCreate; the intent is the one the service was first started with.
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			running.put(name, controller);
			// Registered only on creation, so every later bindService gets the binder of the
			// single running instance.
			if (name.equals(WebSocketService.class.getName())) {
				shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, name),
						controller.get().onBind(intent));
			}
		}
		// Flags 0; every start, first or later, goes through onStartCommand.
		controller.get().onStartCommand(intent, 0, ++startId);
		// Idles the main looper so that work the start posted to it runs before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
		// Unchecked: the caller's type must match the class named by the intent.
		return (T) controller.get();
	}

	<T extends Service> T start(Class<T> type) {
		return start(new Intent(app, type));
	}

	/** Stops them all, as the end of the process would. */
	void stopAll() {
		for (ServiceController<? extends Service> controller : running.values()) {
			controller.destroy();
		}
		// Cleared so that a later start in the same test builds new instances.
		running.clear();
	}
}
