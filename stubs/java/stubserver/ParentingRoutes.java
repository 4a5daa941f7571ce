// Stand-in for the app's server: the parenting paths — article issues (cp), expert classes with their
// tracks (cp/expert_clases), training plans and their page views (cp/training_plans, cp/add_pv), and
// questions with their replies (qa, qa/search, qa/<id>/replies, qa/<id>/reply) — answered from what a
// test adds as the publisher and what the users post.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParentingRoutes {

	/** Rows in one page of every list here. */
	static final int PAGE = 10;

	static void register(final AppServer server) {
		// 各列表从新到旧；last_id 为 0 时是第一页，否则是 id 比它小的一页
		server.on("GET", "api/v1609/cp", request -> AppServer.ok(page(server, "cp_issues", "cp_issue_id", request, row -> true)));
		server.on("GET", "api/v1609/cp/expert_clases", request -> {
			String type = AccountRoutes.text(request.params, "media_type");
			return AppServer.ok(page(server, "cp_media_albums", "cp_media_album_id", request,
					row -> type.isEmpty() || "all".equals(type) || type.equals(AccountRoutes.text(row, "media_type"))));
		});
		server.on("GET", "api/v1609/cp/training_plans", request -> {
			String category = AccountRoutes.text(request.params, "category");
			return AppServer.ok(page(server, "cp_training_plans", "cp_esr_homework_id", request,
					row -> category.isEmpty() || category.equals(AccountRoutes.text(row, "category"))));
		});
		// 看了一篇功课：参与人数加一，给回这个功课
		server.on("POST", "api/1604/cp/add_pv", request -> {
			JsonObject plan = server.find("cp_training_plans", "cp_esr_homework_id", request.param("id"));
			if (plan == null || !"esr_homework".equals(request.param("type"))) {
				return AccountRoutes.old("e1007", "内容不存在", null);
			}
			synchronized (server) {
				plan.addProperty("attend", plan.get("attend").getAsInt() + 1);
			}
			return AccountRoutes.old("e0000", "ok", plan.deepCopy());
		});

		// 问答：user_id 不空时只列这个用户问的
		server.on("GET", "api/v1609/qa", request -> {
			String owner = AccountRoutes.text(request.params, "user_id");
			return AppServer.ok(page(server, "qa_posts", "qa_post_id", request,
					row -> owner.isEmpty() || owner.equals(AccountRoutes.text(row, "user_id"))));
		});
		server.on("POST", "api/v1609/qa", request -> {
			JsonObject user = author(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (AccountRoutes.text(request.params, "title").trim().isEmpty()) {
				return AppServer.fail(1001, "标题不能为空");
			}
			JsonObject question = ask(server, user, request.param("title"), request.param("text"));
			if (request.param("kid_id") != null) {
				question.addProperty("kid_id", request.param("kid_id"));
			}
			return AppServer.ok(question.deepCopy());
		});
		server.on("GET", "api/v1609/qa/search", request -> {
			String q = AccountRoutes.text(request.params, "q").trim();
			return AppServer.ok(page(server, "qa_posts", "qa_post_id", request, row -> !q.isEmpty()
					&& (AccountRoutes.text(row, "title").contains(q) || AccountRoutes.text(row, "text").contains(q))));
		});
		// 问题和它的第 page 页回答（从旧到新，从 1 数起）
		server.on("GET", "api/v1609/qa/(\\d+)/replies", request -> {
			JsonObject question = server.find("qa_posts", "qa_post_id", request.match.group(1));
			if (question == null) {
				return AppServer.fail(1007, "问题不存在");
			}
			int page = AccountRoutes.text(request.params, "page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
			List<JsonObject> replies = new ArrayList<JsonObject>();
			synchronized (server) {
				for (JsonObject row : server.table("qa_replies")) {
					if (AccountRoutes.text(row, "question_id").equals(request.match.group(1))) {
						replies.add(row.deepCopy());
					}
				}
			}
			JsonObject data = new JsonObject();
			data.add("question", question.deepCopy());
			data.add("replies", AppServer.array(replies.subList(Math.min(replies.size(), (page - 1) * PAGE),
					Math.min(replies.size(), page * PAGE))));
			return AppServer.ok(data);
		});
		server.on("POST", "api/v1609/qa/(\\d+)/reply", request -> {
			JsonObject question = server.find("qa_posts", "qa_post_id", request.match.group(1));
			JsonObject user = author(server, request);
			if (question == null) {
				return AppServer.fail(1007, "问题不存在");
			} else if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (AccountRoutes.text(request.params, "text").trim().isEmpty()) {
				return AppServer.fail(1001, "回答不能为空");
			}
			return AppServer.ok(reply(server, question, user, request.param("text")).deepCopy());
		});
	}

	/** Adds an issue of articles, published now; returns its row. */
	public static JsonObject addIssue(AppServer server, String title) {
		JsonObject issue = new JsonObject();
		issue.addProperty("cp_issue_id", server.nextId());
		issue.addProperty("title", title);
		issue.addProperty("updated_at", System.currentTimeMillis() / 1000);
		issue.add("data", new JsonArray());
		synchronized (server) {
			server.table("cp_issues").add(issue);
		}
		return issue;
	}

	/** Adds an article (a page at url) to the issue; returns its row. */
	public static JsonObject addArticle(AppServer server, JsonObject issue, String title, String url) {
		JsonObject article = new JsonObject();
		article.add("cp_issue_id", issue.get("cp_issue_id"));
		article.addProperty("title", title);
		article.addProperty("cover_url", "");
		article.addProperty("url", url);
		synchronized (server) {
			issue.getAsJsonArray("data").add(article);
		}
		return article;
	}

	/** Adds an expert class, its tracks "audio" or "video" as mediaType says; returns its row. */
	public static JsonObject addExpertClass(AppServer server, String title, String author, String mediaType) {
		JsonObject album = new JsonObject();
		album.addProperty("cp_media_album_id", server.nextId());
		album.addProperty("title", title);
		album.addProperty("author", author);
		album.addProperty("cover_image", "");
		album.addProperty("media_type", mediaType);
		album.add("data", new JsonArray());
		synchronized (server) {
			server.table("cp_media_albums").add(album);
		}
		return album;
	}

	/** Adds a track (its audio or video at url, duration in seconds) to the class; returns its row. */
	public static JsonObject addTrack(AppServer server, JsonObject album, String title, String url, int duration) {
		JsonObject track = new JsonObject();
		track.addProperty("cp_media_album_track_id", server.nextId());
		track.add("cp_media_album_id", album.get("cp_media_album_id"));
		track.addProperty("title", title);
		track.addProperty("video".equals(AccountRoutes.text(album, "media_type")) ? "video_url" : "audio_url", url);
		track.addProperty("duration", duration);
		synchronized (server) {
			album.getAsJsonArray("data").add(track);
		}
		return track;
	}

	/** Adds a training plan of the category (习惯, 爱生活, 大自然) with nobody attending yet; returns its row. */
	public static JsonObject addTrainingPlan(AppServer server, String category, String title) {
		JsonObject plan = new JsonObject();
		plan.addProperty("cp_esr_homework_id", server.nextId());
		plan.addProperty("title", title);
		plan.addProperty("category", category);
		plan.addProperty("cover_url", "");
		plan.addProperty("image_w", 0);
		plan.addProperty("image_h", 0);
		plan.addProperty("attend", 0);
		plan.add("data", new JsonArray());
		synchronized (server) {
			server.table("cp_training_plans").add(plan);
		}
		return plan;
	}

	/** Adds an article (its text and the audio read at audioUrl) to the plan; the detail screen shows the first three. */
	public static JsonObject addPlanArticle(AppServer server, JsonObject plan, String text, String audioUrl) {
		JsonObject article = new JsonObject();
		article.add("cp_esr_homework_id", plan.get("cp_esr_homework_id"));
		article.addProperty("text", text);
		article.addProperty("audio_url", audioUrl);
		synchronized (server) {
			plan.getAsJsonArray("data").add(article);
		}
		return article;
	}

	/** The user asks a question; returns its row. */
	public static JsonObject addQuestion(AppServer server, int userId, String title, String text) {
		return ask(server, server.find("users", "user_id", userId), title, text);
	}

	/** The user answers the question; returns the reply's row. */
	public static JsonObject addReply(AppServer server, int questionId, int userId, String text) {
		return reply(server, server.find("qa_posts", "qa_post_id", questionId), server.find("users", "user_id", userId), text);
	}

	private static JsonObject ask(AppServer server, JsonObject user, String title, String text) {
		JsonObject question = post(server, user, text);
		question.addProperty("title", title);
		synchronized (server) {
			server.table("qa_posts").add(question);
		}
		return question;
	}

	private static JsonObject reply(AppServer server, JsonObject question, JsonObject user, String text) {
		JsonObject reply = post(server, user, text);
		reply.add("question_id", question.get("qa_post_id"));
		synchronized (server) {
			server.table("qa_replies").add(reply);
			question.addProperty("reply_count", question.get("reply_count").getAsInt() + 1);
		}
		return reply;
	}

	private static JsonObject post(AppServer server, JsonObject user, String text) {
		JsonObject post = new JsonObject();
		post.addProperty("qa_post_id", server.nextId());
		post.addProperty("text", text);
		post.add("user_id", user.get("user_id"));
		post.addProperty("user_name", AccountRoutes.text(user, "name"));
		post.addProperty("user_avatar", AccountRoutes.text(user, "avatar"));
		post.addProperty("reply_count", 0);
		post.addProperty("created_at", System.currentTimeMillis() / 1000);
		return post;
	}

	/** One page of the table's rows the filter keeps, newest (largest id) first, below last_id when it is not 0. */
	private static JsonArray page(AppServer server, String table, String idField, AppServer.Request request,
			Predicate<JsonObject> filter) {
		String last = AccountRoutes.text(request.params, "last_id");
		long below = last.isEmpty() || "0".equals(last) ? Long.MAX_VALUE : Long.parseLong(last);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (server) {
			for (JsonObject row : server.table(table)) {
				if (row.get(idField).getAsLong() < below && filter.test(row)) {
					rows.add(row.deepCopy());
				}
			}
		}
		rows.sort((a, b) -> Long.compare(b.get(idField).getAsLong(), a.get(idField).getAsLong()));
		return AppServer.array(rows.subList(0, Math.min(PAGE, rows.size())));
	}

	/** The user who sends the request, else the one signed in on the device named by d= in the KS-Sig. */
	private static JsonObject author(AppServer server, AppServer.Request request) {
		JsonObject user = AccountRoutes.caller(server, request);
		String sig = request.headers.get("ks-sig");
		Matcher device = Pattern.compile("d=([^,]*)").matcher(sig == null ? "" : sig);
		return user != null || !device.find() ? user : server.find("users", "device_id", device.group(1));
	}
}
