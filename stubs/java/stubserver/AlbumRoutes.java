// Stand-in for the app's server: the photo walls (albums by scope with cursors, album and media
// discussions of both walls, a parent's album upload and publish) and the file upload, answered
// from the albums a test adds as the teacher, the files sent and the discussions the server keeps;
// files are kept and served by AccountRoutes (uploads/<id>).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class AlbumRoutes {

	/** The picture the server makes of a video's first frame (a small grey PNG: the stand-in decodes no video). */
	static final byte[] FIRST_FRAME = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAADklEQVR4nGOIQgIMODkA9vMMqQb4eRAAAAAASUVORK5CYII=");

	/** Albums and discussions given in one page. */
	static final int PAGE = 10;

	/** While set, the wall's albums are answered only once it is let go (see holdAlbums). */
	private static volatile java.util.concurrent.CountDownLatch held;

	/**
	 * Holds the answers to api/v1609/albums until called again with false: on a phone the wall
	 * shows its empty list before the server answers, and a server on this machine may answer
	 * before Robolectric has drawn the screen.
	 */
	public static void holdAlbums(boolean hold) {
		if (hold) {
			held = new java.util.concurrent.CountDownLatch(1);
		} else if (held != null) {
			held.countDown();
			held = null;
		}
	}

	static void register(final AppServer server) {
		// Both walls: scope "school" gives the school's albums, "all" (or none) every album, any
		// other (the app sends "clase") the class's. album_new=<id> gives every newer album,
		// album_old=<id> the page below it, none the newest page; newest first.
		server.on("GET", "api/v1609/albums", request -> {
			java.util.concurrent.CountDownLatch gate = held;
			if (gate != null) {
				gate.await(10, java.util.concurrent.TimeUnit.SECONDS);
			}
			String scope = request.param("scope") == null ? "all" : request.param("scope");
			long newer = request.param("album_new") == null ? -1 : Long.parseLong(request.param("album_new"));
			long older = request.param("album_old") == null ? -1 : Long.parseLong(request.param("album_old"));
			List<JsonObject> albums = new ArrayList<JsonObject>();
			for (JsonObject row : NoticeRoutes.newestFirst(server.table("albums"), "g_album_id")) {
				long id = row.get("g_album_id").getAsLong();
				boolean inScope = scope.equals("all") || scope.isEmpty()
						|| row.get("scope").getAsString().equals(scope.equals("school") ? "school" : "clase");
				if (row.get("published").getAsBoolean() && inScope && (newer < 0 || id > newer)
						&& (older < 0 || id < older)) {
					albums.add(album(server, row));
				}
			}
			return AppServer.ok(AppServer.array(newer > 0 ? albums : NoticeRoutes.first(albums, PAGE)));
		});
		// AlbumDetialActivity: the album's discussions with those on its photos (photo_url), newest
		// first, older than old.
		server.on("GET", "api/v1609/albums/(\\d+)/discussions", request -> {
			JsonObject album = server.find("albums", "g_album_id", request.match.group(1));
			if (album == null) {
				return AppServer.fail(1, "相册不存在");
			}
			long before = request.param("old") == null ? Long.MAX_VALUE : Long.parseLong(request.param("old"));
			JsonArray list = new JsonArray();
			for (JsonObject row : discussions(server, album.get("g_album_id").getAsLong(), -1)) {
				if (row.get("discussion_id").getAsLong() < before && list.size() < PAGE) {
					list.add(albumDiscussion(album, row));
				}
			}
			return AppServer.ok(list);
		});
		server.on("POST", "api/v1609/albums/(\\d+)/discussions", request -> {
			JsonObject album = server.find("albums", "g_album_id", request.match.group(1));
			if (album == null) {
				return AppServer.fail(1, "相册不存在");
			}
			if (request.param("content") == null || request.param("content").trim().isEmpty()) {
				return AppServer.fail(2, "评论内容不能为空");
			}
			JsonObject row = discuss(server, album.get("g_album_id").getAsLong(), 0, null, request);
			return AppServer.ok(albumDiscussion(album, row));
		});
		// AlbumArgumentActivity (type photo) and AlbumVideoDetailActivity (type video): one media's
		// discussions, newest first, older than discussion_id; a post answers with the new one.
		server.on("GET", "api/v1609/albums/(\\d+)/media_discussions", request -> {
			JsonObject media = findMedia(server, request.param("g_media_id"));
			if (media == null) {
				return AppServer.fail(1, "照片不存在");
			}
			long before = request.param("discussion_id") == null ? Long.MAX_VALUE
					: Long.parseLong(request.param("discussion_id"));
			List<JsonObject> all = discussions(server, media.get("g_album_id").getAsLong(),
					media.get("g_media_id").getAsLong());
			JsonArray list = new JsonArray();
			for (JsonObject row : all) {
				if (row.get("discussion_id").getAsLong() < before && list.size() < PAGE) {
					list.add(item(row, "text"));
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("total", all.size());
			data.add("list", list);
			return AppServer.ok(data);
		});
		server.on("POST", "api/v1609/albums/(\\d+)/media_discussions", request -> {
			JsonObject media = findMedia(server, request.param("g_media_id"));
			if (media == null) {
				return AppServer.fail(1, "照片不存在");
			}
			if (request.param("content") == null || request.param("content").trim().isEmpty()) {
				return AppServer.fail(2, "评论内容不能为空");
			}
			JsonObject row = discuss(server, media.get("g_album_id").getAsLong(), media.get("g_media_id").getAsLong(),
					request.param("type"), request);
			JsonObject data = new JsonObject();
			data.addProperty("total", discussions(server, media.get("g_album_id").getAsLong(),
					media.get("g_media_id").getAsLong()).size());
			data.add("list", item(row, "text"));
			return AppServer.ok(data);
		});
		// The older wall's AlbumCommentActivity (NetManager, api/1604/): one media's discussions in
		// the order written, after discussion_id (-1 from the start); a post answers with the new one.
		server.on("*", "api/1604/album/discussions", request -> {
			JsonObject media = findMedia(server, request.param("g_media_id"));
			if (media == null) {
				return AppServer.fail(1, "照片不存在");
			}
			long album = media.get("g_album_id").getAsLong();
			long id = media.get("g_media_id").getAsLong();
			List<JsonObject> page = new ArrayList<JsonObject>();
			if (request.method.equals("POST")) {
				if (request.param("content") == null || request.param("content").trim().isEmpty()) {
					return AppServer.fail(2, "评论内容不能为空");
				}
				page.add(discuss(server, album, id, request.param("type"), request));
			} else {
				long after = request.param("discussion_id") == null ? -1 : Long.parseLong(request.param("discussion_id"));
				List<JsonObject> all = discussions(server, album, id);
				for (int i = all.size() - 1; i >= 0; i--) {
					if (all.get(i).get("discussion_id").getAsLong() > after && page.size() < PAGE) {
						page.add(all.get(i));
					}
				}
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("g_id", id);
			comment.addProperty("total", discussions(server, album, id).size());
			JsonArray list = new JsonArray();
			for (JsonObject row : page) {
				list.add(item(row, "content"));
			}
			comment.add("list", list);
			JsonObject answer = AppServer.ok(comment);
			answer.addProperty("code", "e0000");
			return answer;
		});
		// A parent's album (SendAlbumActivity): each media uploaded into the album of its
		// client_album_id, then published to the class.
		server.on("POST", "api/1604/album/upload", request -> {
			byte[] file = AccountRoutes.multipart(request).get("file");
			JsonObject user = server.find("users", "user_id", request.user());
			if (file == null || user == null) {
				return AppServer.fail(1, "上传失败");
			}
			JsonObject album = null;
			for (JsonObject row : server.table("albums")) {
				if (NoticeRoutes.text(row, "client_album_id").equals(request.param("client_album_id"))
						&& NoticeRoutes.text(row, "user_id").equals(request.user()) && !row.get("published").getAsBoolean()) {
					album = row;
				}
			}
			if (album == null) {
				boolean video = "video".equals(request.param("type"));
				album = newAlbum(server, "school".equals(request.param("scope")) ? "school" : "clase",
						NoticeRoutes.name(user), "", request.param("text"), video ? "video_album" : "photo_album");
				album.addProperty("teacher_avatar", NoticeRoutes.text(user, "avatar"));
				album.addProperty("client_album_id", request.param("client_album_id"));
				album.addProperty("user_id", request.user());
				album.addProperty("published", false);
			}
			JsonObject media = addMedia(server, album, "video".equals(request.param("type")) ? "video" : "photo",
					AccountRoutes.save(file), null);
			JsonObject answer = AppServer.ok(media(server, media));
			answer.getAsJsonObject("data").addProperty("client_album_id", Long.parseLong(request.param("client_album_id")));
			answer.getAsJsonObject("data").addProperty("client_media_id", Long.parseLong(request.param("client_media_id")));
			answer.addProperty("code", "e0000");
			return answer;
		});
		server.on("POST", "api/1604/album/publish_new", request -> {
			JsonObject album = server.find("albums", "g_album_id", request.param("g_album_id"));
			if (album == null || !NoticeRoutes.text(album, "user_id").equals(request.user())) {
				return AppServer.fail(1, "相册不存在");
			}
			album.addProperty("published", true);
			JsonObject answer = AppServer.ok(album(server, album));
			answer.addProperty("code", "e0000");
			return answer;
		});
		// Pictures, voices and videos of homework, certification and the public channel: the
		// multipart part "file"; path (and pic_path) is where the server gives it back (uploads/<id>).
		// A video sent with video_screenshot_first=yes gets a picture of its first frame as pic_path.
		server.on("POST", "api/v1609/files/upload", request -> {
			byte[] file = AccountRoutes.multipart(request).get("file");
			if (file == null) {
				return AppServer.fail(1, "没有文件");
			}
			JsonObject data = new JsonObject();
			data.addProperty("path", AccountRoutes.save(file));
			data.addProperty("pic_path", "yes".equals(request.param("video_screenshot_first")) ? AccountRoutes.save(FIRST_FRAME)
					: data.get("path").getAsString());
			return AppServer.ok(data);
		});
	}

	/** The teacher publishes a photo album to the class ("clase") or the school ("school"). */
	public static JsonObject addAlbum(AppServer server, String scope, String teacher, String title, String text,
			String... photoUrls) {
		JsonObject album = newAlbum(server, scope, teacher, title, text, "photo_album");
		for (String url : photoUrls) {
			addMedia(server, album, "photo", url, null);
		}
		return album;
	}

	/** The teacher publishes a video album: one video with its cover picture. */
	public static JsonObject addVideoAlbum(AppServer server, String scope, String teacher, String title, String text,
			String videoUrl, String coverUrl) {
		JsonObject album = newAlbum(server, scope, teacher, title, text, "video_album");
		addMedia(server, album, "video", videoUrl, coverUrl);
		return album;
	}

	/** Someone comments on an album (mediaId 0) or on one of its media; returns the row. */
	public static JsonObject addDiscussion(AppServer server, long albumId, long mediaId, String name, String text) {
		JsonObject row = new JsonObject();
		row.addProperty("discussion_id", server.nextId());
		row.addProperty("g_album_id", albumId);
		row.addProperty("g_media_id", mediaId);
		row.addProperty("name", name);
		row.addProperty("avatar", "");
		row.addProperty("text", text);
		row.addProperty("created_at", System.currentTimeMillis() / 1000);
		server.table("album_discussions").add(row);
		return row;
	}

	/**
	 * Keeps a file (a picture, a video) as if uploaded; returns the address the server gives it at,
	 * whose next-to-last part tells the file (the app saves a photo under that name).
	 */
	public static String addFile(byte[] data) {
		return AccountRoutes.save(data) + "/file";
	}

	static JsonObject newAlbum(AppServer server, String scope, String teacher, String title, String text, String type) {
		JsonObject album = new JsonObject();
		album.addProperty("g_album_id", server.nextId());
		album.addProperty("scope", scope);
		album.addProperty("type", type);
		album.addProperty("title", title);
		album.addProperty("text", text);
		album.addProperty("created_at", System.currentTimeMillis() / 1000);
		album.addProperty("school_name", "");
		album.addProperty("teacher_name", teacher);
		album.addProperty("teacher_avatar", "");
		album.addProperty("clase_id", 0);
		album.addProperty("published", true);
		album.add("data", new JsonArray());
		server.table("albums").add(album);
		return album;
	}

	static JsonObject addMedia(AppServer server, JsonObject album, String type, String url, String coverUrl) {
		JsonObject media = new JsonObject();
		media.addProperty("g_media_id", server.nextId());
		media.addProperty("g_album_id", album.get("g_album_id").getAsLong());
		media.addProperty("type", type);
		media.addProperty("url", url);
		media.addProperty("cover_url", coverUrl);
		media.addProperty("created_at", System.currentTimeMillis() / 1000);
		album.getAsJsonArray("data").add(media);
		return media;
	}

	/** The album as both walls read it (AlbumWallEntity and the older Album). */
	static JsonObject album(AppServer server, JsonObject row) {
		JsonObject album = row.deepCopy();
		album.remove("published");
		album.remove("user_id");
		album.remove("client_album_id");
		long id = row.get("g_album_id").getAsLong();
		JsonArray data = new JsonArray();
		for (JsonElement media : row.getAsJsonArray("data")) {
			data.add(media(server, media.getAsJsonObject()));
		}
		album.add("data", data);
		album.addProperty("numbers", data.size());
		album.addProperty("total_discussions", discussions(server, id, -1).size());
		album.addProperty("owned", "public");
		album.addProperty("status", 2);
		return album;
	}

	/** The media with its discussion count, uploaded. */
	static JsonObject media(AppServer server, JsonObject row) {
		JsonObject media = row.deepCopy();
		media.addProperty("discussions", discussions(server, row.get("g_album_id").getAsLong(),
				row.get("g_media_id").getAsLong()).size());
		media.addProperty("status", 1);
		return media;
	}

	/** The media with this id, or null. */
	static JsonObject findMedia(AppServer server, String id) {
		for (JsonObject album : server.table("albums")) {
			for (JsonElement media : album.getAsJsonArray("data")) {
				if (media.getAsJsonObject().get("g_media_id").getAsString().equals(id)) {
					return media.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The album's discussions (mediaId -1: with its media's, 0: the album's own), newest first. */
	static List<JsonObject> discussions(AppServer server, long albumId, long mediaId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : NoticeRoutes.newestFirst(server.table("album_discussions"), "discussion_id")) {
			if (row.get("g_album_id").getAsLong() == albumId
					&& (mediaId < 0 || row.get("g_media_id").getAsLong() == mediaId)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Stores the caller's comment (content) on the album or one of its media. */
	static JsonObject discuss(AppServer server, long albumId, long mediaId, String type, AppServer.Request request) {
		JsonObject user = server.find("users", "user_id", request.user());
		JsonObject row = addDiscussion(server, albumId, mediaId, NoticeRoutes.name(user), request.param("content"));
		row.addProperty("avatar", user == null ? "" : NoticeRoutes.text(user, "avatar"));
		row.addProperty("type", type);
		return row;
	}

	/** A discussion of the album detail: photo_url names the photo it is on, if any. */
	static JsonObject albumDiscussion(JsonObject album, JsonObject row) {
		JsonObject item = item(row, "text");
		for (JsonElement media : album.getAsJsonArray("data")) {
			JsonObject one = media.getAsJsonObject();
			if (one.get("g_media_id").getAsLong() == row.get("g_media_id").getAsLong()) {
				item.addProperty("photo_url", NoticeRoutes.text(one, one.get("type").getAsString().equals("video")
						? "cover_url" : "url"));
			}
		}
		return item;
	}

	/** A discussion with its words under the field the screen reads ("text" or "content"). */
	static JsonObject item(JsonObject row, String field) {
		JsonObject item = new JsonObject();
		item.addProperty("discussion_id", row.get("discussion_id").getAsLong());
		item.addProperty("name", NoticeRoutes.text(row, "name"));
		item.addProperty("avatar", NoticeRoutes.text(row, "avatar"));
		item.addProperty(field, NoticeRoutes.text(row, "text"));
		item.addProperty("created_at", row.get("created_at").getAsLong());
		return item;
	}
}
