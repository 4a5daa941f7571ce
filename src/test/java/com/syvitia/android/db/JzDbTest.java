/*
 * Exercises the per-user parenting cache through HomeworkDbUtils, IssueDbUtils, MediaAlbumDbUtils
 * and QaDbUtils under Robolectric. Each test stores rows with a batch or bulk insert, then reads
 * them back through a first-page query and an id-based page query. The tests check that pages hold
 * ten rows with the newest id first, that child rows (articles, information, tracks) come back
 * attached to their parent, and that storing an id already held rewrites the row instead of adding
 * a second one. The first test logs in before touching the cache; the others only call
 * AppRun.server().
 */
package com.syvitia.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.android.AppContext;
import com.syvitia.android.AppRun;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.db.jz.HomeworkArticle;
import com.syvitia.android.db.jz.HomeworkDbUtils;
import com.syvitia.android.db.jz.Information;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.IssueDbUtils;
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumDbUtils;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.manager.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's parenting cache ("<uid>_jz"), which the parenting screens show before the server
 * answers and page through when it does not: homework, issues, expert classes and questions.
 */
@RunWith(RobolectricTestRunner.class)
public class JzDbTest {

	/**
	 * Builds a homework whose title is derived from the id, with the given category and zeros in
	 * the remaining numeric fields. Each text becomes one HomeworkArticle in the same order, so
	 * homework(3, "read", "a", "b") carries two articles. The data list is always a new list, even
	 * when no texts are given.
	 */
	private static Homework homework(long id, String category, String... texts) {
		Homework homework = new Homework(id, "功课" + id, category, null, 0, 0, 0);
		homework.data = new ArrayList<HomeworkArticle>();
		for (String text : texts) {
			homework.data.add(new HomeworkArticle(null, null, text, null));
		}
		return homework;
	}

	/**
	 * Maps homeworks to their cp_esr_homework_id in list order, so a whole page's order can be
	 * compared with one plain id list.
	 */
	private static List<Long> homeworkIds(List<Homework> homeworks) {
		List<Long> ids = new ArrayList<Long>();
		for (Homework homework : homeworks) {
			ids.add(homework.cp_esr_homework_id);
		}
		return ids;
	}

	/**
	 * Counts down inclusively, so ids(12, 3) yields 12, 11, ..., 3, which is ten ids and one full
	 * page. If downTo is greater than from, the list is empty.
	 */
	private static List<Long> ids(long from, long downTo) {
		List<Long> ids = new ArrayList<Long>();
		for (long id = from; id >= downTo; id--) {
			ids.add(id);
		}
		return ids;
	}

