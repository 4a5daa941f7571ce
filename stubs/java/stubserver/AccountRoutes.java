// Stand-in for the app's server: the account paths (check, login, logout, profile, device token,
// version), answered from the users the server keeps.
package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AccountRoutes {

	/** The app's newest version on the server; a test may raise it. */
	public static String latestVersion = "1.0";
	public static boolean forceUpdate = false;

	static void register(final AppServer server) {
		server.on("POST", "api/v1609/users/login", request -> {
			JsonObject user = server.find("users", "mobile", request.param("mobile"));
			if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
				return AppServer.fail(1, "手机号或密码错误");
			}
			user.addProperty("token", UUID.randomUUID().toString());
			user.addProperty("device_id", request.param("device_id"));
			return AppServer.ok(account(user));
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
			JsonObject version = new JsonObject();
			version.addProperty("version", latestVersion);
			version.addProperty("force", forceUpdate ? 1 : 0);
			return AppServer.ok(version);
		});
	}

	/** Adds a user that can log in; returns its row. */
	public static JsonObject addUser(AppServer server, String mobile, String password, String name) {
		JsonObject user = new JsonObject();
		user.addProperty("user_id", server.nextId());
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("name", name);
		user.addProperty("type", "account");
		user.addProperty("new_chbb_user", 1);
		user.addProperty("state", 0);
		server.table("users").add(user);
		return user;
	}

	/** The user as the app's APPAccount reads it. */
	static JsonObject account(JsonObject user) {
		JsonObject account = user.deepCopy();
		account.remove("password");
		account.remove("device_id");
		return account;
	}
}
