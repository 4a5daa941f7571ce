/*
 * Exercises the per-user common database named "<uid>_common" and the helper classes that read and
 * write it. The upgrade test logs in, then closes the two static databases and nulls DBManager's
 * cached databases, DAO masters and sessions. It overwrites the file with a version-1 schema and
 * relaunches from the splash screen, so the app must reopen and upgrade it. The other tests call
 * GroupDbUtils, GroupsChatDbUtils and AlbumDbUtils directly. They check how these helpers merge
 * rows: group unread counts survive server refreshes, a sent chat is matched by its local id, and
 * albums are paged five at a time by global id.
 */
package com.syvitia.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.db.common.Image;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.main.CaiHongMainActivity;
import com.syvitia.android.main.ui.SplashActivity;
import com.syvitia.android.manager.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's common database ("<uid>_common"): its upgrade from an older app's schema, and the
 * rules of the group, chat and album helpers the screens list from.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDbTest {

	/**
	 * Only rows of type 'table' match, so an index or view of the same name does not count.
	 * moveToFirst is true only when a row was found, and try-with-resources closes the cursor on
	 * both outcomes.
	 */
	private static boolean hasTable(SQLiteDatabase db, String table) {
		try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { table })) {
			return cursor.moveToFirst();
		}
	}

	/** The common database as the first schema left it: no SCOPE on albums, no image, scope or system message tables. */
	private static void writeSchema1(File file) {
		// The caller deletes the file first, so openOrCreateDatabase makes a new one holding only
		// the tables created below.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// ALBUM has no SCOPE column here; the test later sets and reads an album's scope, which
		// depends on the upgrade adding it.
		old.execSQL("CREATE TABLE \"ALBUM\" (\"_id\" INTEGER PRIMARY KEY ,\"TYPE\" TEXT ,\"G_ALBUM_ID\" INTEGER ,"
				+ "\"CLIENT_ALBUM_ID\" INTEGER ,\"TITLE\" TEXT ,\"TEXT\" TEXT ,\"CREATED_AT\" INTEGER ,\"NUMBERS\" INTEGER ,"
				+ "\"TOTAL_DISCUSSIONS\" INTEGER ,\"OWNED\" TEXT ,\"STATUS\" INTEGER);");
		old.execSQL("CREATE TABLE \"MEDIA\" (\"_id\" INTEGER PRIMARY KEY ,\"G_MEDIA_ID\" INTEGER ,\"G_ALBUM_ID\" INTEGER ,"
				+ "\"CLIENT_ALBUM_ID\" INTEGER ,\"CLIENT_MEDIA_ID\" INTEGER ,\"TYPE\" TEXT ,\"URL\" TEXT ,\"COVER_URL\" TEXT ,"
				+ "\"LOCALPATH\" TEXT ,\"STATUS\" INTEGER ,\"DISCUSSIONS\" INTEGER ,\"PICKABLE\" INTEGER ,\"CREATED_AT\" INTEGER);");
		old.execSQL("CREATE TABLE \"GROUPS\" (\"G_CGROUP_ID\" INTEGER PRIMARY KEY ,\"TITLE\" TEXT ,\"UNREAD\" INTEGER);");
		old.execSQL("CREATE TABLE \"GROUPS_CHAT\" (\"_id\" INTEGER PRIMARY KEY ,\"G_CHAT_ID\" INTEGER ,\"TEXT\" TEXT);");
		old.execSQL("CREATE TABLE \"KID\" (\"KID_ID\" INTEGER PRIMARY KEY ,\"NAME\" TEXT ,\"AVATAR_URL\" TEXT);");
		old.execSQL("CREATE TABLE \"NOTICE\" (\"G_MESSAGE_ID\" INTEGER PRIMARY KEY ,\"TITLE\" TEXT);");
		// One album with G_ALBUM_ID 93401, just above the 93400 the test later queries with, and
		// NUMBERS 2 to match the two MEDIA rows below.
		old.execSQL("INSERT INTO ALBUM (_id, TYPE, G_ALBUM_ID, CLIENT_ALBUM_ID, TITLE, CREATED_AT, NUMBERS, "
				+ "TOTAL_DISCUSSIONS, OWNED, STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { 1, "photo", 93401, 0, "春游", 100, 2, 0, "public", 2 });
		for (int i = 1; i <= 2; i++) {
			old.execSQL("INSERT INTO MEDIA (G_MEDIA_ID, G_ALBUM_ID, CLIENT_ALBUM_ID, CLIENT_MEDIA_ID, TYPE, URL) "
					+ "VALUES (?, ?, ?, ?, ?, ?)", new Object[] { 934010 + i, 93401, 0, 0, "image", "http://x/" + i + ".jpg" });
		}
		// A group and a notice are seeded only so the test can show they are absent after the
		// upgrade.
		old.execSQL("INSERT INTO GROUPS (G_CGROUP_ID, TITLE, UNREAD) VALUES (?, ?, ?)", new Object[] { 93477, "大一班", 3 });
		old.execSQL("INSERT INTO NOTICE (G_MESSAGE_ID, TITLE) VALUES (?, ?)", new Object[] { 93499, "旧通知" });
		// User version 1 is what the next open compares with the version 6 asserted after the
		// restart.
		old.setVersion(1);
		old.close();
	}

	@Test
	public void commonDatabaseOfTheFirstSchemaIsUpgradedAtTheNextStart() throws Exception {
		// Logging in first yields the uid that names this user's database file.
		CaiHongMainActivity main = AppRun.login("13934000001", "secret1");
		int uid = AppContext.getInstance().mAccountManager.getUUid();
		main.finish();
		AppRun.leave(main);
		// The process ends; the phone held this user's common database of the app's first version.
		DBManager.mCommonDb.close();
		DBManager.mJzDb.close();
		DBManager.mCommonDb = null;
		DBManager.mCommonDaoMaster = null;
		DBManager.mCommonDaoSession = null;
		DBManager.mJzDb = null;
		DBManager.mJzDaoMaster = null;
		DBManager.mJzDaoSession = null;
		Application app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath(uid + "_common");
		// deleteDatabase also removes the journal and WAL files beside the database, so no
		// leftover data mixes with the hand-written schema.
		SQLiteDatabase.deleteDatabase(file);
		writeSchema1(file);

		// Launching the splash screen and waiting up to ten seconds for the main screen runs the
		// start-up path that reopens the common database.
		AppRun.followTo(AppRun.launch(SplashActivity.class), CaiHongMainActivity.class, 10000);
		SQLiteDatabase db = DBManager.mCommonDb;
		// Version 6 plus the three tables absent from schema 1 show the upgrade ran to its end.
		assertEquals(6, db.getVersion());
		for (String table : new String[] { "PUBLISH_SCOPE", "IMAGE", "SYSTEM_MESSAGE_ENTITY" }) {
			assertTrue(table, hasTable(db, table));
		}
		// The albums and their pictures stay, and the album takes the scope the later schema added.
		AlbumDbUtils albums = new AlbumDbUtils();
		// Only albums with a global id above 93400 come back, here just 93401, with its pictures
		// attached in data.
		List<Album> kept = albums.getAllDataGtGlobalId(93400);
		assertEquals(1, kept.size());
		assertEquals("春游", kept.get(0).getTitle());
		assertEquals(2, kept.get(0).data.size());
		assertEquals("http://x/1.jpg", kept.get(0).data.get(0).getUrl());
		// Writing the scope and reading it back through a new helper shows the migrated ALBUM
		// table has a working SCOPE column.
		kept.get(0).setScope("class");
		albums.updateAlbumt(kept.get(0));
		assertEquals("class", new AlbumDbUtils().getAllDataGtGlobalId(93400).get(0).getScope());
		// The groups, chats and notices were rebuilt empty, as the upgrade's SQL says.
		assertNull(new GroupDbUtils().queryGroupByGroupId(93477));
		assertEquals(0, new NoticeDbUtils().queryNoticeById(93499).size());
	}

	@Test
	public void groupUnreadCountsAddUpOutliveTheServersCopyAndResetWhenRead() throws Exception {
		AppRun.server();
		GroupDbUtils groups = new GroupDbUtils();
		// With no rows the query returns null, not an empty list; the reset near the end makes it
		// null again.
		assertNull(groups.queryHasUnreadChatGroups());
		// Both groups go in through the id-checking insert, which a later insert with id 31
		// updates instead of adding a row.
		groups.insertGroupCheckClassId(new Groups(31L, "大一班", null, 0, 0, 1, 0));
		groups.insertGroupCheckClassId(new Groups(32L, "大二班", null, 0, 0, 1, 0));
		// Pushed chats count up in their group; a group not stored takes none.
		groups.resetGroupsLocalUnread(31, 3);
		groups.resetGroupsLocalUnread(31, 2);
		groups.resetGroupsLocalUnread(99, 4);
		assertEquals(5, (int) groups.queryGroupByGroupId(31).getLocal_unread());
		assertNull(groups.queryGroupByGroupId(99));
		List<Groups> unread = groups.queryHasUnreadChatGroups();
		assertEquals(1, unread.size());
		assertEquals(31L, (long) unread.get(0).getG_cgroup_id());

		// The server's copy of the group comes again: its fields are taken, the local count kept.
		groups.insertGroupCheckClassId(new Groups(31L, "大一班（新）", null, 0, 0, 2, 0));
		assertEquals("大一班（新）", groups.queryGroupByGroupId(31).getTitle());
		assertEquals(5, (int) groups.queryGroupByGroupId(31).getLocal_unread());
		assertEquals(2, groups.queryAllDatas().size());

		// Opening the group's chat clears it.
		groups.resetGroupsLocalUnread(31, -1);
		assertNull(groups.queryHasUnreadChatGroups());

		// A group chat whose title or counts changed is written, the local count kept; the same again is not.
		groups.resetGroupsLocalUnread(32, 4);
		// updateGroupChat returns true when it wrote a change: title and unread 3 are taken while
		// local_unread 4 is kept. The identical call afterwards returns false because nothing
		// differs.
		assertTrue(groups.updateGroupChat(new Groups(32L, "大二班（新）", null, 3, 0, 2, 0)));
		assertEquals("大二班（新）", groups.queryGroupByGroupId(32).getTitle());
		assertEquals(3, (int) groups.queryGroupByGroupId(32).getUnread());
		assertEquals(4, (int) groups.queryGroupByGroupId(32).getLocal_unread());
		assertFalse(groups.updateGroupChat(new Groups(32L, "大二班（新）", null, 3, 0, 2, 0)));
	}

	/**
	 * Builds a text chat with server id gChatId and local id localId in the given group; the value
	 * 1000 + gChatId rises with the server id, e.g. 1302 for chat 302.
	 */
	private static GroupsChat chat(int gChatId, int localId, int group, String text) {
		return new GroupsChat(null, gChatId, "家长", 7, group, null, 1000 + gChatId, text, GroupsChat.TYPE_TEXT, localId, 0);
	}

	@Test
	public void chatSentHereIsOneRowWithItsPictureOnceTheServerNumbersIt() throws Exception {
		AppRun.server();
		GroupsChatDbUtils chats = new GroupsChatDbUtils();
		// An empty group gives null for its latest chat but 0 for its largest chat id.
		assertNull(chats.queryMaxGroupsChat(41));
		assertEquals(0, chats.queryMaxGroupsChatId(41));
		// Group 41 gets server chats 300 and 302, leaving 301 for the one sent below; chat 500
		// sits in group 42 to show the maxima are kept per group.
		chats.batchInsertGroupsChat(Arrays.asList(chat(300, 0, 41, "早"), chat(302, 0, 41, "好"), chat(500, 0, 42, "别的群")));

		// The chat being sent has server id 0 and local id 5; its Image carries the same 0 and 5,
		// a local path and a null URL.
		GroupsChat sending = chat(0, 5, 41, null);
		sending.setType(GroupsChat.TYPE_IMAGE);
		sending.image = new Image(null, 0, 5, "/sdcard/a.jpg", null, 10, 10);
		chats.batchInsertGroupsChat(Arrays.asList(sending));
		assertEquals(3, chats.queryGroupsChats(41).size());

		// The server's answer carries its number; the sender matches it by local_id.
		GroupsChat sent = chat(301, 5, 41, null);
		sent.setType(GroupsChat.TYPE_IMAGE);
		sent.image = new Image(null, 301, 5, "/sdcard/a.jpg", "http://x/a.jpg", 10, 10);
		// The numbered copy must replace the local-id-5 row rather than add a fourth, leaving ids
		// 300, 301, 302 and one image row with the server URL.
		chats.batchInsertGroupsChat(Arrays.asList(sent));
		// Fetched again, the older chats are not doubled either.
		chats.batchInsertGroupsChat(Arrays.asList(chat(300, 0, 41, "早")));

		List<GroupsChat> stored = chats.queryGroupsChats(41);
		List<Integer> numbers = new ArrayList<Integer>();
		for (GroupsChat chat : stored) {
			numbers.add(chat.getG_chat_id());
		}
		// The sent chat comes back between 300 and 302, so the rows are read in server-id order
		// once it is numbered.
		assertEquals(Arrays.asList(300, 301, 302), numbers);
		assertEquals("http://x/a.jpg", stored.get(1).image.getUrl());
		assertNull(stored.get(0).image);
		// Exactly one row in the image table shows the picture was updated in place, not copied,
		// when its chat got its number.
		assertEquals(1, AppContext.getInstance().mDbManager.getCommonDaoSession().getImageDao().count());
		// The maximum is 302 for group 41 but 500 for group 42, so these queries are scoped to one
		// group.
		assertEquals(302, chats.queryMaxGroupsChatId(41));
		assertEquals("好", chats.queryMaxGroupsChat(41).getText());
		assertEquals(500, chats.queryMaxGroupsChatId(42));
	}

	private static Album album(int gAlbumId, String owned) {
		Album album = new Album(null, "photo", gAlbumId, 0, "相册" + gAlbumId, null, gAlbumId, 2, 0, owned, 2, "class");
		album.data = new ArrayList<Media>();
		for (int i = 1; i <= 2; i++) {
			album.data.add(new Media(null, gAlbumId * 10 + i, null, 0, 0, "image", "http://x/" + gAlbumId + "/" + i,
					null, null, 2, 0, false, gAlbumId));
		}
		return album;
	}

	private static List<Integer> albumIds(List<Album> albums) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Album album : albums) {
			ids.add(album.getG_album_id());
		}
		return ids;
	}

	@Test
	public void albumWallPagesFiveNewestOfItsKindWithTheirPictures() throws Exception {
		AppRun.server();
		AlbumDbUtils albums = new AlbumDbUtils();
		List<Album> fetched = new ArrayList<Album>();
		for (int id = 101; id <= 107; id++) {
			fetched.add(album(id, "public"));
		}
		// Album 110 is private: the non-private queries skip it (first page tops at 107,
		// getMaxGlobalId(false) is 107) while getMaxGlobalId(true) gives 110.
		fetched.add(album(110, "private"));
		albums.batchInertAlbum(fetched);

		List<Album> first = albums.getFirstPageAlbums(false);
		// The first page is the five highest public ids in descending order; below 103 come the
		// remaining 102 and 101, and the greater-than query at 105 returns only 107 and 106.
		assertEquals(Arrays.asList(107, 106, 105, 104, 103), albumIds(first));
		assertEquals(2, first.get(0).data.size());
		assertEquals("http://x/107/1", first.get(0).data.get(0).getUrl());
		assertEquals(Arrays.asList(102, 101), albumIds(albums.getNextPageAlbmsByGlobalId(103, false, false, false)));
		assertEquals(Arrays.asList(107, 106), albumIds(albums.getAllDataGtGlobalId(105)));
		assertEquals(107, albums.getMaxGlobalId(false));
		assertEquals(110, albums.getMaxGlobalId(true));

		// A picture fetched again is rewritten in place, not added.
		Media again = album(107, "public").data.get(0);
		again.setG_album_id(107);
		again.setDiscussions(3);
		albums.getMediaUtils().insertMedia(again);
		List<Media> pictures = albums.getFirstPageAlbums(false).get(0).data;
		assertEquals(2, pictures.size());
		assertEquals(3, (int) pictures.get(0).getDiscussions());
	}
}
