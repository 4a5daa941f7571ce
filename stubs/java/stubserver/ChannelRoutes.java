// Stand-in for the app's server: the public channel paths (posts by time or by views, likes,
// comments, deleting one's own post, publishing for a certified seller, a post's page), the
// seller certification request and the geocoding of its store address, answered from the blogs,
// sellers and places the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.AccountRoutes.text;

public class ChannelRoutes {

	/** Posts per page of the channel list. */
	static final int PAGE = 10;

	static void register(final AppServer server) {
		// 列表：search_type=time 按 created_at 倒序，取 due_time 之前的（刷新时带 skip_count，含 due_time 那一秒）；
		// search_type=browses 按浏览数倒序，跳过 skip_count 条；每页 10 条
		server.on("GET", "PublicChannel/v1/blogs/?", request -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			boolean byTime = !"browses".equals(request.param("search_type"));
			long due = Long.parseLong(text(request.params, "due_time").isEmpty() ? "0" : request.param("due_time"));
			boolean refresh = request.param("skip_count") != null;
			for (JsonObject blog : server.table("blogs")) {
				long created = blog.get("created_at").getAsLong();
				if (!byTime || due == 0 || created < due || (refresh && created == due)) {
					rows.add(blog);
				}
			}
			rows.sort((a, b) -> byTime || b.get("browses").getAsInt() == a.get("browses").getAsInt()
					? Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong())
					: Integer.compare(b.get("browses").getAsInt(), a.get("browses").getAsInt()));
			int skip = Math.min(rows.size(), Integer.parseInt(text(request.params, "skip_count").isEmpty() ? "0" : request.param("skip_count")));
			JsonArray page = new JsonArray();
			for (JsonObject blog : rows.subList(skip, Math.min(rows.size(), skip + PAGE))) {
				page.add(blog(server, blog));
			}
			return AppServer.ok(page);
		});
		// 发布：只有通过认证（pass_verify）且未被停用的商户可以发
		server.on("POST", "PublicChannel/v1/blogs/?", request -> {
			JsonObject body = request.json();
			String ownerId = body.has("owner") ? text(body.getAsJsonObject("owner"), "id") : "";
			JsonObject user = server.find("users", "user_id", ownerId);
			JsonObject seller = user == null || !user.has("seller") ? null : user.getAsJsonObject("seller");
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (seller == null || !"pass_verify".equals(text(seller, "verify_status"))
					|| seller.get("disable").getAsBoolean()) {
				return AppServer.fail(1006, "商户未通过认证，不能发布");
			}
			JsonObject blog = newBlog(server, user.get("user_id").getAsLong(), text(body, "title"),
					text(body, "content"), System.currentTimeMillis() / 1000);
			for (String media : new String[] { "images", "videos", "audios" }) {
				if (body.has(media) && body.get(media).isJsonArray()) {
					blog.add(media, body.getAsJsonArray(media).deepCopy());
				}
			}
			return AppServer.ok(blog(server, blog));
		});
		server.on("DELETE", "PublicChannel/v1/blogs/(\\d+)", request -> {
			JsonObject blog = server.find("blogs", "id", request.match.group(1));
			JsonObject user = caller(server, request);
			if (blog == null) {
				return AppServer.fail(1007, "内容不存在");
			} else if (user == null || !text(user, "user_id").equals(text(blog, "owner_id"))) {
				return AppServer.fail(1006, "只能删除自己发布的内容");
			}
			server.table("blogs").remove(blog);
			return AppServer.ok("");
		});
		server.on("POST", "PublicChannel/v1/blogs/(\\d+)/praises", request -> {
			JsonObject blog = server.find("blogs", "id", request.match.group(1));
			JsonObject user = server.find("users", "user_id", text(request.json(), "id"));
			if (blog == null) {
				return AppServer.fail(1007, "内容不存在");
			} else if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			for (JsonElement praise : blog.getAsJsonArray("praises")) {
				if (text(praise.getAsJsonObject(), "id").equals(text(user, "user_id"))) {
					return AppServer.fail(2, "您已经点赞了！");
				}
			}
			blog.getAsJsonArray("praises").add(by(user));
			return AppServer.ok("");
		});
		server.on("POST", "PublicChannel/v1/blogs/(\\d+)/comments", request -> {
			JsonObject body = request.json();
			JsonObject blog = server.find("blogs", "id", request.match.group(1));
			JsonObject user = server.find("users", "user_id", text(body, "id"));
			if (blog == null) {
				return AppServer.fail(1007, "内容不存在");
			} else if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (text(body, "content").trim().isEmpty()) {
				return AppServer.fail(1001, "评论内容不能为空");
			}
			JsonObject comment = by(user);
			comment.addProperty("content", text(body, "content"));
			blog.getAsJsonArray("comments").add(comment);
			return AppServer.ok("");
		});
		// 帖子的网页：每打开一次浏览数加一
		server.on("GET", "PublicChannel/v1/blogs/(\\d+)/webview", request -> {
			JsonObject blog = server.find("blogs", "id", request.match.group(1));
			if (blog == null) {
				return AppServer.fail(1007, "内容不存在");
			}
			blog.addProperty("browses", blog.get("browses").getAsInt() + 1);
			StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(text(blog, "title")))
					.append("</h1><p>").append(escape(text(blog, "content"))).append("</p>");
			for (JsonElement image : blog.getAsJsonArray("images")) {
				html.append("<img src=\"").append(escape(text(image.getAsJsonObject(), "address"))).append("\"/>");
			}
			return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		});

		// 地址的经纬度（AMap 地理编码的替身来问）：address 相同的地点
		server.on("GET", "geocode", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject place : server.table("places")) {
				if (text(place, "address").equals(request.param("address"))) {
					found.add(place.deepCopy());
				}
			}
			return AppServer.ok(found);
		});

		// 商户认证：提交后为待审核（to_verify），由审核方（测试）改为 pass_verify 或 verify_failed；
		// 认证状态由 api/v1609/users/seller/profile/<id> 给出（AccountRoutes）
		server.on("POST", "api/v1609/users/seller/apply", request -> {
			JsonObject body = request.json();
			JsonObject user = server.find("users", "user_id", text(body, "user_id"));
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			for (String field : new String[] { "realname", "identity_num", "nickname", "address" }) {
				if (text(body, field).trim().isEmpty()) {
					return AppServer.fail(1001, "请填写完整的认证信息");
				}
			}
			if (!body.has("scan_images") || body.getAsJsonArray("scan_images").size() == 0) {
				return AppServer.fail(1001, "请上传身份证照片");
			}
			JsonObject seller = seller(server, user);
			for (String field : new String[] { "nickname", "discription", "address", "location", "realname", "identity_num" }) {
				seller.addProperty(field, text(body, field));
			}
			seller.add("scan_images", body.getAsJsonArray("scan_images").deepCopy());
			seller.addProperty("verify_status", "to_verify");
			seller.addProperty("verify_failed_reason", "");
			seller.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
			return AppServer.ok(seller.deepCopy());
		});
	}

	/** A place the geocoding knows: the address and where it is. */
	public static void addPlace(AppServer server, String address, double longitude, double latitude) {
		JsonObject place = new JsonObject();
		place.addProperty("address", address);
		place.addProperty("longitude", longitude);
		place.addProperty("latitude", latitude);
		server.table("places").add(place);
	}

	/** Makes the user a seller in the given verify state (to_verify, pass_verify, verify_failed); returns the seller. */
	public static JsonObject addSeller(AppServer server, long userId, String nickname, String address,
			double longitude, double latitude, String verifyStatus) {
		JsonObject seller = seller(server, server.find("users", "user_id", userId));
		seller.addProperty("nickname", nickname);
		seller.addProperty("realname", nickname);
		seller.addProperty("address", address);
		seller.addProperty("location", longitude + "," + latitude);
		seller.addProperty("verify_status", verifyStatus);
		return seller;
	}

	/** The reviewer's decision on the user's certification: pass_verify, or verify_failed with a reason. */
	public static void review(AppServer server, long userId, String verifyStatus, String reason) {
		JsonObject seller = server.find("users", "user_id", userId).getAsJsonObject("seller");
		seller.addProperty("verify_status", verifyStatus);
		seller.addProperty("verify_failed_reason", reason == null ? "" : reason);
		seller.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** Adds a post of the user made at createdAt (seconds), with its views and pictures; returns its row. */
	public static JsonObject addBlog(AppServer server, long ownerId, String title, String content, long createdAt,
			int browses, boolean recommend, String... imageUrls) {
		JsonObject blog = newBlog(server, ownerId, title, content, createdAt);
		blog.addProperty("browses", browses);
		blog.addProperty("is_recommend", recommend);
		for (String url : imageUrls) {
			JsonObject image = new JsonObject();
			image.addProperty("address", url);
			image.addProperty("description", "");
			blog.getAsJsonArray("images").add(image);
		}
		return blog;
	}

	/** The user who sends the request: as AccountRoutes finds it, else by d= (the device) in the KS-Sig. */
	static JsonObject caller(AppServer server, AppServer.Request request) {
		JsonObject user = AccountRoutes.caller(server, request);
		Matcher device = Pattern.compile("d=([^,]+)").matcher(String.valueOf(request.headers.get("ks-sig")));
		return user != null || !device.find() ? user : server.find("users", "device_id", device.group(1));
	}

	private static JsonObject newBlog(AppServer server, long ownerId, String title, String content, long createdAt) {
		JsonObject blog = new JsonObject();
		blog.addProperty("id", String.valueOf(server.nextId()));
		blog.addProperty("owner_id", ownerId);
		blog.addProperty("title", title);
		blog.addProperty("content", content);
		blog.addProperty("created_at", String.valueOf(createdAt));
		blog.addProperty("review", "");
		blog.addProperty("browses", 0);
		blog.addProperty("is_recommend", false);
		for (String list : new String[] { "images", "audios", "videos", "comments", "praises" }) {
			blog.add(list, new JsonArray());
		}
		server.table("blogs").add(blog);
		return blog;
	}

	/** A post as the app's Blog reads it: its owner with the store's place, and whether the store has cameras. */
	private static JsonObject blog(AppServer server, JsonObject row) {
		JsonObject blog = row.deepCopy();
		blog.remove("owner_id");
		JsonObject user = server.find("users", "user_id", text(row, "owner_id"));
		JsonObject seller = user == null || !user.has("seller") ? new JsonObject() : user.getAsJsonObject("seller");
		JsonObject owner = new JsonObject();
		owner.add("id", row.get("owner_id"));
		owner.addProperty("type", user == null ? "" : text(user, "type"));
		owner.addProperty("name", text(seller, "nickname").isEmpty() ? (user == null ? "" : text(user, "name")) : text(seller, "nickname"));
		owner.addProperty("avatar", user == null ? "" : text(user, "avatar"));
		owner.addProperty("seller_id", text(seller, "id"));
		if (text(seller, "location").contains(",")) {
			JsonArray coordinates = new JsonArray();
			for (String part : text(seller, "location").split(",")) {
				coordinates.add(Double.parseDouble(part.trim()));
			}
			JsonObject location = new JsonObject();
			location.add("coordinates", coordinates);
			owner.add("location", location);
		}
		blog.add("owner", owner);
		boolean camera = false;
		for (JsonObject row2 : server.table("cameras")) {
			camera |= "seller".equals(text(row2, "owner_type")) && !text(seller, "id").isEmpty()
					&& text(row2, "owner_id").equals(text(seller, "id"));
		}
		blog.addProperty("is_have_camera", camera);
		return blog;
	}

	/** The user's seller record, made empty (to_verify) if there is none; the user's type gains "seller". */
	private static JsonObject seller(AppServer server, JsonObject user) {
		if (!user.has("seller")) {
			JsonObject seller = new JsonObject();
			seller.addProperty("id", String.valueOf(server.nextId()));
			seller.addProperty("verify_status", "to_verify");
			seller.addProperty("verify_failed_reason", "");
			seller.addProperty("disable", false);
			seller.addProperty("disable_reason", "");
			seller.add("user_id", user.get("user_id"));
			seller.add("scan_images", new JsonArray());
			seller.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
			seller.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
			user.add("seller", seller);
		}
		if (!text(user, "type").contains("seller")) {
			user.addProperty("type", text(user, "type").isEmpty() ? "seller" : text(user, "type") + ",seller");
		}
		return user.getAsJsonObject("seller");
	}

	/** Who liked or commented, as the app's Praise and Comment read it. */
	private static JsonObject by(JsonObject user) {
		JsonObject entry = new JsonObject();
		entry.add("id", user.get("user_id"));
		entry.addProperty("name", text(user, "name").isEmpty() ? text(user, "mobile") : text(user, "name"));
		entry.addProperty("role", text(user, "type"));
		entry.addProperty("created_at", String.valueOf(System.currentTimeMillis() / 1000));
		return entry;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
