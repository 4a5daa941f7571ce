// Stand-in for the app's server: the kindergarten map paths (schools near a place, by keyword) and
// the cloud-map table queries of the school bus screen (key=K&tableid=T&filter=F&limit=N&sortrule=S
// on datamanage/data/list), answered from the kindergartens, buses, route stations and bus positions
// the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.AccountRoutes.text;

public class MapRoutes {

	/** The cloud-map account: its key and its tables of buses, route stations and bus positions, under the ids the app is set up with. */
	public static String mapKey = "YOUR_WEB_KEY";
	public static String busTable = "YOUR_BUS_TABLE_ID";
	public static String labelTable = "YOUR_LABEL_TABLE_ID";
	public static String locationTable = "YOUR_LOCATION_TABLE_ID";

	/** Kindergartens per page of the map. */
	static final int PAGE = 10;

	static void register(final AppServer server) {
		// 附近的幼儿园：按与 longitude/latitude 的距离由近到远，每页 10 条；near_search 只要名字或地址含 keyword 的
		server.on("GET", "api/v1609/schools/near(_search)?", request -> {
			double longitude = Double.parseDouble(text(request.params, "longitude").isEmpty() ? "0" : request.param("longitude"));
			double latitude = Double.parseDouble(text(request.params, "latitude").isEmpty() ? "0" : request.param("latitude"));
			String keyword = request.match.group(1) == null ? "" : text(request.params, "keyword");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject school : server.table("schools")) {
				if (school.has("location") && (text(school, "name").contains(keyword) || text(school, "address").contains(keyword))) {
					found.add(school);
				}
			}
			found.sort((a, b) -> Double.compare(distance(a, longitude, latitude), distance(b, longitude, latitude)));
			int page = Integer.parseInt(text(request.params, "page").isEmpty() ? "1" : request.param("page"));
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(found.size(), page * PAGE); i++) {
				data.add(kindergarten(server, found.get(i)));
			}
			return AppServer.ok(data);
		});

		// 云图数据表检索：filter 为 字段:值，多个条件以 + 相连（都要满足）；sortrule 为 字段:1（升序）或 字段:0（降序）
		server.on("GET", "datamanage/data/list", request -> {
			JsonObject answer = new JsonObject();
			if (!mapKey.equals(request.param("key"))) {
				answer.addProperty("status", 0);
				answer.addProperty("info", "INVALID_USER_KEY");
				answer.addProperty("infocode", "10001");
				return answer;
			}
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject row : server.table("map:" + text(request.params, "tableid"))) {
				boolean match = true;
				for (String condition : text(request.params, "filter").split("[ +](?=\\w+:)")) {
					int colon = condition.indexOf(':');
					match &= condition.isEmpty() || colon > 0
							&& text(row, condition.substring(0, colon)).equals(condition.substring(colon + 1));
				}
				if (match) {
					found.add(row);
				}
			}
			String[] sort = text(request.params, "sortrule").split(":");
			if (sort.length == 2) {
				found.sort((a, b) -> (sort[1].equals("0") ? -1 : 1) * compare(text(a, sort[0]), text(b, sort[0])));
			}
			int limit = Integer.parseInt(text(request.params, "limit").isEmpty() ? "20" : request.param("limit"));
			JsonArray datas = new JsonArray();
			for (JsonObject row : found.subList(0, Math.min(limit, found.size()))) {
				datas.add(row.deepCopy());
			}
			answer.addProperty("status", 1);
			answer.addProperty("info", "OK");
			answer.addProperty("infocode", "10000");
			answer.addProperty("count", found.size());
			answer.add("datas", datas);
			return answer;
		});
	}

	/** Adds a kindergarten on the map (a school) at the place; returns its school row, whose other details a test may set. */
	public static JsonObject addKindergarten(AppServer server, String name, String address, String mobile,
			double longitude, double latitude) {
		JsonObject school = KidRoutes.addSchool(server, name, false);
		school.addProperty("address", address);
		school.addProperty("mobile", mobile);
		JsonArray location = new JsonArray();
		location.add(longitude);
		location.add(latitude);
		school.add("location", location);
		for (String field : new String[] { "website", "ownership", "introduction", "enrollment", "expense", "share_url" }) {
			school.addProperty(field, "");
		}
		school.add("images", new JsonArray());
		return school;
	}

	/** Adds a bus of the school to the bus table; returns its row. */
	public static JsonObject addBus(AppServer server, long schoolId, String busNumber, String driver) {
		JsonObject bus = row(server, busTable, busNumber, "", 0, 0);
		bus.addProperty("bus_number", busNumber);
		bus.addProperty("bus_status", "1");
		bus.addProperty("bus_mark", "");
		bus.addProperty("bus_driver", driver);
		bus.addProperty("school_id", String.valueOf(schoolId));
		return bus;
	}

	/** Adds a station of the bus's morning ("am") or afternoon ("pm") route, its place in the route by number; returns its row. */
	public static JsonObject addStation(AppServer server, String busNumber, String routeLabel, int stationNumber,
			String name, double longitude, double latitude) {
		JsonObject label = row(server, labelTable, name, "", longitude, latitude);
		label.addProperty("route_name", busNumber + routeLabel);
		label.addProperty("station_number", stationNumber);
		label.addProperty("remark", "");
		label.addProperty("car_number", busNumber);
		label.addProperty("route_label", routeLabel);
		return label;
	}

	/** The bus reports where it is: its one row in the position table is set (made the first time); returns it. */
	public static JsonObject setBusPosition(AppServer server, String busNumber, double longitude, double latitude,
			String address, String driverNumber) {
		JsonObject position = null;
		for (JsonObject row : server.table("map:" + locationTable)) {
			position = text(row, "_name").equals(busNumber) ? row : position;
		}
		if (position == null) {
			position = row(server, locationTable, busNumber, address, longitude, latitude);
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		position.addProperty("_location", longitude + "," + latitude);
		position.addProperty("_address", address);
		position.addProperty("_updatetime", now);
		position.addProperty("title", busNumber);
		position.addProperty("real_time", now);
		position.addProperty("driver_number", driverNumber);
		position.addProperty("remark", "");
		return position;
	}

	/** A new row of a cloud-map table with the table's own fields. */
	private static JsonObject row(AppServer server, String table, String name, String address, double longitude,
			double latitude) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		JsonObject row = new JsonObject();
		row.addProperty("_id", String.valueOf(server.nextId()));
		row.addProperty("_location", longitude + "," + latitude);
		row.addProperty("_name", name);
		row.addProperty("_address", address);
		row.addProperty("_createtime", now);
		row.addProperty("_updatetime", now);
		server.table("map:" + table).add(row);
		return row;
	}

	/** A kindergarten as the app's KindergartenEntity reads it. */
	private static JsonObject kindergarten(AppServer server, JsonObject school) {
		JsonObject entity = new JsonObject();
		entity.addProperty("id", text(school, "school_id"));
		for (String field : new String[] { "name", "address", "mobile", "website", "ownership", "introduction",
				"enrollment", "expense", "share_url", "images", "location" }) {
			entity.add(field, school.get(field).deepCopy());
		}
		boolean cameras = false;
		for (JsonObject camera : server.table("cameras")) {
			cameras |= text(camera, "owner_type").equals("school") && text(camera, "owner_id").equals(text(school, "school_id"))
					&& text(camera, "public_level").equals("public");
		}
		entity.addProperty("has_public_cameras", cameras);
		return entity;
	}

	/** Metres from the place to the kindergarten, on a sphere. */
	private static double distance(JsonObject school, double longitude, double latitude) {
		JsonArray location = school.getAsJsonArray("location");
		double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(location.get(1).getAsDouble());
		double dLat = lat2 - lat1, dLon = Math.toRadians(location.get(0).getAsDouble() - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Numbers by value, other text as text. */
	private static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
