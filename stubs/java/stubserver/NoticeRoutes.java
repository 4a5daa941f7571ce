// Stand-in for the app's server: the school notices (list with new/old cursors, deletions, read and
// comment counts, comments, the notice page) and the push fetch, answered from the notices,
// comments and pushes the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NoticeRoutes {

	/** Notices and comments given in one page. */
	static final int PAGE = 10;

	static void register(final AppServer server) {
		// NotifyActivity and PullService: new=<id> gives every newer notice (the newest page when
		// the id is 0), old=<id> the page below it, newest first.
		server.on("GET", "api/v1609/messages", request -> {
			List<JsonObject> notices = new ArrayList<JsonObject>();
			long newer = request.param("new") == null ? -1 : Long.parseLong(request.param("new"));
			long older = request.param("old") == null ? -1 : Long.parseLong(request.param("old"));
			for (JsonObject row : newestFirst(server.table("notices"), "g_message_id")) {
				long id = row.get("g_message_id").getAsLong();
				if ((newer < 0 || id > newer) && (older < 0 || id < older)) {
					notices.add(notice(server, row, request.user()));
				}
			}
			return AppServer.ok(AppServer.array(newer > 0 ? notices : first(notices, PAGE)));
		});
		// The ids of message_ids that the server no longer has.
		server.on("GET", "api/v1609/messages/fresh_delete_message", request -> {
			JsonArray deleted = new JsonArray();
			for (String id : String.valueOf(request.param("message_ids")).split(",")) {
				if (id.matches("\\d+") && server.find("notices", "g_message_id", id) == null) {
					deleted.add(Long.parseLong(id));
				}
			}
			return AppServer.ok(deleted);
		});
		server.on("POST", "api/v1609/messages/refresh", request -> {
			JsonArray refreshs = new JsonArray();
			for (JsonObject row : server.table("notices")) {
				JsonObject refresh = new JsonObject();
				refresh.addProperty("message_id", row.get("g_message_id").getAsLong());
				refresh.addProperty("reads", row.getAsJsonArray("readers").size());
				refresh.addProperty("unreads", unreads(server, row));
				refresh.addProperty("discussions", comments(server, row.get("g_message_id").getAsLong()).size());
				refreshs.add(refresh);
			}
			JsonObject answer = AppServer.ok(refreshs);
			answer.addProperty("code", "e0000");
			return answer;
		});
		// NotifyCommentActivity: a page of comments, newest first, older than discussion_id.
		server.on("GET", "api/v1609/messages/discussions", request -> {
			JsonObject notice = server.find("notices", "g_message_id", request.param("message_id"));
			if (notice == null) {
				return AppServer.fail(1, "通知不存在");
			}
			long before = request.param("discussion_id") == null ? Long.MAX_VALUE
					: Long.parseLong(request.param("discussion_id"));
			List<JsonObject> all = comments(server, notice.get("g_message_id").getAsLong());
			List<JsonObject> page = new ArrayList<JsonObject>();
			for (JsonObject row : all) {
				if (row.get("discussion_id").getAsLong() < before && page.size() < PAGE) {
					page.add(row);
				}
			}
			return AppServer.ok(comment(notice, all.size(), page));
		});
		server.on("POST", "api/v1609/messages/discussion", request -> {
			JsonObject notice = server.find("notices", "g_message_id", request.param("message_id"));
			String content = request.param("content");
			if (notice == null) {
				return AppServer.fail(1, "通知不存在");
			}
			if (content == null || content.trim().isEmpty()) {
				return AppServer.fail(2, "评论内容不能为空");
			}
			JsonObject user = server.find("users", "user_id", request.user());
			JsonObject row = addComment(server, notice.get("g_message_id").getAsLong(), name(user), content);
			row.addProperty("avatar", user == null ? "" : text(user, "avatar"));
			List<JsonObject> page = new ArrayList<JsonObject>();
			page.add(row);
			return AppServer.ok(comment(notice, comments(server, notice.get("g_message_id").getAsLong()).size(), page));
		});
		// The page NotifyDetailActivity loads; its pictures call the chjy bridge. Opening it counts
		// the reader named by user_id.
		server.on("GET", "notices/(\\d+)\\.html", request -> {
			JsonObject notice = server.find("notices", "g_message_id", request.match.group(1));
			if (notice == null) {
				return "<html><body>通知已删除</body></html>".getBytes(StandardCharsets.UTF_8);
			}
			JsonArray readers = notice.getAsJsonArray("readers");
			if (request.user() != null && !contains(readers, request.user())) {
				readers.add(request.user());
			}
			JsonArray images = notice.getAsJsonArray("images");
			StringBuilder all = new StringBuilder();
			for (JsonElement image : images) {
				all.append(image.getAsString()).append(',');
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(escape(text(notice, "title"))).append("</title></head><body><h3>")
					.append(escape(text(notice, "title"))).append("</h3><p>")
					.append(escape(text(notice, "teacher_name"))).append("</p><div>")
					.append(escape(text(notice, "content"))).append("</div>");
			for (int i = 0; i < images.size(); i++) {
				html.append("<img src=\"").append(escape(images.get(i).getAsString()))
						.append("\" onclick=\"chjy.onClickImg('").append(escape(all.toString())).append(i)
						.append("')\"/>");
			}
			return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		});
		// PullService's push fetch, by the auth token; each push is given once. The app's NetManager
		// puts its api/1604/ prefix before the whole address, so any prefix is taken.
		server.on("GET", "(.*/)?api/1114/cpns/fetch", request -> {
			JsonObject user = server.find("users", "token", request.param("token"));
			if (user == null) {
				return AppServer.fail(1, "token 无效");
			}
			JsonArray pushes = new JsonArray();
			List<JsonObject> rows = server.table("pushes");
			for (JsonObject row : new ArrayList<JsonObject>(rows)) {
				if (row.get("user_id").getAsString().equals(user.get("user_id").getAsString())) {
					JsonObject push = row.deepCopy();
					push.remove("user_id");
					pushes.add(push);
					rows.remove(row);
				}
			}
			JsonObject answer = AppServer.ok(pushes);
			answer.addProperty("code", "e0000");
			return answer;
		});
	}

	/** The school publishes a notice to every user; images are picture addresses. */
	public static JsonObject addNotice(AppServer server, String teacher, String title, String content,
			String... images) {
		JsonObject notice = new JsonObject();
		notice.addProperty("g_message_id", server.nextId());
		notice.addProperty("title", title);
		notice.addProperty("content", content);
		notice.addProperty("teacher_name", teacher);
		notice.addProperty("publish_time", System.currentTimeMillis() / 1000);
		JsonArray pictures = new JsonArray();
		for (String image : images) {
			pictures.add(image);
		}
		notice.add("images", pictures);
		notice.add("readers", new JsonArray());
		server.table("notices").add(notice);
		return notice;
	}

	/** The school takes a notice back; its comments go with it. */
	public static void deleteNotice(AppServer server, long messageId) {
		server.table("notices").remove(server.find("notices", "g_message_id", messageId));
		server.table("notice_discussions").removeAll(comments(server, messageId));
	}

	/** Someone (the school, another parent) comments on a notice; returns the comment row. */
	public static JsonObject addComment(AppServer server, long messageId, String name, String content) {
		JsonObject row = new JsonObject();
		row.addProperty("discussion_id", server.nextId());
		row.addProperty("message_id", messageId);
		row.addProperty("name", name);
		row.addProperty("avatar", "");
		row.addProperty("content", content);
		row.addProperty("created_at", System.currentTimeMillis() / 1000);
		server.table("notice_discussions").add(row);
		return row;
	}

	/** A push waiting for the user's next fetch, e.g. uri "chjy-chat://groups/3". */
	public static JsonObject addPush(AppServer server, long userId, String alert, String uri) {
		JsonObject push = new JsonObject();
		push.addProperty("user_id", userId);
		push.addProperty("alert", alert);
		JsonObject custom = new JsonObject();
		custom.addProperty("uri", uri);
		push.add("custom", custom);
		server.table("pushes").add(push);
		return push;
	}

	/** The notice as the app's Notice reads it; url is the notice page for this user. */
	static JsonObject notice(AppServer server, JsonObject row, String user) {
		JsonObject notice = new JsonObject();
		long id = row.get("g_message_id").getAsLong();
		String content = text(row, "content");
		JsonArray images = row.getAsJsonArray("images");
		notice.addProperty("g_message_id", id);
		notice.addProperty("title", text(row, "title"));
		notice.addProperty("summary", content.length() > 50 ? content.substring(0, 50) : content);
		notice.addProperty("url", "http://127.0.0.1:" + server.port() + "/notices/" + id + ".html"
				+ (user == null ? "" : "?user_id=" + user));
		notice.addProperty("image_url", images.size() == 0 ? "true" : images.get(0).getAsString());
		notice.addProperty("teacher_name", text(row, "teacher_name"));
		notice.addProperty("publish_time", row.get("publish_time").getAsLong());
		notice.addProperty("read", row.getAsJsonArray("readers").size());
		notice.addProperty("unread", unreads(server, row));
		notice.addProperty("discussions", comments(server, id).size());
		return notice;
	}

	/** The users who have not opened the notice yet. */
	static int unreads(AppServer server, JsonObject notice) {
		return Math.max(0, server.table("users").size() - notice.getAsJsonArray("readers").size());
	}

	/** The notice's comments, newest first. */
	static List<JsonObject> comments(AppServer server, long messageId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : newestFirst(server.table("notice_discussions"), "discussion_id")) {
			if (row.get("message_id").getAsLong() == messageId) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** A page of comments as the app's Comment reads it. */
	static JsonObject comment(JsonObject notice, int total, List<JsonObject> page) {
		JsonObject comment = new JsonObject();
		comment.addProperty("g_id", notice.get("g_message_id").getAsLong());
		comment.addProperty("total", total);
		JsonArray list = new JsonArray();
		for (JsonObject row : page) {
			JsonObject item = row.deepCopy();
			item.remove("message_id");
			list.add(item);
		}
		comment.add("list", list);
		return comment;
	}

	/** The rows sorted by the id field, largest first. */
	static List<JsonObject> newestFirst(List<JsonObject> rows, String id) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		sorted.sort((a, b) -> Long.compare(b.get(id).getAsLong(), a.get(id).getAsLong()));
		return sorted;
	}

	static List<JsonObject> first(List<JsonObject> rows, int count) {
		return rows.size() > count ? rows.subList(0, count) : rows;
	}

	/** The name a user's comment shows: the name, else the mobile number. */
	static String name(JsonObject user) {
		if (user == null) {
			return "";
		}
		return text(user, "name").isEmpty() ? text(user, "mobile") : text(user, "name");
	}

	static String text(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	static boolean contains(JsonArray array, String value) {
		for (JsonElement element : array) {
			if (element.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
