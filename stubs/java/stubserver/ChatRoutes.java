// Stand-in for the app's server: the group chat paths (the user's groups with unread counts, a group's
// info, its messages before or after an id, sending a text or a picture) and the push WebSocket
// (org.java-websocket's server) that carries new chat messages and repeat_login notices to the
// connected users, answered from the groups and messages the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChatRoutes {

	/** How many earlier messages one "old" request gives. */
	static final int PAGE = 20;

	private static Push push;

	static void register(final AppServer server) throws Exception {
		push = new Push(server);
		push.setDaemon(true);
		push.start();
		push.started.await(5, TimeUnit.SECONDS);
		server.pushPort = push.getPort();

		// 用户所在的聊天组；cg_<组id>=<已有的最大消息id> 时，未读数只算比它新的别人的消息
		server.on("GET", "api/1604/chat_groups", request -> {
			JsonObject user = AccountRoutes.caller(server, request);
			if (user == null) {
				return AccountRoutes.old("e1009", "用户不存在", null);
			}
			String me = AccountRoutes.text(user, "user_id");
			JsonArray groups = new JsonArray();
			synchronized (server) {
				for (JsonObject group : server.table("chat_groups")) {
					if (isMember(group, me)) {
						String id = AccountRoutes.text(group, "g_cgroup_id");
						String seen = request.param("cg_" + id);
						int unread = 0;
						for (JsonObject chat : server.table("chats")) {
							if (AccountRoutes.text(chat, "cg_id").equals(id) && !AccountRoutes.text(chat, "sender_id").equals(me)
									&& (seen == null || chat.get("g_chat_id").getAsLong() > Long.parseLong(seen))) {
								unread++;
							}
						}
						JsonObject row = group.deepCopy();
						row.remove("members");
						row.addProperty("unread", unread);
						groups.add(row);
					}
				}
			}
			JsonObject data = new JsonObject();
			data.add("data", groups);
			return AccountRoutes.old("e0000", "ok", data);
		});
		server.on("GET", "api/1604/chat_groups/info", request -> {
			JsonObject user = AccountRoutes.caller(server, request);
			JsonObject group = server.find("chat_groups", "g_cgroup_id", request.param("cgroup_id"));
			JsonObject refused = refuse(user, group);
			if (refused != null) {
				return refused;
			}
			JsonObject info = new JsonObject();
			info.add("title", group.get("title"));
			info.add("avatar_url", group.get("avatar"));
			info.add("p2p", group.get("p2p"));
			info.add("class_id", group.get("class_id"));
			return AccountRoutes.old("e0000", "ok", info);
		});
		// 组里的消息：new=<id> 给比它新的全部，old=<id> 给比它早的最近 PAGE 条，都没有时给最近 PAGE 条，按 id 从小到大
		server.on("GET", "api/1604/chat_groups/chats", request -> {
			JsonObject user = AccountRoutes.caller(server, request);
			JsonObject group = server.find("chat_groups", "g_cgroup_id", request.param("cgroup_id"));
			JsonObject refused = refuse(user, group);
			if (refused != null) {
				return refused;
			}
			String after = request.param("new");
			String before = request.param("old");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			synchronized (server) {
				for (JsonObject chat : server.table("chats")) {
					long id = chat.get("g_chat_id").getAsLong();
					if (AccountRoutes.text(chat, "cg_id").equals(request.param("cgroup_id"))
							&& (after == null || id > Long.parseLong(after))
							&& (before == null || id < Long.parseLong(before))) {
						rows.add(chat.deepCopy());
					}
				}
			}
			if (after == null && rows.size() > PAGE) {
				rows = rows.subList(rows.size() - PAGE, rows.size());
			}
			return AccountRoutes.old("e0000", "ok", AppServer.array(rows));
		});
		// 发消息：表单里 cgroup_id 和 message；图片消息是 multipart，图片在 image 部分
		server.on("POST", "api/1604/chat_groups/chats", request -> {
			byte[] image = AccountRoutes.multipart(request).get("image");
			JsonObject user = AccountRoutes.caller(server, request);
			JsonObject group = server.find("chat_groups", "g_cgroup_id", request.param("cgroup_id"));
			JsonObject refused = refuse(user, group);
			if (refused != null) {
				return refused;
			}
			String text = AccountRoutes.text(request.params, "message");
			if (image == null && text.trim().isEmpty()) {
				return AccountRoutes.old("e1001", "消息不能为空", null);
			}
			return AccountRoutes.old("e0000", "ok",
					addChat(server, group, user, image == null ? text : "", image == null ? null : AccountRoutes.save(image)));
		});
	}

	/** Adds a chat group with its members (user ids); p2p is a chat of two. Returns its row. */
	public static JsonObject addGroup(AppServer server, String title, int classId, boolean p2p, int... memberIds) {
		JsonObject group = new JsonObject();
		group.addProperty("g_cgroup_id", server.nextId());
		group.addProperty("title", title);
		group.addProperty("avatar", "");
		group.addProperty("p2p", p2p ? 1 : 0);
		group.addProperty("class_id", classId);
		JsonArray members = new JsonArray();
		for (int id : memberIds) {
			members.add(id);
		}
		group.add("members", members);
		synchronized (server) {
			server.table("chat_groups").add(group);
		}
		return group;
	}

	/** The member sends a text to the group: it is kept and pushed to the other members who are connected. */
	public static JsonObject sendChat(AppServer server, int groupId, int senderId, String text) {
		return addChat(server, server.find("chat_groups", "g_cgroup_id", groupId),
				server.find("users", "user_id", senderId), text, null);
	}

	/** Pushes a repeat_login notice to the user's connections; false when none is open. */
	public static boolean pushRepeatLogin(int userId, String msg) {
		JsonObject notice = new JsonObject();
		notice.addProperty("state", "2");
		notice.addProperty("msg", msg);
		JsonObject frame = new JsonObject();
		frame.add("repeat_login", notice);
		return push.send(String.valueOf(userId), frame.toString()) > 0;
	}

	/** Whether the user has an open push connection. */
	public static boolean isConnected(int userId) {
		return push.connectionsOf(String.valueOf(userId)).size() > 0;
	}

	/** How many push connections the user has opened so far. */
	public static int connects(int userId) {
		Integer count = push.connects.get(String.valueOf(userId));
		return count == null ? 0 : count;
	}

	/** Closes the user's push connections from the server side, as a dropped network would. */
	public static void drop(int userId) {
		for (WebSocket conn : push.connectionsOf(String.valueOf(userId))) {
			conn.close(CloseFrame.GOING_AWAY, "dropped");
		}
	}

	private static JsonObject addChat(AppServer server, JsonObject group, JsonObject sender, String text, String imageUrl) {
		JsonObject chat = new JsonObject();
		int id = server.nextId();
		chat.addProperty("g_chat_id", id);
		chat.add("cg_id", group.get("g_cgroup_id"));
		chat.add("sender_id", sender.get("user_id"));
		chat.addProperty("sender", AccountRoutes.text(sender, "name"));
		chat.addProperty("avatar_url", AccountRoutes.text(sender, "avatar"));
		chat.addProperty("created_at", System.currentTimeMillis() / 1000);
		chat.addProperty("text", text);
		chat.addProperty("type", imageUrl == null ? 0 : 1);
		chat.addProperty("status", 0);
		chat.add("class_id", group.get("class_id"));
		chat.add("p2p", group.get("p2p"));
		if (imageUrl != null) {
			JsonObject image = new JsonObject();
			image.addProperty("g_chat_id", id);
			image.addProperty("url", imageUrl);
			chat.add("image", image);
		}
		synchronized (server) {
			server.table("chats").add(chat);
		}
		JsonArray chats = new JsonArray();
		chats.add(chat.deepCopy());
		JsonObject frame = new JsonObject();
		frame.add("group_chat", chats);
		for (JsonElement member : group.getAsJsonArray("members")) {
			if (!member.getAsString().equals(AccountRoutes.text(sender, "user_id"))) {
				push.send(member.getAsString(), frame.toString());
			}
		}
		return chat.deepCopy();
	}

	/** Null when the user may use the group; else the refusal. */
	private static JsonObject refuse(JsonObject user, JsonObject group) {
		if (user == null) {
			return AccountRoutes.old("e1009", "用户不存在", null);
		} else if (group == null) {
			return AccountRoutes.old("e2014", "聊天组不存在", null);
		} else if (!isMember(group, AccountRoutes.text(user, "user_id"))) {
			return AccountRoutes.old("e2015", "未加入该聊天组", null);
		}
		return null;
	}

	private static boolean isMember(JsonObject group, String userId) {
		for (JsonElement member : group.getAsJsonArray("members")) {
			if (member.getAsString().equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The push WebSocket at /push?uid=<user id>&userType=...: a user that exists, signed (KS-Sig
	 * sig=) over "api/1604" + the path and query with its current token when it has one.
	 */
	private static class Push extends WebSocketServer {

		final AppServer server;
		final CountDownLatch started = new CountDownLatch(1);
		final Map<String, Integer> connects = new ConcurrentHashMap<String, Integer>();

		Push(AppServer server) {
			super(new InetSocketAddress("127.0.0.1", 0));
			this.server = server;
		}

		@Override
		public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
				ClientHandshake request) throws InvalidDataException {
			ServerHandshakeBuilder answer = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
			String path = request.getResourceDescriptor();
			Map<String, String> query = new LinkedHashMap<String, String>();
			if (path.startsWith("/push?")) {
				for (String pair : path.substring(6).split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
				}
			}
			JsonObject user = server.find("users", "user_id", String.valueOf(query.get("uid")));
			Matcher sig = Pattern.compile("sig=([^,]*)").matcher(String.valueOf(request.getFieldValue("KS-Sig")));
			String token = user == null ? "" : AccountRoutes.text(user, "token");
			if (user == null || !sig.find() || !token.isEmpty() && !decode(sig.group(1)).equals(hmac("api/1604" + path, token))) {
				throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "签名验证失败");
			}
			conn.setAttachment(query.get("uid"));
			return answer;
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			connects.merge((String) conn.getAttachment(), 1, Integer::sum);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		List<WebSocket> connectionsOf(String userId) {
			List<WebSocket> found = new ArrayList<WebSocket>();
			for (WebSocket conn : getConnections()) {
				if (conn.isOpen() && userId.equals(conn.getAttachment())) {
					found.add(conn);
				}
			}
			return found;
		}

		/** Sends to the user's open connections; one closing meanwhile is not counted. */
		int send(String userId, String frame) {
			int sent = 0;
			for (WebSocket conn : connectionsOf(userId)) {
				try {
					conn.send(frame);
					sent++;
				} catch (WebsocketNotConnectedException closing) {
				}
			}
			return sent;
		}

		private static String decode(String text) {
			try {
				return URLDecoder.decode(text, "UTF-8");
			} catch (Exception e) {
				return text;
			}
		}

		/** Base64 of the HMAC-SHA1 of the text keyed with the token, as the app signs. */
		private static String hmac(String text, String token) {
			try {
				Mac mac = Mac.getInstance("HmacSHA1");
				mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
				return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
			} catch (Exception e) {
				return "";
			}
		}
	}
}