	@Test
	public void cacheIsTheLoggedInUsersOwnAndHomeworkPagesByCategoryWithItsArticles() throws Exception {
		AppRun.login("13934000101", "secret1");
		// The login must come first because the database files checked below are named from the
		// logged-in uid, as "<uid>_jz" and "<uid>_common".
		int uid = AppContext.getInstance().mAccountManager.getUUid();
		assertTrue(uid > 0);
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(uid + "_jz").exists());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(uid + "_common").exists());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DBManager.ACCOUNT_DATABASENAME).exists());

		HomeworkDbUtils db = new HomeworkDbUtils();
		List<Homework> stored = new ArrayList<Homework>();
		// Twelve homeworks in "read" and one in "game" give more than a page, so both paging and
		// the category filter are exercised.
		for (long id = 1; id <= 12; id++) {
			stored.add(homework(id, "read", "说" + id, "一起做" + id, "技巧" + id));
		}
		stored.add(homework(100, "game", "游戏"));
		db.batchInertHomework(stored);

		List<Homework> first = db.queryFirstPageHomeworksByCategory("read");
		// Of ids 1..12 the first page holds 12 down to 3, leaving 2 and 1 for the next page.
		// Homework 100 has the largest id but is left out because its category is "game".
		assertEquals(ids(12, 3), homeworkIds(first));
		List<HomeworkArticle> articles = first.get(0).data;
		// The three articles come back in the order they were stored.
		assertEquals(3, articles.size());
		assertEquals(Arrays.asList("说12", "一起做12", "技巧12"),
				Arrays.asList(articles.get(0).text, articles.get(1).text, articles.get(2).text));
		// The next page starts below the smallest id listed, within the category.
		assertEquals(ids(2, 1), homeworkIds(db.queryHomeworkById(3, "read")));
		assertEquals(Arrays.asList(100L), homeworkIds(db.queryFirstPageHomeworksByCategory("game")));

		// Fetched again, a homework is stored once, with its new articles only.
		db.batchInertHomework(Arrays.asList(homework(12, "read", "新说")));
		// Storing id 12 a second time keeps the page at the same ten ids. Its three old articles
		// are replaced by the one new article rather than added to.
		List<Homework> again = db.queryFirstPageHomeworksByCategory("read");
		assertEquals(ids(12, 3), homeworkIds(again));
		assertEquals(1, again.get(0).data.size());
		assertEquals("新说", again.get(0).data.get(0).text);

		// The pv answer rewrites a stored homework and adds none that is not stored.
		Homework seen = homework(11, "read");
		// With data null the update carries no articles, and the three articles stored for id 11
		// stay, as the last assertion checks.
		seen.data = null;
		seen.setAttend(5);
		db.updateHomework(seen);
		// Id 50 was never stored, so this update must not insert it; the page below still reads
		// 12..3.
		db.updateHomework(homework(50, "read", "x"));
		List<Homework> updated = db.queryFirstPageHomeworksByCategory("read");
		assertEquals(ids(12, 3), homeworkIds(updated));
		// Index 1 is id 11 because the page is ordered newest first.
		assertEquals(5, (int) updated.get(1).getAttend());
		assertEquals(3, updated.get(1).data.size());
	}

	@Test
	public void issuesAndExpertClassesPageNewestFirstWithTheirItems() throws Exception {
		AppRun.server();
		IssueDbUtils issues = new IssueDbUtils();
		List<Issue> stored = new ArrayList<Issue>();
		for (long id = 1; id <= 11; id++) {
			// Each issue gets two Information rows titled with its id and "a" or "b", so the
			// assertions can check both which issue a row belongs to and the order of the rows.
			Issue issue = new Issue(id, "第" + id + "期", id * 1000);
			issue.data = new ArrayList<Information>(Arrays.asList(new Information(null, null, "文" + id + "a", null, null),
					new Information(null, null, "文" + id + "b", null, null)));
			stored.add(issue);
		}
		issues.batchInsertIssue(stored);
		List<Issue> first = issues.queryFirstPageIssues();
		// With eleven issues the first page is 11 down to 2, and the only issue left below id 2 is
		// id 1.
		assertEquals(10, first.size());
		assertEquals(11L, (long) first.get(0).cp_issue_id);
		assertEquals(2L, (long) first.get(9).cp_issue_id);
		assertEquals("文11a", first.get(0).data.get(0).getTitle());
		assertEquals("文11b", first.get(0).data.get(1).getTitle());
		// The argument is the smallest id on the first page; only issues below it are returned.
		List<Issue> next = issues.queryNextPageIssuesById(2);
		assertEquals(1, next.size());
		assertEquals(1L, (long) next.get(0).cp_issue_id);
		assertEquals(2, next.get(0).data.size());

		MediaAlbumDbUtils albums = new MediaAlbumDbUtils();
		List<MediaAlbum> classes = new ArrayList<MediaAlbum>();
		for (long id = 1; id <= 12; id++) {
			MediaAlbum album = new MediaAlbum(id, "课" + id, "专家", null, "audio");
			// The "下" track, with the higher track id, is stored before the "上" track. The
			// assertion on data.get(0) expects "上", so tracks come back in ascending track-id
			// order, not in the order they were inserted.
			album.data = new ArrayList<MediaAlbumTrack>(Arrays.asList(new MediaAlbumTrack(id * 10 + 2, null, "下", null, null, 60),
					new MediaAlbumTrack(id * 10 + 1, null, "上", null, null, 60)));
			classes.add(album);
		}
		albums.bulkInsert(classes);
		List<MediaAlbum> page = albums.queryFirstPageMediaAlbum();
		assertEquals(10, page.size());
		assertEquals(12L, (long) page.get(0).cp_media_album_id);
		assertEquals(3L, (long) page.get(9).cp_media_album_id);
		assertEquals("上", page.get(0).data.get(0).getTitle());
		// The track reports album 12, the album it was stored under.
		assertEquals(12L, (long) page.get(0).data.get(0).getCp_media_album_id());
		// Older than the smallest shown: the next page; with itself when asked.
		assertEquals(2, albums.queryMediaAlbumByMediaAlbumId(3, false, true).size());
		// The third argument true asks for albums older than 3, which are 2 and 1. The second
		// argument decides whether album 3 itself is included; when true, album 3 comes first.
		assertEquals(3L, (long) albums.queryMediaAlbumByMediaAlbumId(3, true, true).get(0).cp_media_album_id);
		// Newer than an id: the ten just above it, newest first.
		List<MediaAlbum> newer = albums.queryMediaAlbumByMediaAlbumId(10, false, false);
		assertEquals(2, newer.size());
		assertEquals(12L, (long) newer.get(0).cp_media_album_id);
		assertEquals(3, albums.queryMediaAlbumByMediaAlbumId(10, true, false).size());
	}

	@Test
	public void questionsAreKeptPerListOnceEachAndPageBelowTheSmallestShown() throws Exception {
		AppRun.server();
		// Both helpers read the same kind of rows but are split by list type. The no-argument
		// constructor gives the user's own list, whose rows report TYPE_MY.
		QaDbUtils newest = new QaDbUtils(QaDbUtils.TYPE_NEWEST);
		QaDbUtils mine = new QaDbUtils();
		List<Qa> fetched = new ArrayList<Qa>();
		for (long id = 1; id <= 12; id++) {
			// In Qa's constructor the second argument is the post id and the ninth is the reply
			// count, as read back below. The last argument repeats the id as an int.
			fetched.add(new Qa(null, id, null, "问" + id, "内容", 7, "家长", null, 0, (int) id));
		}
		newest.bulkInsert(fetched);
		// A question just asked goes to the user's own list; the newest list keeps its own copy.
		mine.insertQa(new Qa(null, 12L, null, "问12", "内容", 7, "家长", null, 0, 12));

		// The newest list still pages 12 down to 3. The copy of post 12 in the user's own list
		// does not appear in it or shift it.
		List<Qa> first = newest.queryFirstPageQa();
		assertEquals(10, first.size());
		assertEquals(12L, (long) first.get(0).getQa_post_id());
		assertEquals(3L, (long) first.get(9).getQa_post_id());
		List<Qa> own = mine.queryFirstPageQa();
		assertEquals(1, own.size());
		assertEquals(QaDbUtils.TYPE_MY, own.get(0).getType());

		// Fetched again with a new reply count, a question is rewritten in its list, not added.
		newest.bulkInsert(Arrays.asList(new Qa(null, 12L, null, "问12", "内容", 7, "家长", null, 4, 12)));
		// After post 12 is stored again with reply count 4, index 1 is still 11, so no duplicate
		// was added. The user's own copy keeps 0, so rows are held per list type as well as per
		// post id.
		first = newest.queryFirstPageQa();
		assertEquals(12L, (long) first.get(0).getQa_post_id());
		assertEquals(11L, (long) first.get(1).getQa_post_id());
		assertEquals(4, (int) first.get(0).getReply_count());
		assertEquals(0, (int) mine.queryFirstPageQa().get(0).getReply_count());

		// queryQasId(3, false) returns the posts below 3, which are 2 and 1. With true, post 3
		// itself comes first.
		List<Qa> next = newest.queryQasId(3, false);
		assertEquals(2, next.size());
		assertEquals(2L, (long) next.get(0).getQa_post_id());
		assertEquals(3L, (long) newest.queryQasId(3, true).get(0).getQa_post_id());
	}
}
