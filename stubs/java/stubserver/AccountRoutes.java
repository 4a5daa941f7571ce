// Stand-in for the app's server: the account paths (register with SMS codes, login, passwords,
// WeChat sign-in and binding, check, logout, profile, settings, seller state, charge type, system
// messages, device token, version), answered from the users, codes and tokens the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRoutes {

	/** The app's newest version on the server, whether it must be installed, its notes and its package; a test may set them. */
	public static String latestVersion = "1.0";
	public static boolean forceUpdate = false;
	public static String updateDescription = "";
	public static byte[] apk = new byte[0];

	/** How long an SMS code stays valid. */
	static final long CODE_MILLIS = 10 * 60 * 1000L;

	private static AppServer current;
	private static long lastStamp;
	private static final Random random = new Random();
	/** Uploaded files by id, served at uploads/<id>. */
	private static final Map<Integer, byte[]> uploads = new ConcurrentHashMap<Integer, byte[]>();

	static void register(final AppServer server) {
		current = server;
		server.on("POST", "api/v1609/users/login", request -> {
			JsonObject user = server.find("users", "mobile", request.param("mobile"));
			if (user == null || !user.has("password") || !text(user, "password").equals(request.param("password"))) {
				return AppServer.fail(1, "手机号或密码错误");
			}
			return AppServer.ok(account(login(user, request.param("device_id"))));
		});
		server.on("POST", "api/v1609/users/check", request -> {
			JsonObject user = server.find("users", "user_id", request.param("uuid"));
			if (user == null) {
				return AppServer.fail(1, "用户不存在");
			}
			JsonObject state = new JsonObject();
			boolean elsewhere = user.has("device_id") && !user.get("device_id").isJsonNull()
					&& !user.get("device_id").getAsString().equals(request.param("device_id"));
			state.addProperty("state", elsewhere ? "2" : "0");
			state.addProperty("msg", elsewhere ? "您的账号已在其他设备登录" : "");
			return AppServer.ok(state);
		});
		server.on("POST", "api/v1609/users/logout", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			if (user != null && String.valueOf(request.param("device_id")).equals(
					user.has("device_id") ? user.get("device_id").getAsString() : null)) {
				user.remove("device_id");
				user.remove("token");
			}
			return AppServer.ok("");
		});
		server.on("GET", "api/v1609/profile/info", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			return user == null ? AppServer.fail(1, "用户不存在") : AppServer.ok(account(user));
		});
		server.on("POST", "api/v1609/avos/device_token", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			if (user == null) {
				return AppServer.fail(1, "用户不存在");
			}
			user.addProperty("device_token", request.param("device_token"));
			return AppServer.ok("");
		});
		server.on("*", "api/v1609/version/check", request -> {
			String ver = request.param("ver");
			if (compareVersions(latestVersion, ver == null ? "0" : ver) <= 0) {
				return AppServer.fail(1, "已是最新版本");
			}
			JsonObject version = new JsonObject();
			version.addProperty("current_version", latestVersion);
			version.addProperty("update_discription", updateDescription);
			version.addProperty("force_upgrade", forceUpdate);
			version.addProperty("download_url", "http://127.0.0.1:" + server.port() + "/download/app.apk");
			return AppServer.ok(version);
		});
		server.on("GET", "download/app.apk", request -> apk);
		// uploads/<id>, or uploads/<id>/<name> for a file kept under a name (AlbumRoutes.addFile); a
		// picture's version after "!" (the app asks for "!normal") is the picture itself.
		server.on("GET", "uploads/(\\d+)(/[^/!]+)?(![^/]*)?", request -> {
			byte[] file = uploads.get(Integer.valueOf(request.match.group(1)));
			return file == null ? AppServer.fail(404, "no such file") : file;
		});

		// 注册、重置密码：发验证码（rp=1 为重置），校验验证码签发 token，再设密码
		server.on("GET", "(api/1604/)?api/v1609/users/register", request -> {
			String mobile = request.param("mobile");
			JsonObject user = server.find("users", "mobile", mobile);
			if (!isMobile(mobile)) {
				return AppServer.fail(2003, "号码不可用");
			} else if ("1".equals(request.param("rp")) && user == null) {
				return AppServer.fail(2000, "该手机号未被注册");
			} else if (!"1".equals(request.param("rp")) && user != null && user.has("password")) {
				return AppServer.fail(2001, "该手机号已被注册");
			}
			issueCode(server, mobile);
			return AppServer.ok("");
		});
		server.on("POST", "(api/1604/)?api/v1609/users/token", request -> {
			JsonObject refused = checkCode(server, request.param("mobile"), request.param("code"));
			if (refused != null) {
				return refused;
			}
			JsonObject user = server.find("users", "mobile", request.param("mobile"));
			if (user == null) {
				user = addUser(server, request.param("mobile"), null, "");
				user.addProperty("type", "user");
			}
			return AppServer.ok(account(login(user, request.param("device_id"))));
		});
		server.on("POST", "api/v1609/profile/set_password", request -> {
			JsonObject user = caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (text(request.params, "password").isEmpty()) {
				return AppServer.fail(1001, "密码不能为空");
			}
			user.addProperty("password", request.param("password"));
			if (!text(request.params, "name").isEmpty()) {
				user.addProperty("name", request.param("name"));
			}
			user.addProperty("token", UUID.randomUUID().toString());
			JsonObject token = new JsonObject();
			token.addProperty("token", user.get("token").getAsString());
			return AppServer.ok(token);
		});
		server.on("POST", "api/v1609/profile/welcome_to_chbb", request -> {
			JsonObject user = caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			user.addProperty("new_chbb_user", 1);
			return AppServer.ok("");
		});

		// 登录后修改密码
		server.on("GET", "api/v1609/users/sms_code", request -> {
			if (server.find("users", "mobile", request.param("mobile")) == null) {
				return AppServer.fail(2000, "该手机号未被注册");
			}
			issueCode(server, request.param("mobile"));
			return AppServer.ok("");
		});
		server.on("POST", "api/v1609/users/sms_code_check", request -> {
			JsonObject user = server.find("users", "mobile", request.param("mobile"));
			if (user == null) {
				return AppServer.fail(2000, "该手机号未被注册");
			}
			JsonObject refused = checkCode(server, request.param("mobile"), request.param("code"));
			return refused != null ? refused : AppServer.ok(account(login(user, request.param("device_id"))));
		});

		// 微信登录与绑定
		server.on("POST", "api/v1609/user_tokens/login", request -> {
			if (text(request.params, "uid").isEmpty()) {
				return AppServer.fail(1, "缺少微信用户标识");
			}
			JsonObject user = null;
			for (JsonObject row : server.table("user_tokens")) {
				if (text(row, "uid").equals(request.param("uid"))
						&& text(row, "genre").equals(text(request.params, "genre"))) {
					user = server.find("users", "user_id", row.get("user_id").getAsString());
				}
			}
			if (user == null) {
				JsonObject unbound = new JsonObject();
				unbound.addProperty("state", 1);
				return AppServer.ok(unbound);
			}
			return AppServer.ok(account(login(user, request.param("device_id"))));
		});
		server.on("GET", "api/v1609/user_tokens/(sms_code|token_sms_code)", request -> {
			if (!isMobile(request.param("mobile"))) {
				return AppServer.fail(2003, "号码不可用");
			}
			issueCode(server, request.param("mobile"));
			return AppServer.ok("");
		});
		server.on("POST", "api/v1609/user_tokens/binding", request -> {
			JsonObject refused = checkCode(server, request.param("mobile"), request.param("sms_code"));
			if (refused != null) {
				return refused;
			}
			JsonObject user = server.find("users", "mobile", request.param("mobile"));
			if (user == null) {
				user = addUser(server, request.param("mobile"), null, text(request.params, "name"));
				user.addProperty("type", "user");
				user.addProperty("avatar", text(request.params, "iconurl"));
			}
			bind(server, user, "weixin", request.param("uid"));
			return AppServer.ok(account(login(user, request.param("device_id"))));
		});
		server.on("POST", "api/v1609/user_tokens/user_bind", request -> {
			JsonObject refused = checkCode(server, request.param("mobile"), request.param("sms_code"));
			if (refused != null) {
				return refused;
			}
			JsonObject user = caller(server, request);
			if (user == null) {
				user = server.find("users", "mobile", request.param("mobile"));
			}
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			bind(server, user, text(request.params, "genre").isEmpty() ? "weixin" : request.param("genre"),
					request.param("uid"));
			JsonObject bound = new JsonObject();
			bound.addProperty("name", text(request.params, "name"));
			return AppServer.ok(bound);
		});
		server.on("POST", "api/v1609/user_tokens/unbinding", request -> {
			JsonObject user = caller(server, request);
			List<JsonObject> rows = user == null ? new ArrayList<JsonObject>() : tokensOf(server, user);
			boolean removed = false;
			for (JsonObject row : rows) {
				if (text(row, "genre").equals(request.param("genre"))) {
					removed = server.table("user_tokens").remove(row);
				}
			}
			return removed ? AppServer.ok("") : AppServer.fail(1, "未绑定该账户");
		});

		// 我的、设置
		server.on("POST", "api/v1609/profile/set_name", request -> {
			JsonObject user = caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (text(request.params, "name").isEmpty()) {
				return AppServer.fail(1001, "名字不能为空");
			}
			user.addProperty("name", request.param("name"));
			return AppServer.ok("");
		});
		server.on("POST", "api/v1609/profile/set_avatar", request -> {
			byte[] image = multipart(request).get("avatar");
			JsonObject user = caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (image == null) {
				return AppServer.fail(1001, "没有收到图片");
			}
			user.addProperty("avatar", save(image));
			JsonObject avatar = new JsonObject();
			avatar.addProperty("url", user.get("avatar").getAsString());
			return AppServer.ok(avatar);
		});
		server.on("POST", "api/1604/profile/settings", request -> {
			JsonObject user = caller(server, request);
			if (user == null) {
				return old("e1009", "用户不存在", null);
			}
			JsonObject settings = settings(user);
			for (String key : new String[] { "group_chat_push_sw", "kid_chat_push_sw" }) {
				if (!text(request.params, key).isEmpty()) {
					settings.addProperty(key, Integer.parseInt(request.param(key)));
				}
			}
			return old("e0000", "ok", settings.deepCopy());
		});
		// 不是商户的用户：code 0、没有 data，message 说未入驻（公共频道据此提示去认证）
		server.on("GET", "api/v1609/users/seller/profile/(\\d+)", request -> {
			JsonObject user = server.find("users", "user_id", request.match.group(1));
			if (user == null) {
				return AppServer.fail(1, "未找到用户");
			}
			return user.has("seller") ? AppServer.ok(user.get("seller")) : AppServer.fail(0, "未入驻");
		});
		server.on("GET", "api/v1609/users/check_charge_type", request -> {
			JsonObject user = caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			JsonObject charge = new JsonObject();
			charge.addProperty("school_charge", KidRoutes.schoolCharge(server, user));
			return AppServer.ok(charge);
		});

		// 系统消息：info/list 给出 id 和更新时间（置顶的在第一页最前，然后按时间倒序，每页 10 条），
		// info/getinfo 给出所列 id 的全文
		server.on("GET", "api/v1609/info/list", request -> {
			long cursor = Long.parseLong(text(request.params, "timestamp").isEmpty() ? "0" : request.param("timestamp"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject row : server.table("system_messages")) {
				if (cursor == 0 || !row.get("is_up").getAsBoolean() && row.get("update_timestamp").getAsLong() < cursor) {
					rows.add(row);
				}
			}
			rows.sort((a, b) -> Boolean.compare(b.get("is_up").getAsBoolean(), a.get("is_up").getAsBoolean()) != 0
					? Boolean.compare(b.get("is_up").getAsBoolean(), a.get("is_up").getAsBoolean())
					: Long.compare(b.get("update_timestamp").getAsLong(), a.get("update_timestamp").getAsLong()));
			JsonArray page = new JsonArray();
			for (JsonObject row : rows.subList(0, Math.min(10, rows.size()))) {
				JsonObject entry = new JsonObject();
				entry.add("id", row.get("id"));
				entry.add("update_timestamp", row.get("update_timestamp"));
				page.add(entry);
			}
			return AppServer.ok(page.size() == 0 ? null : page);
		});
		server.on("GET", "api/v1609/info/getinfo", request -> {
			JsonArray found = new JsonArray();
			for (String id : text(request.params, "id").split(",")) {
				JsonObject row = server.find("system_messages", "id", id);
				if (row != null) {
					found.add(row.deepCopy());
				}
			}
			return AppServer.ok(found);
		});
	}

	/** Adds a user that can log in (with no password it cannot until one is set); returns its row. */
	public static JsonObject addUser(AppServer server, String mobile, String password, String name) {
		JsonObject user = new JsonObject();
		user.addProperty("user_id", server.nextId());
		user.addProperty("mobile", mobile);
		if (password != null) {
			user.addProperty("password", password);
		}
		user.addProperty("name", name);
		user.addProperty("type", "account");
		user.addProperty("new_chbb_user", 1);
		user.addProperty("state", 0);
		server.table("users").add(user);
		return user;
	}

	/** The SMS code last sent to the mobile and not yet used, or null. */
	public static String smsCode(AppServer server, String mobile) {
		JsonObject row = server.find("sms_codes", "mobile", mobile);
		return row == null ? null : row.get("code").getAsString();
	}

	/** Makes the code last sent to the mobile expired. */
	public static void expireSmsCode(AppServer server, String mobile) {
		JsonObject row = server.find("sms_codes", "mobile", mobile);
		if (row != null) {
			row.addProperty("expires", 0L);
		}
	}

	/** Adds a system message, updated now; returns its row. */
	public static synchronized JsonObject addSystemMessage(AppServer server, String title, String discription,
			boolean pinned) {
		lastStamp = Math.max(System.currentTimeMillis() / 1000, lastStamp + 1);
		JsonObject row = new JsonObject();
		row.addProperty("id", String.valueOf(server.nextId()));
		row.addProperty("title", title);
		row.addProperty("discription", discription);
		row.addProperty("thumbnail", "");
		row.addProperty("updated_at", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(lastStamp * 1000)));
		row.addProperty("update_timestamp", lastStamp);
		row.addProperty("is_up", pinned);
		server.table("system_messages").add(row);
		return row;
	}

	/** The user as the app's APPAccount reads it: its WeChat bindings, and for a parent the account with settings and kids. */
	static JsonObject account(JsonObject user) {
		JsonObject account = user.deepCopy();
		account.remove("password");
		account.remove("device_id");
		account.remove("settings");
		account.remove("role");
		JsonArray tokens = new JsonArray();
		for (JsonObject row : tokensOf(current, user)) {
			JsonObject token = new JsonObject();
			token.addProperty("name", text(row, "genre"));
			tokens.add(token);
		}
		account.add("user_token", tokens);
		if (text(user, "type").contains("account")) {
			JsonObject parent = new JsonObject();
			parent.add("user_id", user.get("user_id"));
			parent.add("name", user.get("name"));
			parent.add("mobile", user.get("mobile"));
			parent.addProperty("role", text(user, "role"));
			parent.add("settings", settings(user).deepCopy());
			parent.add("kids", KidRoutes.kidsOf(current, user));
			account.add("account", parent);
		}
		return account;
	}

	/** The user who sends the request: user_id in the params, u= in the KS-Sig, or user_id= in the Authorization header. */
	static JsonObject caller(AppServer server, AppServer.Request request) {
		String id = request.user();
		String auth = request.headers.get("authorization");
		if (id == null && auth != null) {
			Matcher m = Pattern.compile("user_id=(\\d+)")
					.matcher(new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8));
			id = m.find() ? m.group(1) : null;
		}
		return id == null ? null : server.find("users", "user_id", id);
	}

	/** The answer of the old paths (api/1604/...), whose code is a string, "e0000" meaning ok. */
	static JsonObject old(String code, String message, Object data) {
		JsonObject answer = data == null ? AppServer.fail(0, message) : AppServer.ok(data);
		answer.addProperty("code", code);
		answer.addProperty("message", message);
		return answer;
	}

	/** A field as text, "" when missing or null. */
	static String text(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	static String text(Map<String, String> params, String name) {
		return params.get(name) == null ? "" : params.get(name);
	}

	static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** Keeps an uploaded file; returns the address it is served at. */
	static String save(byte[] file) {
		int id = current.nextId();
		uploads.put(id, file);
		return "http://127.0.0.1:" + current.port() + "/uploads/" + id;
	}

	/** Reads a multipart body: the text parts go into the params, the file parts are returned by name. */
	static Map<String, byte[]> multipart(AppServer.Request request) {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String type = String.valueOf(request.headers.get("content-type"));
		if (!type.contains("boundary=")) {
			return files;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		for (String part : new String(request.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
			if (name.find()) {
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, split).contains("filename=")) {
					files.put(name.group(1), bytes);
				} else {
					request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}
		return files;
	}

	private static JsonObject login(JsonObject user, String deviceId) {
		user.addProperty("token", UUID.randomUUID().toString());
		if (deviceId != null) {
			user.addProperty("device_id", deviceId);
		}
		return user;
	}

	/** The chat push switches of the user, both on until changed. */
	private static JsonObject settings(JsonObject user) {
		if (!user.has("settings")) {
			JsonObject settings = new JsonObject();
			settings.addProperty("group_chat_push_sw", 1);
			settings.addProperty("kid_chat_push_sw", 1);
			user.add("settings", settings);
		}
		return user.getAsJsonObject("settings");
	}

	private static List<JsonObject> tokensOf(AppServer server, JsonObject user) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : server.table("user_tokens")) {
			if (text(row, "user_id").equals(text(user, "user_id"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Binds the third-party identity to the user, in place of its earlier binding of that kind. */
	private static void bind(AppServer server, JsonObject user, String genre, String uid) {
		List<JsonObject> rows = server.table("user_tokens");
		rows.removeIf(row -> text(row, "genre").equals(genre)
				&& (text(row, "uid").equals(uid) || text(row, "user_id").equals(text(user, "user_id"))));
		JsonObject row = new JsonObject();
		row.addProperty("uid", uid);
		row.addProperty("genre", genre);
		row.add("user_id", user.get("user_id"));
		rows.add(row);
	}

	/**
	 * No SMS is sent here, unlike the app's server: the code is only stored in sms_codes, and a
	 * test reads it with smsCode.
	 */
	private static void issueCode(AppServer server, String mobile) {
		JsonObject row = server.find("sms_codes", "mobile", mobile);
		boolean fresh = row == null;
		if (fresh) {
			row = new JsonObject();
			row.addProperty("mobile", mobile);
		}
		row.addProperty("code", String.format("%06d", random.nextInt(1000000)));
		row.addProperty("expires", System.currentTimeMillis() + CODE_MILLIS);
		// Added once whole: a test may be looking for it meanwhile.
		if (fresh) {
			server.table("sms_codes").add(row);
		}
	}

	/** Null when the code is the one last sent to the mobile and still valid (it is used up then); else the refusal. */
	private static JsonObject checkCode(AppServer server, String mobile, String code) {
		JsonObject row = server.find("sms_codes", "mobile", mobile);
		if (row == null || !row.get("code").getAsString().equals(code)) {
			return AppServer.fail(2002, "验证码不正确");
		} else if (row.get("expires").getAsLong() < System.currentTimeMillis()) {
			return AppServer.fail(-2, "验证码已过期");
		}
		server.table("sms_codes").remove(row);
		return null;
	}

	/** Compares dotted versions number by number: "1.10" is newer than "1.9". */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(number(x, i), number(y, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
