// Stand-in for the app's server: the camera paths (cameras by owner, adding, renaming and deleting
// one, the education and class cameras, streams, teachers' live classes), the viewing-time check
// and the pay paths (products, orders, the Alipay result, the bill), answered from the cameras,
// paid time, products, orders and trades the server keeps. Viewing time exists only where a test
// gave it or a payment the Alipay stand-in answered as paid bought it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static stubserver.AccountRoutes.text;

public class CameraRoutes {

	/** The offer shown over the products; a test may set it. */
	public static String activityDescription = "";

	static final long DAY = 24 * 60 * 60 * 1000L;

	static void register(final AppServer server) {
		// 彩虹相机服务：按主人列出（owner_type personal/seller，可带 public_level），添加、改名、删除
		server.on("GET", "CameraService/v1/cameras/?", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject camera : server.table("cameras")) {
				if (text(camera, "owner_type").equals(request.param("owner_type"))
						&& text(camera, "owner_id").equals(request.param("owner_id"))
						&& (request.param("public_level") == null || text(camera, "public_level").equals(request.param("public_level")))) {
					found.add(camera(camera));
				}
			}
			return AppServer.ok(found);
		});
		server.on("POST", "CameraService/v1/cameras/?", request -> {
			JsonObject body = request.json();
			JsonObject owner = body.has("owner") ? body.getAsJsonObject("owner") : new JsonObject();
			String type = text(owner, "type");
			if (text(body, "camera_id").trim().isEmpty()) {
				return AppServer.fail(1001, "相机ID不能为空");
			} else if (server.find("cameras", "camera_id", text(body, "camera_id").trim()) != null) {
				return AppServer.fail(2, "该相机已被添加");
			} else if (!type.equals("personal") && !type.equals("seller")
					|| type.equals("personal") && server.find("users", "user_id", text(owner, "id")) == null
					|| type.equals("seller") && sellerUser(server, text(owner, "id")) == null) {
				return AppServer.fail(1009, "相机的主人不存在");
			}
			String publicLevel = "private";
			if (body.has("authorities") && body.getAsJsonArray("authorities").size() > 0) {
				publicLevel = text(body.getAsJsonArray("authorities").get(0).getAsJsonObject(), "public_level");
			}
			JsonObject camera = addCamera(server, type, text(owner, "id"), publicLevel, null,
					text(body, "camera_name"), true);
			camera.addProperty("camera_id", text(body, "camera_id").trim());
			camera.addProperty("RtmpUrl", "rtmp://127.0.0.1/live/" + text(camera, "camera_id"));
			return AppServer.ok(text(camera, "camera_id"));
		});
		server.on("PUT", "CameraService/v1/cameras/([^/]+)/camera_name", request -> {
			JsonObject camera = server.find("cameras", "camera_id", request.match.group(1));
			JsonObject refused = refuse(server, request, camera);
			if (refused != null) {
				return refused;
			} else if (text(request.json(), "camera_name").trim().isEmpty()) {
				return AppServer.fail(1001, "相机名称不能为空");
			}
			camera.addProperty("camera_name", text(request.json(), "camera_name"));
			return AppServer.ok("");
		});
		server.on("DELETE", "CameraService/v1/cameras/([^/]+)", request -> {
			JsonObject camera = server.find("cameras", "camera_id", request.match.group(1));
			JsonObject refused = refuse(server, request, camera);
			if (refused != null) {
				return refused;
			}
			server.table("cameras").remove(camera);
			return AppServer.ok("");
		});
		// 教育相机：所给学校（owner_ids）的全校相机，和所给班级（class_id）的班级相机
		server.on("GET", "CameraService/v1/cameras/education", request -> {
			List<String> schools = Arrays.asList(text(request.params, "owner_ids").split(","));
			List<String> classes = Arrays.asList(text(request.params, "class_id").split(","));
			JsonArray found = new JsonArray();
			for (JsonObject camera : server.table("cameras")) {
				if (text(camera, "owner_type").equals("school") && schools.contains(text(camera, "owner_id"))
						&& (!text(camera, "public_level").equals("class") || classes.contains(text(camera, "class_id")))) {
					found.add(camera(camera));
				}
			}
			return AppServer.ok(found);
		});
		server.on("GET", "api/v1609/schools/(\\d+)/public_cameras", request -> {
			JsonArray found = new JsonArray();
			for (JsonObject camera : server.table("cameras")) {
				if (text(camera, "owner_type").equals("school") && text(camera, "owner_id").equals(request.match.group(1))
						&& text(camera, "public_level").equals("public")) {
					found.add(camera(camera));
				}
			}
			return AppServer.ok(found);
		});
		server.on("GET", "CameraService/v1/teacher_cameras", request -> {
			List<String> classes = Arrays.asList(text(request.params, "class_ids").split(","));
			JsonArray found = new JsonArray();
			for (JsonObject live : server.table("teacher_cameras")) {
				for (JsonElement classId : live.getAsJsonArray("class_id")) {
					if (classes.contains(classId.getAsString()) && !found.contains(live)) {
						found.add(live.deepCopy());
					}
				}
			}
			return AppServer.ok(found);
		});

		// 老接口（api/1604）的班级相机：调用者的孩子已加入的班级里的相机；播放地址要有观看时长才给
		server.on("GET", "api/1604/cameras", request -> {
			JsonObject user = ChannelRoutes.caller(server, request);
			if (user == null) {
				return AccountRoutes.old("e1009", "用户不存在", null);
			}
			List<String> classes = classesOf(server, user);
			JsonArray found = new JsonArray();
			for (JsonObject camera : server.table("class_cameras")) {
				if (classes.contains(text(camera, "class_id"))) {
					JsonObject info = camera.deepCopy();
					info.remove("url");
					found.add(info);
				}
			}
			return AccountRoutes.old("e0000", "ok", found);
		});
		server.on("GET", "api/1604/cameras/stream", request -> {
			JsonObject camera = server.find("class_cameras", "camera_id", request.param("camera_id"));
			JsonObject user = ChannelRoutes.caller(server, request);
			if (camera == null) {
				return AccountRoutes.old("e1007", "相机不存在", null);
			} else if (user == null || !hasViewingTime(server, text(user, "user_id"))) {
				return AccountRoutes.old("e1006", "直播服务已到期", null);
			}
			return AccountRoutes.old("e0000", "ok", camera.deepCopy());
		});

		// 观看时长：status 为 true 表示还有时长可看；school_charge 表示学校代缴
		server.on("GET", "api/v1609/cameras/valid_time_expired", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			JsonObject valid = new JsonObject();
			valid.addProperty("status", hasViewingTime(server, text(user, "user_id")));
			valid.addProperty("school_charge", KidRoutes.schoolCharge(server, user));
			return AppServer.ok(valid);
		});

		// 购买时长：套餐列表和剩余时长，下单，支付宝结果（只有 9000 且是本单的结果才加时长），账单
		server.on("GET", "api/v1609/products", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			}
			long until = viewingUntil(server, text(user, "user_id"));
			JsonObject data = new JsonObject();
			data.addProperty("activity_description", activityDescription);
			data.addProperty("user_valid_time", until > System.currentTimeMillis()
					? new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(until)) : "");
			data.addProperty("user_left_time", Math.max(0, (until - System.currentTimeMillis() + DAY - 1) / DAY));
			data.add("products", AppServer.array(server.table("products")).deepCopy());
			return AppServer.ok(data);
		});
		server.on("POST", "api/v1609/alipay/create_order", request -> {
			JsonObject user = server.find("users", "user_id", request.user());
			JsonObject product = server.find("products", "id", request.param("product_ids"));
			if (user == null) {
				return AppServer.fail(1009, "用户不存在");
			} else if (product == null) {
				return AppServer.fail(20902, "该套餐不存在");
			}
			String price = text(product, "product_activity_id").isEmpty() ? text(product, "price") : text(product, "discount_price");
			JsonObject order = new JsonObject();
			order.addProperty("order_no", String.valueOf(System.currentTimeMillis()) + server.nextId());
			order.add("user_id", user.get("user_id"));
			order.add("product_id", product.get("id"));
			order.add("title", product.get("title"));
			order.addProperty("price", price);
			order.add("days", product.get("days"));
			order.addProperty("sign", UUID.randomUUID().toString().replace("-", ""));
			order.addProperty("status", "unpaid");
			order.addProperty("alipay_request_params", "out_trade_no=" + text(order, "order_no") + "&subject="
					+ text(product, "title") + "&total_fee=" + price + "&sign=" + text(order, "sign"));
			server.table("orders").add(order);
			JsonObject data = new JsonObject();
			for (String field : new String[] { "order_no", "alipay_request_params", "price" }) {
				data.add(field, order.get(field));
			}
			return AppServer.ok(data);
		});
		server.on("POST", "api/v1609/alipay/notify", request -> {
			String result = text(request.params, "result");
			for (JsonObject order : server.table("orders")) {
				if ("9000".equals(request.param("result_status")) && text(order, "status").equals("unpaid")
						&& text(order, "user_id").equals(request.user())
						&& result.contains("out_trade_no=" + text(order, "order_no") + "&")
						&& result.contains("sign=" + text(order, "sign"))) {
					order.addProperty("status", "paid");
					order.addProperty("paid_at", System.currentTimeMillis());
					addViewingTime(server, text(order, "user_id"), order.get("days").getAsLong() * DAY);
					return AppServer.ok("");
				}
			}
			return AppServer.fail(1, "支付未完成");
		});
		server.on("GET", "api/v1609/trades", request -> {
			List<JsonObject> paid = new ArrayList<JsonObject>();
			for (JsonObject order : server.table("orders")) {
				if (text(order, "status").equals("paid") && text(order, "user_id").equals(request.user())) {
					paid.add(order);
				}
			}
			paid.sort((a, b) -> Long.compare(b.get("paid_at").getAsLong(), a.get("paid_at").getAsLong()));
			JsonArray trades = new JsonArray();
			for (JsonObject order : paid) {
				Date when = new Date(order.get("paid_at").getAsLong());
				JsonObject trade = new JsonObject();
				trade.add("title", order.get("title"));
				trade.add("price", order.get("price"));
				trade.addProperty("month_day", new SimpleDateFormat("MM-dd", Locale.CHINA).format(when));
				trade.addProperty("week_day", new SimpleDateFormat("EEEE", Locale.CHINA).format(when));
				trades.add(trade);
			}
			return AppServer.ok(trades);
		});
	}

	/**
	 * Adds a camera of the camera service: its owner ("personal" user id, "seller" seller id, or
	 * "school" school id), who may see it ("public", "private", "school", or "class" with the class id),
	 * its name and whether it is online; it is available. Returns its row.
	 */
	public static JsonObject addCamera(AppServer server, String ownerType, String ownerId, String publicLevel,
			String classId, String name, boolean online) {
		JsonObject camera = new JsonObject();
		camera.addProperty("camera_id", String.valueOf(server.nextId()));
		camera.addProperty("camera_name", name);
		camera.addProperty("owner_type", ownerType);
		camera.addProperty("owner_id", ownerId);
		camera.addProperty("public_level", publicLevel);
		camera.addProperty("class_id", classId == null ? "" : classId);
		camera.addProperty("camera_state", online ? "online" : "offline");
		camera.addProperty("available", true);
		camera.addProperty("RtmpUrl", "rtmp://127.0.0.1/live/" + text(camera, "camera_id"));
		camera.addProperty("thumbnail", "");
		server.table("cameras").add(camera);
		return camera;
	}

	/** Sets whether a camera of the camera service is available (its service not stopped) and online. */
	public static void setCameraState(AppServer server, String cameraId, boolean available, boolean online) {
		JsonObject camera = server.find("cameras", "camera_id", cameraId);
		camera.addProperty("available", available);
		camera.addProperty("camera_state", online ? "online" : "offline");
	}

	/** Adds a camera of the old service (api/1604/cameras) in a class, switched on or off, online or not; returns its row. */
	public static JsonObject addClassCamera(AppServer server, long schoolId, long classId, String desc, boolean switchedOn,
			boolean online, boolean available) {
		JsonObject school = server.find("schools", "school_id", schoolId);
		JsonObject classes = server.find("classes", "clase_id", classId);
		JsonObject camera = new JsonObject();
		camera.addProperty("camera_id", server.nextId());
		camera.addProperty("device_id", "XD" + text(camera, "camera_id"));
		camera.addProperty("desc", desc);
		camera.addProperty("cam_type", "xd");
		camera.addProperty("url", "rtmp://127.0.0.1/live/" + text(camera, "device_id"));
		camera.addProperty("thumbnail_url", "");
		camera.addProperty("school_id", schoolId);
		camera.addProperty("school_name", school == null ? "" : text(school, "name"));
		camera.addProperty("class_id", classId);
		camera.addProperty("class_name", classes == null ? "" : text(classes, "name"));
		camera.addProperty("device_sw", switchedOn ? 1 : 0);
		camera.addProperty("audio_sw", 1);
		camera.addProperty("is_online", online);
		camera.addProperty("available", available);
		camera.addProperty("last_update", System.currentTimeMillis() / 1000);
		server.table("class_cameras").add(camera);
		return camera;
	}

	/** Adds a teacher's live class for the classes, in a status (ready, online, offline, expired); returns its row. */
	public static JsonObject addTeacherLive(AppServer server, long schoolId, long teacherId, String teacherName,
			String name, String status, long... classIds) {
		JsonObject school = server.find("schools", "school_id", schoolId);
		JsonObject live = new JsonObject();
		live.addProperty("id", String.valueOf(server.nextId()));
		live.addProperty("name", name);
		live.addProperty("thumbnail", "");
		live.addProperty("status", status);
		live.addProperty("teacher_id", teacherId);
		live.addProperty("teacher_name", teacherName);
		live.addProperty("start_time", System.currentTimeMillis() / 1000);
		live.addProperty("end_time", System.currentTimeMillis() / 1000 + 3600);
		live.addProperty("create_time", System.currentTimeMillis() / 1000);
		live.addProperty("school_id", schoolId);
		live.addProperty("school_name", school == null ? "" : text(school, "name"));
		JsonArray ids = new JsonArray();
		JsonArray names = new JsonArray();
		for (long classId : classIds) {
			JsonObject classes = server.find("classes", "clase_id", classId);
			ids.add(classId);
			names.add(classes == null ? "" : text(classes, "name"));
		}
		live.add("class_id", ids);
		live.add("class_name", names);
		live.addProperty("rtmp_url", "rtmp://127.0.0.1/live/teacher" + text(live, "id"));
		live.addProperty("push_url", "rtmp://127.0.0.1/push/teacher" + text(live, "id"));
		server.table("teacher_cameras").add(live);
		return live;
	}

	/** Adds a product of viewing time (discountPrice null for none); returns its row. */
	public static JsonObject addProduct(AppServer server, String title, String price, String discountPrice, int days) {
		JsonObject product = new JsonObject();
		product.addProperty("id", String.valueOf(server.nextId()));
		product.addProperty("title", title);
		product.addProperty("price", price);
		product.addProperty("discount_price", discountPrice == null ? "" : discountPrice);
		product.addProperty("product_activity_id", discountPrice == null ? "" : String.valueOf(server.nextId()));
		product.addProperty("days", days);
		server.table("products").add(product);
		return product;
	}

	/** Gives the user days of viewing time (as the school or a payment would); the only way besides a paid order. */
	public static void givePaidTime(AppServer server, long userId, int days) {
		addViewingTime(server, String.valueOf(userId), days * DAY);
	}

	/** Whether the user's viewing time lasts beyond now. */
	public static boolean hasViewingTime(AppServer server, String userId) {
		return viewingUntil(server, userId) > System.currentTimeMillis();
	}

	static long viewingUntil(AppServer server, String userId) {
		JsonObject row = server.find("viewing_time", "user_id", userId);
		return row == null ? 0 : row.get("until").getAsLong();
	}

	private static void addViewingTime(AppServer server, String userId, long millis) {
		JsonObject row = server.find("viewing_time", "user_id", userId);
		if (row == null) {
			row = new JsonObject();
			row.addProperty("user_id", userId);
			row.addProperty("until", 0L);
			server.table("viewing_time").add(row);
		}
		row.addProperty("until", Math.max(row.get("until").getAsLong(), System.currentTimeMillis()) + millis);
	}

	/** A camera of the camera service as the app's CaiHongCamera reads it. */
	private static JsonObject camera(JsonObject row) {
		JsonObject camera = new JsonObject();
		for (String field : new String[] { "camera_id", "camera_name", "camera_state", "available", "RtmpUrl", "thumbnail" }) {
			camera.add(field, row.get(field));
		}
		return camera;
	}

	/** Null when the caller owns the camera (its user, or the user of its seller); else the refusal. */
	private static JsonObject refuse(AppServer server, AppServer.Request request, JsonObject camera) {
		JsonObject user = ChannelRoutes.caller(server, request);
		if (camera == null) {
			return AppServer.fail(1007, "相机不存在");
		}
		JsonObject owner = "seller".equals(text(camera, "owner_type")) ? sellerUser(server, text(camera, "owner_id"))
				: server.find("users", "user_id", text(camera, "owner_id"));
		if (user == null || owner == null || !text(owner, "user_id").equals(text(user, "user_id"))
				|| "school".equals(text(camera, "owner_type"))) {
			return AppServer.fail(1006, "您不是该相机的主人");
		}
		return null;
	}

	/** The user whose seller record has the id, or null. */
	private static JsonObject sellerUser(AppServer server, String sellerId) {
		for (JsonObject user : server.table("users")) {
			if (user.has("seller") && text(user.getAsJsonObject("seller"), "id").equals(sellerId)) {
				return user;
			}
		}
		return null;
	}

	/** The classes the user's kids are accepted in (the user a confirmed parent). */
	private static List<String> classesOf(AppServer server, JsonObject user) {
		List<String> classes = new ArrayList<String>();
		for (JsonObject kid : server.table("kids")) {
			boolean parent = false;
			for (JsonElement account : kid.getAsJsonArray("accounts")) {
				parent |= text(account.getAsJsonObject(), "mobile").equals(text(user, "mobile"))
						&& !account.getAsJsonObject().get("unconfirm").getAsBoolean();
			}
			for (JsonElement school : parent ? kid.getAsJsonArray("schools") : new JsonArray()) {
				if (!school.getAsJsonObject().get("unconfirm").getAsBoolean()) {
					classes.add(text(school.getAsJsonObject(), "clase_id"));
				}
			}
		}
		return classes;
	}
}
