// Stand-in for the app's server: the kid, school and class paths (parent account, kids, avatars,
// invitations, schools, classes, class applications, proposed schools, leaves, weights and
// temperatures), answered from the kids, schools and classes the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.AccountRoutes.text;

public class KidRoutes {

	static void register(final AppServer server) {
		server.on("POST", "api/v1609/users/account/apply", request -> {
			JsonObject body = request.json();
			JsonObject user = server.find("users", "user_id",
					body.has("user_id") ? body.get("user_id").getAsString() : request.user());
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			String type = text(user, "type");
			if (!type.contains("account")) {
				user.addProperty("type", type.isEmpty() || type.equals("user") ? "account" : type + ",account");
			}
			return AppServer.ok(AccountRoutes.account(user));
		});
		server.on("POST", "api/v1609/kids/kid", request -> {
			JsonObject user = AccountRoutes.caller(server, request);
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (!text(user, "type").contains("account")) {
				return AppServer.fail(1006, "请先升级为家长账户");
			} else if (text(request.params, "name").isEmpty()) {
				return AppServer.fail(1001, "宝贝名字不能为空");
			}
			JsonObject kid = kid(server, request.param("name"),
					text(request.params, "nick").isEmpty() ? request.param("name") : request.param("nick"),
					text(request.params, "birth"), text(request.params, "gender"));
			addParent(server, kid, text(user, "mobile"), text(request.params, "role"), false);
			if (AccountRoutes.isMobile(request.param("invite_mobile"))) {
				addParent(server, kid, request.param("invite_mobile"), text(request.params, "invite_role"), true);
			}
			user.addProperty("role", text(request.params, "role"));
			server.table("kids").add(kid);
			return AppServer.ok(child(kid, user));
		});
		server.on("POST", "api/1604/kids", request -> {
			JsonObject kid = server.find("kids", "kid_id", request.param("kid_id"));
			if (kid == null) {
				return AccountRoutes.old("e1004", "宝贝不存在", null);
			}
			for (String field : new String[] { "name", "nick", "birth", "ethnic", "gender", "health" }) {
				if (request.param(field) != null) {
					kid.addProperty(field, request.param(field));
				}
			}
			JsonObject user = AccountRoutes.caller(server, request);
			JsonObject parent = user == null ? null : parentOf(kid, user);
			if (parent != null && request.param("role") != null) {
				parent.addProperty("role", request.param("role"));
			}
			return AccountRoutes.old("e0000", "ok", "");
		});
		server.on("POST", "api/1604/kids/set_avatar", request -> {
			byte[] image = AccountRoutes.multipart(request).get("image");
			JsonObject kid = server.find("kids", "kid_id", request.param("kid_id"));
			if (kid == null) {
				return AccountRoutes.old("e1004", "宝贝不存在", null);
			} else if (image == null) {
				return AccountRoutes.old("e1001", "没有收到图片", null);
			}
			kid.addProperty("avatar_url", AccountRoutes.save(image));
			JsonObject avatar = new JsonObject();
			avatar.add("url", kid.get("avatar_url"));
			return AccountRoutes.old("e0000", "ok", avatar);
		});
		server.on("POST", "api/v1609/kids/invite", request -> {
			JsonObject kid = server.find("kids", "kid_id", request.param("kid_id"));
			JsonObject user = AccountRoutes.caller(server, request);
			String mobile = request.param("invite_mobile");
			if (kid == null) {
				return AppServer.fail(1004, "宝贝不存在");
			} else if (user == null || parentOf(kid, user) == null) {
				return AppServer.fail(1005, "您不是该宝贝的家长");
			} else if (!AccountRoutes.isMobile(mobile)) {
				return AppServer.fail(2003, "号码不可用");
			}
			for (JsonElement parent : kid.getAsJsonArray("accounts")) {
				if (text(parent.getAsJsonObject(), "mobile").equals(mobile)) {
					return AppServer.fail(2, "该家长已添加");
				}
			}
			return AppServer.ok(addParent(server, kid, mobile, text(request.params, "invite_role"), true).deepCopy());
		});

		// 学校与班级：家长被邀请的学校、按名字搜学校、学校的班级、申请加入班级、提议新学校
		server.on("GET", "api/v1609/schools/invited_schools", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject school : server.table("schools")) {
				if (school.getAsJsonArray("invited").toString().contains("\"" + request.param("mobile") + "\"")) {
					found.add(school(school));
				}
			}
			return AppServer.ok(found);
		});
		server.on("GET", "api/v1609/schools/search", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject school : server.table("schools")) {
				if (!text(request.params, "q").isEmpty() && text(school, "name").contains(request.param("q"))) {
					found.add(school(school));
				}
			}
			JsonObject answer = AppServer.ok(found.size() == 0 ? null : found);
			answer.addProperty("message", found.size() == 0 ? "没有找到该学校" : "ok");
			return answer;
		});
		server.on("GET", "api/v1609/schools/classes", request -> {
			if (server.find("schools", "school_id", request.param("school_id")) == null) {
				return AppServer.fail(1, "学校不存在");
			}
			JsonArray found = new JsonArray();
			for (JsonObject classes : server.table("classes")) {
				if (text(classes, "school_id").equals(request.param("school_id"))) {
					JsonObject entry = new JsonObject();
					entry.add("clase_id", classes.get("clase_id"));
					entry.add("name", classes.get("name"));
					found.add(entry);
				}
			}
			return AppServer.ok(found.size() == 0 ? null : found);
		});
		server.on("POST", "api/v1609/kids/school/register", request -> {
			JsonObject classes = server.find("classes", "clase_id", request.param("class_id"));
			JsonObject kid = server.find("kids", "kid_id", request.param("kid_id"));
			if (classes == null) {
				return AppServer.fail(1, "班级不存在");
			} else if (kid == null) {
				return AppServer.fail(1004, "宝贝不存在");
			}
			for (JsonElement applied : kid.getAsJsonArray("schools")) {
				if (text(applied.getAsJsonObject(), "clase_id").equals(text(classes, "clase_id"))) {
					return AppServer.fail(2, "已申请加入该班级");
				}
			}
			return AppServer.ok(register(server, kid, classes).deepCopy());
		});
		server.on("POST", "api/1604/school/request", request -> {
			if (text(request.params, "school_name").isEmpty()) {
				return AccountRoutes.old("e1001", "学校名称不能为空", null);
			}
			JsonObject proposal = new JsonObject();
			for (String field : new String[] { "school_name", "address", "phone_number", "contact_name" }) {
				proposal.addProperty(field, text(request.params, field));
			}
			server.table("school_requests").add(proposal);
			return AccountRoutes.old("e0000", "ok", "");
		});

		// 请假、体重、体温：按 kid_id（请假还可按 clase_id）列出；家长可请假（date 可为逗号分隔的多天）和删除请假
		server.on("GET", "(api/v1609/|api/1604/)?profile/leave", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject leave : server.table("leaves")) {
				if (text(leave, "kid_id").equals(request.param("kid_id"))
						&& (text(request.params, "clase_id").matches("0?") || text(leave, "clase_id").equals(request.param("clase_id")))) {
					found.add(leave.deepCopy());
				}
			}
			return reply(request, found);
		});
		server.on("POST", "(api/v1609/|api/1604/)?profile/leave", request -> {
			if (server.find("kids", "kid_id", request.param("kid_id")) == null) {
				return request.path.startsWith("api/v1609/") ? AppServer.fail(1004, "宝贝不存在")
						: AccountRoutes.old("e1004", "宝贝不存在", null);
			}
			JsonArray added = new JsonArray();
			for (String date : text(request.params, "date").split(",")) {
				if (!date.trim().isEmpty()) {
					added.add(addLeave(server, Long.parseLong(request.param("kid_id")),
							Long.parseLong(text(request.params, "clase_id").isEmpty() ? "0" : request.param("clase_id")),
							date.trim(), text(request.params, "reason")).deepCopy());
				}
			}
			return reply(request, added);
		});
		server.on("POST", "(api/v1609/|api/1604/)?profile/delete_leave", request -> {
			server.table("leaves").remove(server.find("leaves", "leave_id", request.param("leave_id")));
			return reply(request, "");
		});
		// 体重和体温都是测量记录 (type, value)；profile/weight 把体重的 value 叫作 weight
		server.on("GET", "(api/v1609/|api/1604/)?profile/weight", request -> {
			JsonArray found = measurables(server, request.param("kid_id"), "weight");
			for (JsonElement row : found) {
				row.getAsJsonObject().add("weight", row.getAsJsonObject().get("value"));
			}
			return reply(request, found);
		});
		server.on("GET", "(api/v1609/|api/1604/)?profile/measurable", request -> reply(request,
				measurables(server, request.param("kid_id"), request.param("type"))));
	}

	/** Adds a kid whose confirmed parent, in the role, is the user with the mobile; returns its row. */
	public static JsonObject addKid(AppServer server, String mobile, String name, String role) {
		JsonObject kid = kid(server, name, name, "2020-1-1", "m");
		addParent(server, kid, mobile, role, false);
		server.table("kids").add(kid);
		return kid;
	}

	/** Adds a school; a parent with one of the invited mobiles sees it among the invited schools. */
	public static JsonObject addSchool(AppServer server, String name, boolean schoolCharge, String... invitedMobiles) {
		JsonObject school = new JsonObject();
		school.addProperty("school_id", server.nextId());
		school.addProperty("name", name);
		school.addProperty("abbr", name);
		school.addProperty("school_log", "");
		school.addProperty("town", "");
		school.addProperty("street", "");
		school.addProperty("school_charge", schoolCharge);
		JsonArray invited = new JsonArray();
		for (String mobile : invitedMobiles) {
			invited.add(mobile);
		}
		school.add("invited", invited);
		server.table("schools").add(school);
		return school;
	}

	/** Adds a class to the school. */
	public static JsonObject addClass(AppServer server, long schoolId, String name) {
		JsonObject classes = new JsonObject();
		classes.addProperty("clase_id", server.nextId());
		classes.addProperty("school_id", schoolId);
		classes.addProperty("name", name);
		server.table("classes").add(classes);
		return classes;
	}

	/** The kid applies to the class; returns the application as the kid's school entry. */
	public static JsonObject register(AppServer server, JsonObject kid, JsonObject classes) {
		JsonObject entry = school(server.find("schools", "school_id", text(classes, "school_id")));
		entry.add("kid_id", kid.get("kid_id"));
		entry.add("class_name", classes.get("name"));
		entry.add("clase_id", classes.get("clase_id"));
		entry.addProperty("unconfirm", true);
		kid.getAsJsonArray("schools").add(entry);
		return entry;
	}

	/** The schools accept all of the kid's class applications. */
	public static void approve(AppServer server, long kidId) {
		JsonObject kid = server.find("kids", "kid_id", kidId);
		for (JsonElement applied : kid.getAsJsonArray("schools")) {
			applied.getAsJsonObject().addProperty("unconfirm", false);
		}
	}

	/** A leave of the kid from the class on the day (yyyy-MM-dd). */
	public static JsonObject addLeave(AppServer server, long kidId, long classId, String date, String reason) {
		JsonObject leave = new JsonObject();
		leave.addProperty("leave_id", server.nextId());
		leave.addProperty("kid_id", kidId);
		leave.addProperty("clase_id", classId);
		leave.addProperty("date", date);
		leave.addProperty("reason", reason);
		server.table("leaves").add(leave);
		return leave;
	}

	/** The kid's weight in kg on the day (yyyy-MM-dd). */
	public static JsonObject addWeight(AppServer server, long kidId, String date, double weight) {
		return measure(server, kidId, date, "weight", weight);
	}

	/** The kid's temperature in °C on the day (yyyy-MM-dd). */
	public static JsonObject addTemperature(AppServer server, long kidId, String date, double temperature) {
		return measure(server, kidId, date, "temperature", temperature);
	}

	/** The kids the user is a confirmed parent of, as the app's Children reads them. */
	static JsonArray kidsOf(AppServer server, JsonObject user) {
		JsonArray kids = new JsonArray();
		for (JsonObject kid : server.table("kids")) {
			if (parentOf(kid, user) != null) {
				kids.add(child(kid, user));
			}
		}
		return kids;
	}

	/** Whether a school one of the user's kids is accepted in pays for the live service. */
	static boolean schoolCharge(AppServer server, JsonObject user) {
		for (JsonObject kid : server.table("kids")) {
			for (JsonElement applied : parentOf(kid, user) == null ? new JsonArray() : kid.getAsJsonArray("schools")) {
				JsonObject school = server.find("schools", "school_id", text(applied.getAsJsonObject(), "school_id"));
				if (!applied.getAsJsonObject().get("unconfirm").getAsBoolean() && school != null
						&& school.get("school_charge").getAsBoolean()) {
					return true;
				}
			}
		}
		return false;
	}

	/** The user's confirmed entry among the kid's parents, or null. */
	private static JsonObject parentOf(JsonObject kid, JsonObject user) {
		for (JsonElement parent : kid.getAsJsonArray("accounts")) {
			JsonObject entry = parent.getAsJsonObject();
			if (text(entry, "mobile").equals(text(user, "mobile")) && !entry.get("unconfirm").getAsBoolean()) {
				return entry;
			}
		}
		return null;
	}

	private static JsonObject child(JsonObject kid, JsonObject user) {
		JsonObject child = kid.deepCopy();
		child.add("user_id", user.get("user_id"));
		child.addProperty("role", text(parentOf(kid, user), "role"));
		return child;
	}

	/** A new kid with no parents and no classes yet. */
	private static JsonObject kid(AppServer server, String name, String nick, String birth, String gender) {
		JsonObject kid = new JsonObject();
		kid.addProperty("kid_id", server.nextId());
		kid.addProperty("name", name);
		kid.addProperty("nick", nick);
		kid.addProperty("birth", birth);
		kid.addProperty("gender", gender);
		kid.addProperty("ethnic", "汉族");
		kid.addProperty("avatar_url", "");
		kid.addProperty("health", "");
		kid.add("accounts", new JsonArray());
		kid.add("schools", new JsonArray());
		return kid;
	}

	private static JsonObject addParent(AppServer server, JsonObject kid, String mobile, String role, boolean unconfirm) {
		JsonObject user = server.find("users", "mobile", mobile);
		JsonObject parent = new JsonObject();
		parent.add("kid_id", kid.get("kid_id"));
		parent.addProperty("name", user == null ? "" : text(user, "name"));
		parent.addProperty("mobile", mobile);
		parent.addProperty("role", role);
		parent.addProperty("unconfirm", unconfirm);
		kid.getAsJsonArray("accounts").add(parent);
		return parent;
	}

	/** A school as the app's School reads it. */
	private static JsonObject school(JsonObject row) {
		JsonObject school = row.deepCopy();
		school.remove("invited");
		school.remove("school_charge");
		return school;
	}

	private static JsonObject measure(AppServer server, long kidId, String date, String type, double value) {
		JsonObject row = new JsonObject();
		row.addProperty("id", server.nextId());
		row.addProperty("kid_id", kidId);
		row.addProperty("date", date);
		row.addProperty("type", type);
		row.addProperty("value", value);
		server.table("measurables").add(row);
		return row;
	}

	/** The kid's measurements of the type (all types when none is given). */
	private static JsonArray measurables(AppServer server, String kidId, String type) {
		JsonArray found = new JsonArray();
		for (JsonObject row : server.table("measurables")) {
			if (text(row, "kid_id").equals(kidId) && (type == null || text(row, "type").equals(type))) {
				found.add(row.deepCopy());
			}
		}
		return found;
	}

	/** api/v1609/ paths answer with the number code 0, the others with "e0000". */
	private static JsonObject reply(AppServer.Request request, Object data) {
		return request.path.startsWith("api/v1609/") ? AppServer.ok(data) : AccountRoutes.old("e0000", "ok", data);
	}
}
