/*
 * Seeds the stub server with kid rows shaped like the school data the homework screens read. add
 * gives a kid one parent account with the given mobile and one school with a class, both marked
 * unconfirm false, and draws every id from server.nextId(). It appends the row to the server's
 * "kids" table and returns that same object. id and classId read the kid id and the first school's
 * class id back from a row.
 */
package com.syvitia.android.homework;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.AppServer;

/** Kids in a class, as the school has them, for the homework tests. */
class Kids {

	/** A kid of the parent with this mobile, accepted in a new class of a new school; returns the kid's row. */
	static JsonObject add(AppServer server, String mobile, String name) {
		JsonObject kid = new JsonObject();
		kid.addProperty("kid_id", server.nextId());
		kid.addProperty("name", name);
		kid.addProperty("nick", name);
		kid.addProperty("avatar_url", "");
		JsonObject parent = new JsonObject();
		// The parent link and the school entry reuse the kid's own kid_id element, so all three
		// always carry the same id.
		parent.add("kid_id", kid.get("kid_id"));
		parent.addProperty("mobile", mobile);
		parent.addProperty("role", "妈妈");
		parent.addProperty("unconfirm", false);
		JsonArray parents = new JsonArray();
		parents.add(parent);
		kid.add("accounts", parents);
		JsonObject school = new JsonObject();
		school.addProperty("school_id", server.nextId());
		school.add("kid_id", kid.get("kid_id"));
		school.addProperty("name", "幼儿园" + mobile);
		school.addProperty("class_name", "小一班");
		// The class id is stored under "clase_id", the key classId reads back.
		school.addProperty("clase_id", server.nextId());
		school.addProperty("unconfirm", false);
		JsonArray schools = new JsonArray();
		schools.add(school);
		kid.add("schools", schools);
		server.table("kids").add(kid);
		return kid;
	}

	static long id(JsonObject kid) {
		return kid.get("kid_id").getAsLong();
	}

	static long classId(JsonObject kid) {
		// Only the first school is read. Rows from add always have one school; tests may add more.
		return kid.getAsJsonArray("schools").get(0).getAsJsonObject().get("clase_id").getAsLong();
	}
}
