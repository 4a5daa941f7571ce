// Stand-in for the app's server: the homework paths of both generations (HomeworkService/v1/user/...
// and homework/v1/parent/...), answered from the homework a test adds as the teacher and the
// solutions, praises and comments the server keeps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkRoutes {

	/** Homework entries given in one page. */
	static final int PAGE = 10;

	static void register(final AppServer server) {
		// school.homework.HomeWorkListActivity: the homework of the kids in kid_ids, one entry a kid,
		// newest first, older than query_homework_id; a page ends on a whole homework.
		server.on("GET", "HomeworkService/v1/user/homework_list", request -> {
			List<String> kids = list(request.param("kid_ids"));
			long before = request.param("query_homework_id") == null ? Long.MAX_VALUE
					: Long.parseLong(request.param("query_homework_id"));
			JsonArray entries = new JsonArray();
			for (JsonObject homework : NoticeRoutes.newestFirst(server.table("homework"), "homework_id")) {
				if (homework.get("homework_id").getAsLong() >= before) {
					continue;
				}
				JsonArray these = new JsonArray();
				for (JsonElement kid : homework.getAsJsonArray("kid_ids")) {
					if (kids.contains(kid.getAsString())) {
						these.add(entry(server, homework, kid.getAsLong()));
					}
				}
				if (entries.size() > 0 && entries.size() + these.size() > PAGE) {
					break;
				}
				entries.addAll(these);
			}
			return AppServer.ok(entries);
		});
		server.on("POST", "HomeworkService/v1/user/submit_solution", request -> {
			JsonObject body = request.json();
			JsonObject homework = server.find("homework", "homework_id", body.get("homework_id").getAsLong());
			long kid = body.get("kid_id").getAsLong();
			if (homework == null || !NoticeRoutes.contains(homework.getAsJsonArray("kid_ids"), String.valueOf(kid))) {
				return AppServer.fail(1, "作业不存在");
			}
			String content = body.has("content") ? body.get("content").getAsString() : "";
			JsonArray images = body.has("images") ? body.getAsJsonArray("images") : new JsonArray();
			if (content.trim().isEmpty() && images.size() == 0) {
				return AppServer.fail(2, "请填写作业内容");
			}
			JsonObject solution = solve(server, homework, kid, content, images);
			JsonObject user = server.find("users", "user_id", request.user());
			if (user != null) {
				solution.addProperty("parent_id", user.get("user_id").getAsLong());
				solution.addProperty("parent_name", NoticeRoutes.name(user));
			}
			JsonObject answer = AppServer.ok(entry(server, homework, kid));
			answer.addProperty("message", "提交成功");
			return answer;
		});
		// HomeWorkCompletedActivity: title, content and images are the homework's, comment is the
		// teacher's on this solution and total_comment the one to the whole class.
		server.on("GET", "HomeworkService/v1/user/solution_info", request -> {
			JsonObject homework = server.find("homework", "homework_id", request.param("homework_id"));
			JsonObject solution = homework == null ? null
					: solution(server, homework.get("homework_id").getAsLong(), Long.parseLong(request.param("kid_id")));
			if (solution == null) {
				return AppServer.fail(1, "作业还没有完成");
			}
			JsonObject kid = server.find("kids", "kid_id", solution.get("kid_id").getAsLong());
			JsonObject info = new JsonObject();
			info.addProperty("homework_id", homework.get("homework_id").getAsLong());
			info.addProperty("kid_id", solution.get("kid_id").getAsLong());
			info.addProperty("kid_name", kidName(server, solution));
			info.addProperty("kid_image", kid == null ? "" : NoticeRoutes.text(kid, "avatar_url"));
			info.addProperty("title", NoticeRoutes.text(homework, "title"));
			info.addProperty("content", NoticeRoutes.text(homework, "content"));
			info.add("images", homework.get("images"));
			info.addProperty("teacher_name", NoticeRoutes.text(homework, "teacher_name"));
			info.addProperty("teacher_image", NoticeRoutes.text(homework, "teacher_image"));
			info.addProperty("comment", NoticeRoutes.text(solution, "comment"));
			info.addProperty("total_comment", NoticeRoutes.text(homework, "comment"));
			info.addProperty("score", solution.get("flowers").getAsInt());
			info.addProperty("solution_content", NoticeRoutes.text(solution, "content"));
			info.add("solution_images", solution.get("images"));
			return AppServer.ok(info);
		});

		// homework.HomeWorkListActivity: the tasks of class_id for the kid user_id created before
		// due_time (seconds), newest first.
		server.on("GET", "homework/v1/parent/tasks/?", request -> {
			long due = Long.parseLong(request.param("due_time"));
			long kid = Long.parseLong(request.param("user_id"));
			JsonArray tasks = new JsonArray();
			for (JsonObject homework : NoticeRoutes.newestFirst(server.table("homework"), "create_time")) {
				if (homework.get("class_id").getAsString().equals(request.param("class_id"))
						&& homework.get("create_time").getAsLong() < due && tasks.size() < PAGE) {
					JsonObject task = new JsonObject();
					task.addProperty("task_id", homework.get("homework_id").getAsLong());
					task.addProperty("content", NoticeRoutes.text(homework, "content"));
					task.add("images", homework.get("images"));
					task.add("audios", homework.get("audios"));
					task.addProperty("created_at", time(homework.get("create_time").getAsLong()));
					task.addProperty("finished", solution(server, homework.get("homework_id").getAsLong(), kid) != null);
					tasks.add(task);
				}
			}
			return AppServer.ok(tasks);
		});
		// CheckAllKidsTaskActivity: which kids of the task have answered.
		server.on("GET", "homework/v1/parent/statistics/(\\d+)", request -> {
			JsonObject homework = server.find("homework", "homework_id", request.match.group(1));
			if (homework == null) {
				return AppServer.fail(1, "作业不存在");
			}
			JsonArray children = new JsonArray();
			for (JsonElement kid : homework.getAsJsonArray("kid_ids")) {
				JsonObject solution = solution(server, homework.get("homework_id").getAsLong(), kid.getAsLong());
				JsonObject child = new JsonObject();
				child.addProperty("finished", solution != null);
				child.addProperty("child_id", kid.getAsLong());
				child.addProperty("child_name", solution != null ? kidName(server, solution)
						: kidName(server, kid.getAsLong(), ""));
				child.addProperty("solution_id", solution == null ? 0 : solution.get("solution_id").getAsLong());
				child.addProperty("praise_number", solution == null ? 0 : solution.getAsJsonArray("praises").size());
				children.add(child);
			}
			JsonObject statistics = new JsonObject();
			statistics.addProperty("statistic_id", homework.get("homework_id").getAsString());
			statistics.addProperty("task_id", homework.get("homework_id").getAsString());
			statistics.addProperty("comment", NoticeRoutes.text(homework, "comment"));
			statistics.add("all_child", children);
			return AppServer.ok(statistics);
		});
		// SolutionHomeWorkActivity: text, pictures, voices and videos (addresses from files/upload).
		server.on("POST", "homework/v1/parent/solutions/?", request -> {
			JsonObject body = request.json();
			JsonObject homework = server.find("homework", "homework_id", body.get("task_id").getAsLong());
			if (homework == null || !body.has("child_id")) {
				return AppServer.fail(1, "作业不存在");
			}
			long kid = body.get("child_id").getAsLong();
			JsonObject solution = solve(server, homework, kid, body.get("content").getAsString(),
					body.getAsJsonArray("images"));
			solution.add("audios", body.get("audios"));
			solution.add("videos", body.get("videos"));
			solution.addProperty("child_name", NoticeRoutes.text(body, "child_name"));
			solution.addProperty("parent_id", body.has("parent_id") ? body.get("parent_id").getAsLong() : 0);
			solution.addProperty("parent_name", NoticeRoutes.text(body, "parent_name"));
			JsonArray tasks = new JsonArray();
			JsonObject task = new JsonObject();
			task.addProperty("task_id", homework.get("homework_id").getAsLong());
			task.addProperty("finished", true);
			tasks.add(task);
			return AppServer.ok(tasks);
		});
		// KidSolutionActivity: one solution, and a praise from the caller (one a person).
		server.on("GET", "homework/v1/parent/solutions/(\\d+)", request -> {
			JsonObject solution = server.find("solutions", "solution_id", request.match.group(1));
			return solution == null ? AppServer.fail(1, "作答不存在") : AppServer.ok(oldSolution(server, solution));
		});
		server.on("PUT", "homework/v1/parent/solutions/(\\d+)/praises", request -> {
			JsonObject solution = server.find("solutions", "solution_id", request.match.group(1));
			if (solution == null) {
				return AppServer.fail(1, "作答不存在");
			}
			JsonObject praise = request.json();
			JsonArray praises = solution.getAsJsonArray("praises");
			for (JsonElement given : praises) {
				if (given.getAsJsonObject().get("id").getAsString().equals(praise.get("id").getAsString())) {
					return AppServer.ok(oldSolution(server, solution));
				}
			}
			praises.add(praise);
			return AppServer.ok(oldSolution(server, solution));
		});
	}

	/**
	 * The teacher gives homework to the kids of a class; images are picture addresses. Returns the
	 * row (audios, teacher_image and create_time in seconds may be changed on it).
	 */
	public static JsonObject addHomework(AppServer server, long classId, String teacher, String title,
			String content, long[] kidIds, String... images) {
		JsonObject homework = new JsonObject();
		homework.addProperty("homework_id", server.nextId());
		homework.addProperty("class_id", classId);
		homework.addProperty("teacher_name", teacher);
		homework.addProperty("teacher_image", "");
		homework.addProperty("title", title);
		homework.addProperty("content", content);
		homework.addProperty("create_time", System.currentTimeMillis() / 1000);
		homework.addProperty("comment", "");
		JsonArray kids = new JsonArray();
		for (long kid : kidIds) {
			kids.add(kid);
		}
		homework.add("kid_ids", kids);
		JsonArray pictures = new JsonArray();
		for (String image : images) {
			pictures.add(image);
		}
		homework.add("images", pictures);
		homework.add("audios", new JsonArray());
		server.table("homework").add(homework);
		return homework;
	}

	/** The kid's answer to the homework, handed in (as with submit_solution); returns its row. */
	public static JsonObject addSolution(AppServer server, long homeworkId, long kidId, String content, String... images) {
		JsonArray pictures = new JsonArray();
		for (String image : images) {
			pictures.add(image);
		}
		return solve(server, server.find("homework", "homework_id", homeworkId), kidId, content, pictures);
	}

	/** The teacher's comment to the whole class on a homework. */
	public static void commentHomework(AppServer server, long homeworkId, String comment) {
		server.find("homework", "homework_id", homeworkId).addProperty("comment", comment);
	}

	/** The teacher's comment and flowers on one solution. */
	public static void commentSolution(AppServer server, long solutionId, String comment, int flowers) {
		JsonObject solution = server.find("solutions", "solution_id", solutionId);
		solution.addProperty("comment", comment);
		solution.addProperty("flowers", flowers);
	}

	/** The kid's solution to the homework, or null. */
	public static JsonObject solution(AppServer server, long homeworkId, long kidId) {
		for (JsonObject row : server.table("solutions")) {
			if (row.get("homework_id").getAsLong() == homeworkId && row.get("kid_id").getAsLong() == kidId) {
				return row;
			}
		}
		return null;
	}

	/** Stores the kid's answer, replacing an earlier one. */
	static JsonObject solve(AppServer server, JsonObject homework, long kid, String content, JsonArray images) {
		JsonObject solution = solution(server, homework.get("homework_id").getAsLong(), kid);
		if (solution == null) {
			solution = new JsonObject();
			solution.addProperty("solution_id", server.nextId());
			solution.addProperty("homework_id", homework.get("homework_id").getAsLong());
			solution.addProperty("class_id", homework.get("class_id").getAsLong());
			solution.addProperty("kid_id", kid);
			solution.add("praises", new JsonArray());
			solution.addProperty("flowers", 0);
			solution.addProperty("comment", "");
			solution.add("audios", new JsonArray());
			solution.add("videos", new JsonArray());
			server.table("solutions").add(solution);
		}
		solution.addProperty("content", content);
		solution.add("images", images == null ? new JsonArray() : images);
		solution.addProperty("created_at", System.currentTimeMillis() / 1000);
		return solution;
	}

	/** One homework for one kid as HomeWorkEntity reads it. */
	static JsonObject entry(AppServer server, JsonObject homework, long kid) {
		JsonObject solution = solution(server, homework.get("homework_id").getAsLong(), kid);
		JsonObject entry = new JsonObject();
		entry.addProperty("homework_id", homework.get("homework_id").getAsLong());
		entry.addProperty("kid_id", kid);
		entry.addProperty("kid_name", solution != null ? kidName(server, solution) : kidName(server, kid, ""));
		entry.addProperty("title", NoticeRoutes.text(homework, "title"));
		entry.addProperty("content", NoticeRoutes.text(homework, "content"));
		entry.add("images", homework.get("images"));
		entry.addProperty("teacher_name", NoticeRoutes.text(homework, "teacher_name"));
		entry.addProperty("teacher_image", NoticeRoutes.text(homework, "teacher_image"));
		entry.addProperty("create_time", homework.get("create_time").getAsLong());
		entry.addProperty("status", solution == null ? "未完成" : "已完成");
		entry.addProperty("score", solution == null ? 0 : solution.get("flowers").getAsInt());
		return entry;
	}

	/** The solution as the older screens' Solution reads it. */
	static JsonObject oldSolution(AppServer server, JsonObject row) {
		JsonObject solution = row.deepCopy();
		solution.addProperty("task_id", row.get("homework_id").getAsLong());
		solution.addProperty("child_id", row.get("kid_id").getAsLong());
		solution.addProperty("child_name", kidName(server, row));
		solution.addProperty("created_at", time(row.get("created_at").getAsLong()));
		return solution;
	}

	/** The kid's name: from the kids the server keeps, else the one sent with the solution. */
	static String kidName(AppServer server, JsonObject solution) {
		return kidName(server, solution.get("kid_id").getAsLong(), NoticeRoutes.text(solution, "child_name"));
	}

	static String kidName(AppServer server, long kid, String otherwise) {
		JsonObject row = server.find("kids", "kid_id", kid);
		return row == null || NoticeRoutes.text(row, "name").isEmpty() ? otherwise : NoticeRoutes.text(row, "name");
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	/** "3,7" as ["3", "7"]. */
	static List<String> list(String ids) {
		List<String> list = new ArrayList<String>();
		for (String id : String.valueOf(ids).split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(id.trim());
			}
		}
		return list;
	}
}
